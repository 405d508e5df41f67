/*
 * Collects LLVM source-based coverage for one run. Before launch it points the profiling runtime
 * at a raw profile file and records which binaries to inspect. After the process ends it merges
 * that profile with llvm-profdata and exports it as JSON with llvm-cov. The two hooks share state
 * only through the context's user data under the three companion keys, so beforeProcessExecution
 * must run first for the same context. The intermediate .profraw and .profdata files sit next to
 * the coverage data file and are deleted after each is used, and tool failures are raised as
 * ExecutionException.
 */
package com.jetbrains.cidr.execution.coverage.llvm

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.process.CapturingProcessAdapter
import com.intellij.execution.process.CapturingProcessRunner
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessOutput
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.cidr.execution.coverage.CidrCoverageBundle
import com.jetbrains.cidr.execution.coverage.CidrCoverageComposer
import com.jetbrains.cidr.execution.coverage.CidrCoverageDataFileProvider
import com.jetbrains.cidr.execution.coverage.cidrCoverageLog
import com.jetbrains.cidr.execution.coverage.CidrCoverageSettings
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption

class LLVMCoverageComposer : CidrCoverageComposer("llvm-cov") {
  companion object {
    /**
     * Nothing in this class writes this key; if a caller sets it, its value is passed as -arch
     * after every -object.
     */
    @JvmField
    val ARCH_KEY = Key<String?>("LLVM_COVERAGE_ARCH")

    /**
     * Binaries passed to llvm-cov as -object. If nothing is set before launch, it defaults to the
     * launched executable.
     */
    @JvmField
    val EXECUTABLES_KEY = Key<Collection<String>?>("LLVM_COVERAGE_PROGRAM_EXECUTABLES")

    /**
     * Path of the raw profile. A value already in the context takes precedence over the derived
     * one.
     */
    @JvmField
    val RAW_PROFILE_KEY = Key<String?>("LLVM_COVERAGE_RAW_PROFILE")
  }

  override fun beforeProcessExecution(
      configuration: RunConfiguration,
      environment: CidrToolEnvironment,
      cmdLine: GeneralCommandLine,
      context: UserDataHolder,
      indicator: ProgressIndicator
  ) {
    // The derived path is "<configuration name>.profraw" in the coverage data file's directory, so
    // data at /out/cov.json for configuration "app" gives /out/app.profraw.
    val profileRawFile = context.getUserData(RAW_PROFILE_KEY)
        ?: getAuxiliaryFile(configuration, "profraw", environment)
    if (profileRawFile != null) {
      context.putUserData(RAW_PROFILE_KEY, profileRawFile)
      // A leftover file is removed so that the existence check after termination reflects only
      // this run.
      Files.deleteIfExists(environment.hostMachine.getPath(profileRawFile))

      // LLVM_PROFILE_FILE is the variable the LLVM profiling runtime reads for its output path;
      // the prefixed variable carries the same path.
      cmdLine.environment["LLVM_PROFILE_FILE"] = environment.toEnvPath(profileRawFile)
      cmdLine.environment["__XPC_LLVM_PROFILE_FILE"] = environment.toEnvPath(profileRawFile)
    }
    // The default applies only when unset, so a list supplied by the caller is kept.
    if (context.getUserData(EXECUTABLES_KEY) == null) {
      context.putUserData(EXECUTABLES_KEY, listOf(cmdLine.exePath))
    }
  }

  override fun afterProcessTerminated(
      configuration: RunConfiguration,
      environment: CidrToolEnvironment,
      event: ProcessEvent,
      context: UserDataHolder,
      indicator: ProgressIndicator
  ) {
    // The tools provider is required before the profile is checked, so a missing toolchain fails
    // even when no profile was written.
    val toolsProvider = LLVMCoverageToolsProvider.getInstance(configuration)
        ?: throw ExecutionException(CidrCoverageBundle.message("llvm.tools.missing"))
    val executables = EXECUTABLES_KEY[context]
    val profileRawFile = RAW_PROFILE_KEY[context]
    if (profileRawFile != null && Files.exists(environment.hostMachine.getPath(profileRawFile))) {
      val profileFile = getAuxiliaryFile(configuration, "profdata", environment)
      if (profileFile == null) {
        cidrCoverageLog.debug("Cannot get path llvm profdata file path")
        return
      }
      // Clearing the old profdata ensures that llvm-cov never reads a result from an earlier run.
      Files.deleteIfExists(environment.hostMachine.getPath(profileFile))
      val llvmProfdata = createProfdataCommand(profileRawFile, profileFile, toolsProvider, configuration, environment)
      val output = environment.hostMachine.runProcess(llvmProfdata, indicator, -1)
      if (output.exitCode != 0) {
        throw ExecutionException(CidrCoverageBundle.message("llvm.profdata.merge.failed", output.stderr))
      }
      // The raw profile is deleted only after a successful merge; a failed merge throws first and
      // leaves it on disk.
      Files.deleteIfExists(environment.hostMachine.getPath(profileRawFile))
      indicator.checkCanceled()
      // Building this command may itself launch llvm-cov once to probe for branch-summary support.
      val llvmCov = createCovCommand(profileFile, toolsProvider, configuration, environment, indicator)
      val arch = context.getUserData(ARCH_KEY)
      executables!!.forEach {
        val exePath = environment.hostMachine.getPath(it)
        // Non-executables, directories and paths ending in .a are skipped; e.g. ["/b/app",
        // "/b/libx.a"] adds only "-object /b/app".
        if (!Files.isExecutable(exePath) || Files.isDirectory(exePath) || exePath.toString().endsWith(".a")) {
          return@forEach
        }

        llvmCov.addParameters("-object", environment.toEnvPath(it))
        if (arch != null) {
          llvmCov.addParameters("-arch", arch)
        }
      }
      // Returning here after logging leaves the profdata file on disk.
      val coverageFile = getCoverageDataFile(configuration)?.let { environment.hostMachine.getPath(it) }
      if (coverageFile == null) {
        cidrCoverageLog.error("Cannot get coverage output file path")
        return
      }

      // The adapter appends output chunk by chunk, so the file must start absent or stale content
      // would stay in front.
      Files.deleteIfExists(coverageFile)
      indicator.checkCanceled()
      exportCoverageDataToJson(llvmCov, coverageFile, environment, indicator)
      Files.deleteIfExists(environment.hostMachine.getPath(profileFile))
    }
    else {
      cidrCoverageLog.debug("LLVM profile raw file is not found")
    }
  }

  private fun exportCoverageDataToJson(
      llvmCov: GeneralCommandLine,
      outputFile: Path,
      environment: CidrToolEnvironment,
      indicator: ProgressIndicator
  ) {
    val process = environment.hostMachine.createProcess(llvmCov, false, false, false, false)
    // The runner hands its ProcessOutput to this producer, so stdout is streamed to the file while
    // stderr is still captured for the failure message.
    val processAdapterProducer = { processOutput: ProcessOutput -> createLLVMCovProcessAdapter(processOutput, outputFile) }
    val processOutput = CapturingProcessRunner(process, processAdapterProducer).runProcess(indicator)
    if (processOutput.exitCode != 0) {
      throw ExecutionException(CidrCoverageBundle.message("llvm.cov.export.failed", processOutput.stderr))
    }
  }

  // Streams stdout straight into the output file instead of keeping it in memory
  private fun createLLVMCovProcessAdapter(processOutput: ProcessOutput, outputFile: Path): CapturingProcessAdapter =
    object : CapturingProcessAdapter(processOutput) {
      // Stdout goes only to the file, so processOutput.stdout stays empty; other output types fall
      // through to the capturing superclass.
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        if (outputType == ProcessOutputTypes.STDOUT) {
          // Each chunk reopens the file; CREATE lets the first chunk create it and APPEND keeps
          // the earlier ones.
          Files.writeString(
              outputFile,
              event.text,
              StandardOpenOption.CREATE,
              StandardOpenOption.APPEND,
              StandardOpenOption.WRITE
          )
        }
        else {
          super.onTextAvailable(event, outputType)
        }
      }
    }

  /**
   * Builds "llvm-profdata merge <raw> -o <profdata>" with both paths converted for the tool's
   * environment; a null command from the provider becomes an exception naming the tool.
   */
  private fun createProfdataCommand(
      profileRawFile: String,
      profileFile: String,
      toolsProvider: LLVMCoverageToolsProvider,
      configuration: RunConfiguration,
      environment: CidrToolEnvironment
  ) =
      toolsProvider.createProfdataCommand(configuration, environment)?.let {
        cidrCoverageLog.debug("llvm-profdata tool to use: ${it.exePath}")
        it.withParameters("merge", environment.toEnvPath(profileRawFile), "-o", environment.toEnvPath(profileFile))
      }
          ?: throw ExecutionException(CidrCoverageBundle.message("coverage.tool.not.found", "llvm-profdata"))

  /**
   * Builds "llvm-cov export -instr-profile <profdata>", adding --show-branch-summary only when
   * branch coverage is enabled and the tool supports it. The caller appends the -object arguments
   * afterwards.
   */
  private fun createCovCommand(
      profileFile: String,
      toolsProvider: LLVMCoverageToolsProvider,
      configuration: RunConfiguration,
      environment: CidrToolEnvironment,
      indicator: ProgressIndicator
  ) =
      toolsProvider.createCovCommand(configuration, environment)?.let {
        cidrCoverageLog.debug("llvm-cov tool to use: ${it.exePath}")
        it.withParameters("export", "-instr-profile", environment.toEnvPath(profileFile))
        if (CidrCoverageSettings.getInstance().branchCoverage) {
          if (isBranchCoverageSupportedByExportTool(toolsProvider, configuration, environment, indicator)) {
            it.withParameters("--show-branch-summary")
          }
          else {
            cidrCoverageLog.warn("Branch coverage is disabled programmatically: `llvm-cov export` doesn't provide --show-branch-summary option")
          }
        }
        // withParameters changes this command line in place, so the same object is returned with
        // all added arguments.
        it
      }
          ?: throw ExecutionException(CidrCoverageBundle.message("coverage.tool.not.found", "llvm-cov"))

  /**
   * Support is probed by running a separate "llvm-cov export --help" and searching its stdout for
   * the option; the exit code is not checked, and a null command yields false.
   */
  private fun isBranchCoverageSupportedByExportTool(
      toolsProvider: LLVMCoverageToolsProvider,
      configuration: RunConfiguration,
      environment: CidrToolEnvironment,
      indicator: ProgressIndicator
  ) = toolsProvider.createCovCommand(configuration, environment)
      ?.also { it.withParameters("export", "--help") }
      ?.let {
        val processOutput = environment.hostMachine.runProcess(it, indicator, -1)
        processOutput.stdout.trim().contains("--show-branch-summary")
      }
      ?: false

  /**
   * Null when no data-file provider is found for this runner id, which also makes every auxiliary
   * path null and skips the raw-profile setup.
   */
  private fun getCoverageDataFile(configuration: RunConfiguration) =
    CidrCoverageDataFileProvider.getInstance(configuration, coverageRunnerId)?.getLocalCoverageDataPath(configuration)

  /**
   * Places "<configuration name>.<extension>" in the coverage data file's parent directory, so
   * "profdata" for configuration "app" gives /out/app.profdata.
   */
  private fun getAuxiliaryFile(configuration: RunConfiguration, extension: String, environment: CidrToolEnvironment) =
    getCoverageDataFile(configuration)?.let { FileUtil.join(File(it).parent, "${configuration.name}.$extension") }
}
