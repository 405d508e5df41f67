/*
 * Runs the example on tiny programs compiled into the temporary folder and checks the [Coverage
 * ...] lines it prints. The cases are an llvm run without instrumentation, a program exiting with
 * 1, llvm-profdata missing from PATH, and a data file provider whose deleteCoverageData throws.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class FailureReportTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Compiles name.c with the given compiler command and flags into a binary called name. Main.kt
   * names the configuration after the binary, so name is also the configuration name, which the
   * "cleaning" provider relies on.
   */
  private fun program(name: String, source: String, vararg compiler: String): String {
    Files.writeString(dir.resolve("$name.c"), source)
    run(dir, *compiler, "-o", name, "$name.c")
    return dir.resolve(name).toString()
  }

  @Test
  fun `llvm run of a program without instrumentation reports that no coverage was found`() {
    // Plain gcc adds no profile instrumentation, so the llvm run finds no data. The missing
    // "Coverage: plain" line shows no suite was imported.
    val output = runExample("llvm", dir.toString(), program("plain", "int main(void) {\n  return 0;\n}\n", "gcc"))

    assertTrue(output.contains("[Coverage ERROR] Coverage data not found."), output)
    assertFalse(output.contains("Coverage: plain"), output)
  }

  @Test
  fun `failed runs, missing tools and failed cleaning are reported`() {
    // a non-zero exit warns and still imports
    val failing = runExample("gcov", dir.toString(), program("fails", "int main(void) {\n  return 1;\n}\n", "gcc", "--coverage"))
    assertTrue(failing.contains("[Coverage WARNING] The program finished with a non-zero exit code"), failing)
    // Even after exit code 1, the coverage is imported and shown.
    assertEquals(listOf("fails.c", "100% lines covered", "100% branches covered"), viewRow(failing, "fails.c"))

    // a PATH without llvm-profdata: the processing-failed balloon names it
    val instrumented = program("profiled", "int main(void) {\n  return 0;\n}\n", "clang", "-fprofile-instr-generate", "-fcoverage-mapping")
    // Main runs in a child JVM so its PATH can be replaced by a no-tools folder that is never
    // created, leaving llvm-profdata unfindable.
    val java = Path.of(System.getProperty("java.home"), "bin", "java").toString()
    val missingTool = run(dir, java, "-cp", System.getProperty("java.class.path"), "com.jetbrains.cidr.execution.coverage.example.MainKt",
                          "llvm", dir.toString(), instrumented, environment = mapOf("PATH" to dir.resolve("no-tools").toString()))
    assertTrue(missingTool.contains("[Coverage ERROR] Coverage data processing failed: Coverage tool llvm-profdata not found"), missingTool)

    // an exception while cleaning: the program still runs, its coverage is not imported
    ExtensionPointName<CidrCoverageDataFileProvider>("cidr.coverage.coverageDataFileProvider").registerExtension(object : CidrCoverageDataFileProvider() {
      // Answers only for the configuration Main creates for the "cleaning" binary, whatever the
      // runner id.
      override fun isAvailable(configuration: RunConfiguration, coverageRunnerId: String) = configuration.name == "cleaning"
      override fun getLocalCoverageDataPath(configuration: RunConfiguration) = dir.toString()
      override fun deleteCoverageData(configuration: RunConfiguration, environment: CidrToolEnvironment) = throw IllegalStateException("locked")
    })
    val cleaning = runExample("gcov", dir.toString(), program("cleaning", "int main(void) {\n  return 0;\n}\n", "gcc", "--coverage"))
    // The program itself still ran to exit code 0, while its coverage was not imported.
    assertTrue(cleaning.contains("Process finished with exit code 0"), cleaning)
    assertFalse(cleaning.contains("Coverage: cleaning"), cleaning)
  }
}
