/*
 * Compiles C sources with gcc --coverage and runs the example in gcov mode. It compares the
 * printed line marks and view cells with gcov's own report, checks that a second run is not added
 * to the first, and checks that two same-named objects from different folders end up as separately
 * prefixed .gcov files.
 */
package com.jetbrains.cidr.execution.coverage.gcov

import com.jetbrains.cidr.execution.coverage.lineMarks
import com.jetbrains.cidr.execution.coverage.run
import com.jetbrains.cidr.execution.coverage.runExample
import com.jetbrains.cidr.execution.coverage.viewRow
import com.jetbrains.cidr.execution.coverage.writeSample
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name

class GCovRunTest {
  @TempDir
  lateinit var dir: Path

  private fun runSample(): String = runExample("gcov", dir.toString(), dir.resolve("main").toString())

  /** "Lines executed" and "Taken at least once" of main.c as gcov itself reports them, in whole percent. */
  private fun gcovPercentages(): List<Int> {
    // -n keeps gcov from writing .gcov files. main-main.gcda is the data file gcc writes for
    // main.c when linking to "main".
    val report = run(dir, "gcov", "-b", "-c", "-n", "main-main.gcda").substringAfter("File 'main.c'")
    return listOf("Lines executed:", "Taken at least once:").map { report.substringAfter(it).substringBefore("%").toDouble().toInt() }
  }

  @Test
  fun `gcov run shows the hits and the line and branch percentages that gcov reports`() {
    writeSample(dir)
    run(dir, "gcc", "--coverage", "-o", "main", "main.c", "lib/util.c")

    val output = runSample()

    val marks = lineMarks(output, "main.c")
    // Without program arguments argc is 1, so the `if` is evaluated once and `return 3;` is never
    // reached.
    assertEquals(1, marks[4]) // if (argc > 1)
    assertEquals(0, marks[5]) // return 3; never run
    val (lines, branches) = gcovPercentages()
    assertEquals(listOf("main.c", "$lines% lines covered", "$branches% branches covered"), viewRow(output, "main.c"))
  }

  @Test
  fun `a second run starts from clean data`() {
    writeSample(dir)
    run(dir, "gcc", "--coverage", "-o", "main", "main.c", "lib/util.c")
    // This first run leaves .gcda files behind with counts that the second run must not inherit.
    runSample()

    // without the old .gcda removed, gcov would add both runs up to 2 hits
    assertEquals(1, lineMarks(runSample(), "main.c")[4])
  }

  @Test
  fun `same-named gcda files are processed one by one into uniquely prefixed gcov files`() {
    for (name in listOf("a", "b")) {
      Files.createDirectories(dir.resolve(name))
      Files.writeString(dir.resolve("$name/util.c"), "int $name(void) {\n  return 1;\n}\n")
      // Each util.c is compiled into its own folder under the same object name, so both data files
      // are called util.gcda.
      run(dir, "gcc", "--coverage", "-c", "$name/util.c", "-o", "$name/util.o")
    }
    Files.writeString(dir.resolve("main.c"), "int a(void);\nint b(void);\nint main(void) {\n  return a() - b();\n}\n")
    run(dir, "gcc", "--coverage", "-o", "main", "main.c", "a/util.o", "b/util.o")

    val output = runSample()

    val gcovFiles = dir.resolve("coverage").listDirectoryEntries().map { it.name }
    // Each clashing util.c gets its own .gcov file, named with a 36-character prefix of hex digits
    // and dashes before "##".
    assertEquals(2, gcovFiles.count { it.matches(Regex("[0-9a-f-]{36}##util\\.c\\.gcov")) }, gcovFiles.toString())
    // main.c has no name clash and keeps the plain name.
    assertTrue("main.c.gcov" in gcovFiles, gcovFiles.toString())
    assertEquals(1, lineMarks(output, "a/util.c")[2])
    assertEquals(1, lineMarks(output, "b/util.c")[2])
  }
}
