/*
 * Checks deleteFilesWithExtensionsInBatchMode through a HostMachine that records every command
 * line it is asked to run. When find succeeds, one find -delete removes the matching files, and a
 * false flag keeps it to the top folder. When find exits with 1, the files are still removed one
 * by one, reaching subfolders when the flag is true, and no further process is run.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessOutput
import com.jetbrains.cidr.system.HostMachine
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.exists

class CidrCoverageUtilTest {
  @TempDir
  lateinit var dir: Path

  /** The local machine, recording the commands it runs; with failFind, `find` fails without doing anything. */
  private class RecordingHost(val failFind: Boolean) : HostMachine() {
    val commands = ArrayList<String>()

    override fun runProcess(commandLine: GeneralCommandLine, timeout: Int): ProcessOutput {
      commands += commandLine.commandLineString
      // This returns exit code 1 without touching the disk, so any file removed afterwards was
      // removed by the fallback path.
      return if (failFind) ProcessOutput().apply { exitCode = 1 } else super.runProcess(commandLine, timeout)
    }
  }

  @Test
  fun `batch mode deletes with find on Linux and falls back to one by one when find fails`() {
    Files.createDirectories(dir.resolve("sub"))
    for (file in listOf("a.gcda", "b.gcov", "keep.c", "sub/c.gcda")) Files.writeString(dir.resolve(file), "")

    val batch = RecordingHost(failFind = false)
    CidrCoverageUtil.deleteFilesWithExtensionsInBatchMode(batch, dir, false, ".gcda", ".gcov")
    // The false flag gives -maxdepth 1, and each extension becomes a -name test joined by -or
    // inside parentheses.
    assertEquals(listOf("find -maxdepth 1 -type f ( -name *.gcda -or -name *.gcov ) -delete"), batch.commands)
    assertFalse(dir.resolve("a.gcda").exists())
    assertFalse(dir.resolve("b.gcov").exists())
    // sub/c.gcda survives the non-recursive pass and is the file the recursive fallback below must
    // reach.
    assertTrue(dir.resolve("sub/c.gcda").exists())

    val failing = RecordingHost(failFind = true)
    CidrCoverageUtil.deleteFilesWithExtensionsInBatchMode(failing, dir, true, ".gcda")
    // The failed find is the only process run, so the one-by-one deletion happens without further
    // host commands.
    assertEquals(1, failing.commands.size)
    assertFalse(dir.resolve("sub/c.gcda").exists())
    // keep.c stays because ".c" is not among the listed extensions.
    assertTrue(dir.resolve("keep.c").exists())
  }
}
