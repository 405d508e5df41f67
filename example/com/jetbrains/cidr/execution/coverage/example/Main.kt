// The start: plays the IDE's part in one "Run with Coverage" of a program, and no more.
package com.jetbrains.cidr.execution.coverage.example

import com.intellij.coverage.CoverageEngine
import com.intellij.coverage.CoverageRunner
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.CidrRunner
import com.jetbrains.cidr.execution.coverage.CidrCoverageDataFileProvider
import com.jetbrains.cidr.execution.coverage.CidrCoverageEngine
import com.jetbrains.cidr.execution.coverage.CidrCoverageUtil
import com.jetbrains.cidr.execution.coverage.gcov.GCovCoverageRunner
import com.jetbrains.cidr.execution.coverage.gcov.GCovCoverageToolProvider
import com.jetbrains.cidr.execution.coverage.gcov.GCovUtils
import com.jetbrains.cidr.execution.coverage.llvm.LLVMCoverageRunner
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration
import java.nio.file.Path
import kotlin.system.exitProcess

/**
 * The first argument picks the coverage runner; any other value looks up to null and ends in the
 * usage message.
 */
private val RUNNER_IDS = mapOf("gcov" to GCovCoverageRunner.ID, "llvm" to LLVMCoverageRunner.ID)

/**
 * `<gcov|llvm> <project dir> <program> [program args...]`: registers what the IDE hands the
 * plug-in (an engine, a data file provider and a gcov tool provider for this one configuration)
 * and runs the program through the program runner that accepts the "Coverage" executor.
 */
fun main(args: Array<String>) {
  // getOrNull keeps an empty argument list from throwing, so it also ends in the usage message.
  val runnerId = RUNNER_IDS[args.getOrNull(0)]
  // The project dir and the program are both required; any arguments after the third go to the
  // program.
  if (runnerId == null || args.size < 3) {
    System.err.println("usage: <gcov|llvm> <project dir> <program> [program args...]")
    exitProcess(2)
  }
  val project = Project(Path.of(args[1]))
  // The path is made absolute first, so a bare name like "main" still has a parent folder and
  // programFolder is never null.
  val program = Path.of(args[2]).toAbsolutePath().normalize()
  val programFolder = program.parent
  val gcov = runnerId == GCovCoverageRunner.ID
  // The configuration is named after the program file, so for "main" the llvm data file is
  // main.json. The command line is the program path followed by args[3..].
  val runConfiguration = OCRunConfiguration<Any, CidrBuildTarget<Any>>(project, program.fileName.toString(), listOf(program.toString()) + args.drop(3))

  CoverageEngine.EP_NAME.registerExtension(object : CidrCoverageEngine() {
    // first throws if no registered coverage runner has the chosen id.
    override fun getCoverageRunner() =
      ExtensionPointName<CoverageRunner>("com.intellij.coverageRunner").extensionList.first { it.id == runnerId }

    // Identity comparison: the engine applies to this configuration object only.
    override fun isApplicableTo(configuration: RunConfigurationBase<*>) = configuration === runConfiguration
  })

  ExtensionPointName<CidrCoverageDataFileProvider>("cidr.coverage.coverageDataFileProvider").registerExtension(object : CidrCoverageDataFileProvider() {
    override fun isAvailable(configuration: RunConfiguration, coverageRunnerId: String) =
      configuration === runConfiguration && coverageRunnerId == runnerId

    // gcov: the program's folder, where its .gcda files are written; llvm: <configuration name>.json beside the program
    override fun getLocalCoverageDataPath(configuration: RunConfiguration) =
      if (gcov) programFolder.toString() else programFolder.resolve("${configuration.name}.json").toString()

    // For gcov, data exists when the program folder yields any gcov or gcda files; llvm keeps the
    // base check.
    override fun isCoverageDataExist(configuration: RunConfiguration, environment: CidrToolEnvironment) =
      if (gcov) GCovUtils.getGCovOrGCDAFiles(environment.hostMachine, programFolder, true).isNotEmpty()
      else super.isCoverageDataExist(configuration, environment)

    override fun deleteCoverageData(configuration: RunConfiguration, environment: CidrToolEnvironment) {
      // Removing old .gcda and .gcov files makes each run count from zero; otherwise gcov would
      // add this run's counts to the previous one.
      if (gcov) CidrCoverageUtil.deleteFilesWithExtensionsInBatchMode(environment.hostMachine, programFolder, true, ".gcda", ".gcov")
      else super.deleteCoverageData(configuration, environment)
    }
  })

  ExtensionPointName<GCovCoverageToolProvider>("cidr.coverage.gcovCoverageToolsProvider").registerExtension(object : GCovCoverageToolProvider {
    override fun isAvailable(configuration: RunConfiguration) = configuration === runConfiguration

    // This is null when no gcov tool is found, and then the per-file command below is null too.
    override fun createCommandLine(configuration: RunConfiguration, environment: CidrToolEnvironment) = findToolOrNull("gcov")

    // gcov with -b -c reports branch counts rather than percentages for inputFile, and runs in
    // workingDirectory.
    override fun createCommandLine(inputFile: String, workingDirectory: String, configuration: RunConfiguration,
                                   environment: CidrToolEnvironment): GeneralCommandLine? =
      createCommandLine(configuration, environment)?.withParameters("-b", "-c", inputFile)?.withWorkDirectory(workingDirectory)

    override fun getToolName(configuration: RunConfiguration) = "gcov"
  })

  // The first program runner that accepts the "Coverage" executor for this configuration is used;
  // first throws if there is none.
  val runner = ExtensionPointName<CidrRunner>("com.intellij.programRunner").extensionList.first { it.canRun("Coverage", runConfiguration) }
  runner.execute(ExecutionEnvironment(RunnerAndConfigurationSettings(runConfiguration)))
}
