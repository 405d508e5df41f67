package com.jetbrains.cidr.execution.coverage

import com.jetbrains.cidr.execution.coverage.example.main
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals

/** A program whose `if` is taken one way only, calling into lib/util.c. */
const val MAIN_C = """int twice(int x);

int main(int argc, char **argv) {
  if (argc > 1)
    return 3;
  return twice(argc) > 100;
}
"""

/**
 * With argc 1, main calls twice(1). Because x > 50 is false, x < 60 is never evaluated and "return
 * 0;" gets 0 hits.
 */
const val UTIL_C = """int twice(int x) {
  if (x > 50 && x < 60)
    return 0;
  return 2 * x;
}
"""

/** Writes main.c, lib/util.c and notes.txt into the folder. */
fun writeSample(dir: Path): Path {
  Files.createDirectories(dir.resolve("lib"))
  Files.writeString(dir.resolve("main.c"), MAIN_C)
  Files.writeString(dir.resolve("lib/util.c"), UTIL_C)
  // A file that is not a source, which the Coverage view must not list.
  Files.writeString(dir.resolve("notes.txt"), "not a source\n")
  return dir
}

/** Runs a command in the folder and returns its stdout; fails the test when it fails. */
fun run(dir: Path, vararg command: String, environment: Map<String, String> = emptyMap()): String {
  // stderr is merged into the output, so a failed command's message appears in the assertion.
  val process = ProcessBuilder(*command).directory(dir.toFile()).redirectErrorStream(true)
    .also { it.environment().putAll(environment) }.start()
  // The output is read before waitFor, so the child cannot block on a full pipe.
  val output = process.inputStream.bufferedReader().readText()
  assertEquals(0, process.waitFor(), "${command.joinToString(" ")}: $output")
  return output
}

/** Runs the example's main as the IDE would and returns what it printed. */
fun runExample(vararg args: String): String {
  val buffer = ByteArrayOutputStream()
  val stdout = System.out
  // The stream uses autoflush, so the output is in the buffer by the time main returns.
  System.setOut(PrintStream(buffer, true))
  try {
    main(arrayOf(*args))
  }
  finally {
    // System.out is restored in finally, so a throwing main does not leave later output captured.
    System.setOut(stdout)
  }
  // The captured text is echoed so it still shows in the test log.
  return buffer.toString().also { print(it) }
}

/** The cells of the Coverage view row of an element, by its name. */
fun viewRow(output: String, element: String): List<String>? =
  output.lines().map { line -> line.split(" | ").map { it.trim() } }.firstOrNull { it[0] == element }

/** The editor's line marks of one file (relative to the project): line number to hits. */
fun lineMarks(output: String, file: String): Map<Int, Int> =
  output.substringAfter("Line marks: $file\n").lines().takeWhile { it.startsWith("  line ") }
    .associate { line -> Regex("""  line (\d+): (-?\d+) hits""").matchEntire(line)!!.destructured.let { (n, h) -> n.toInt() to h.toInt() } }
