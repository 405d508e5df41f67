/*
 * Checks llvm coverage at three points. An end-to-end clang run is compared with llvm-cov report's
 * own figures. LLVMCoverageComposer.beforeProcessExecution is given a raw profile path already set
 * in the context. afterProcessTerminated exports into the provider's prog.json and raises an error
 * on a bad profile. composerRun registers that provider for one "prog" configuration; each test's
 * calls share their context through RAW_PROFILE_KEY and EXECUTABLES_KEY.
 */
package com.jetbrains.cidr.execution.coverage.llvm

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.process.ProcessEvent
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.ConfigurationExtensionContext
import com.jetbrains.cidr.execution.coverage.CidrCoverageDataFileProvider
import com.jetbrains.cidr.execution.coverage.lineMarks
import com.jetbrains.cidr.execution.coverage.run
import com.jetbrains.cidr.execution.coverage.runExample
import com.jetbrains.cidr.execution.coverage.viewRow
import com.jetbrains.cidr.execution.coverage.writeSample
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.io.path.readText

class LLVMRunTest {
  @TempDir
  lateinit var dir: Path

  private fun buildSample() {
    writeSample(dir)
    // -fprofile-instr-generate with -fcoverage-mapping is clang's source-based coverage, which
    // llvm-profdata and llvm-cov read.
    run(dir, "clang", "-fprofile-instr-generate", "-fcoverage-mapping", "-o", "main", "main.c", "lib/util.c")
  }

  @Test
  fun `llvm run shows the hits and the line and branch percentages that llvm-cov reports`() {
    buildSample()

    val output = runExample("llvm", dir.toString(), dir.resolve("main").toString())

    val marks = lineMarks(output, "main.c")
    assertEquals(1, marks[4]) // if (argc > 1)
    assertEquals(0, marks[5]) // return 3; never run
    // LLVM_PROFILE_FILE sets where the instrumented program writes its raw profile. The merge
    // turns that profile into the .profdata that llvm-cov report needs.
    run(dir, "./main", environment = mapOf("LLVM_PROFILE_FILE" to "report.profraw"))
    run(dir, "llvm-profdata", "merge", "report.profraw", "-o", "report.profdata")
    val report = run(dir, "llvm-cov", "report", "-instr-profile", "report.profdata", "main").lines()
      .first { it.startsWith("main.c ") }.split(Regex("\\s+"))
    // In llvm-cov report's row, fields 9 and 12 are the line and branch Cover columns. They are
    // truncated to whole percent like the view.
    val (lines, branches) = listOf(report[9], report[12]).map { it.removeSuffix("%").toDouble().toInt() }
    assertEquals(listOf("main.c", "$lines% lines covered", "$branches% branches covered"), viewRow(output, "main.c"))
  }

  /** The composer of a configuration named "prog" whose coverage data file is prog.json in the folder. */
  private fun composerRun(): Pair<OCRunConfiguration<Any, CidrBuildTarget<Any>>, ConfigurationExtensionContext> {
    // The configuration is named "prog" with an empty command list; only its identity and name
    // matter to the provider and composer.
    val prog = OCRunConfiguration<Any, CidrBuildTarget<Any>>(Project(dir), "prog", listOf())
    ExtensionPointName<CidrCoverageDataFileProvider>("cidr.coverage.coverageDataFileProvider").registerExtension(object : CidrCoverageDataFileProvider() {
      override fun isAvailable(configuration: RunConfiguration, coverageRunnerId: String) = configuration === prog
      override fun getLocalCoverageDataPath(configuration: RunConfiguration) = dir.resolve("prog.json").toString()
    })
    // Each call returns a new context, so no user data carries over between tests.
    return prog to ConfigurationExtensionContext()
  }

  @Test
  fun `a raw profile path already in the context is reused`() {
    val (configuration, context) = composerRun()
    val profile = dir.resolve("custom.profraw")
    Files.writeString(profile, "old run")
    // A path already present under RAW_PROFILE_KEY must be used as it is.
    context.putUserData(LLVMCoverageComposer.RAW_PROFILE_KEY, profile.toString())
    val cmdLine = GeneralCommandLine(dir.resolve("prog").toString())

    LLVMCoverageComposer().beforeProcessExecution(configuration, CidrToolEnvironment(), cmdLine, context, ProgressIndicator())

    assertEquals(profile.toString(), cmdLine.environment["LLVM_PROFILE_FILE"])
    // The profile from the earlier run is deleted before the program starts.
    assertFalse(profile.exists())
    // Only the launched executable is recorded for the later export.
    assertEquals(listOf(cmdLine.exePath), context.getUserData(LLVMCoverageComposer.EXECUTABLES_KEY))
  }

  @Test
  fun `export skips archives, folders and non-executables among the objects and fails with the merge's stderr`() {
    buildSample()
    val (configuration, context) = composerRun()
    // Writes prog.profraw, the raw profile named under RAW_PROFILE_KEY below.
    run(dir, "./main", environment = mapOf("LLVM_PROFILE_FILE" to "prog.profraw"))
    Files.writeString(dir.resolve("libx.a"), "not an archive")
    dir.resolve("libx.a").toFile().setExecutable(true)
    Files.writeString(dir.resolve("notes.txt"), "text")
    context.putUserData(LLVMCoverageComposer.RAW_PROFILE_KEY, dir.resolve("prog.profraw").toString())
    // Of these, only main is a usable executable. libx.a is executable but is not an archive, lib
    // is a folder, and notes.txt is not executable; all three must be skipped.
    context.putUserData(LLVMCoverageComposer.EXECUTABLES_KEY, listOf("main", "libx.a", "lib", "notes.txt").map { dir.resolve(it).toString() })
    // A terminated-process event with exit code 0.
    val event = ProcessEvent(null, null, 0)

    LLVMCoverageComposer().afterProcessTerminated(configuration, CidrToolEnvironment(), event, context, ProgressIndicator())

    // The export lands in the provider's prog.json and names main.c by its absolute path.
    assertTrue(dir.resolve("prog.json").readText().contains(dir.resolve("main.c").toString()))
    // Overwriting the profile with text makes the next merge fail.
    Files.writeString(dir.resolve("prog.profraw"), "not a profile")
    val error = assertThrows(ExecutionException::class.java) {
      LLVMCoverageComposer().afterProcessTerminated(configuration, CidrToolEnvironment(), event, context, ProgressIndicator())
    }
    // The exception message starts with "llvm-profdata merge failed: " and carries the merge's
    // stderr, which contains "error".
    assertTrue(error.message!!.startsWith("llvm-profdata merge failed: ") && error.message!!.contains("error"), error.message)
  }
}
