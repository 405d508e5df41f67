/*
 * Connects coverage runs to the composer runner chosen for each run configuration. The extension
 * claims every OC run configuration, but it is enabled only when the runner settings are
 * CoverageRunnerData. When it is enabled, patchCommandLine hands the command line to the runner's
 * beforeProcessExecution. Later, attachToProcess hands the process handler to
 * afterProcessTerminated. Each call looks the runner up again, so both calls reach the same runner
 * only if isApplicableFor gives the same answer both times.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.coverage.CoverageRunnerData
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.process.ProcessHandler
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.CidrRunConfiguration
import com.jetbrains.cidr.execution.CidrRunConfigurationExtensionBase
import com.jetbrains.cidr.execution.ConfigurationExtensionContext
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration

class CidrCoverageConfigurationExtension : CidrRunConfigurationExtensionBase() {
  override fun isApplicableFor(configuration: OCRunConfiguration<*, *>): Boolean = true

  /**
   * A null runnerSettings fails the is-check, so runs with no settings are never handled here.
   */
  override fun isEnabledFor(
    applicableConfiguration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
    environment: CidrToolEnvironment,
    runnerSettings: RunnerSettings?
  ): Boolean = runnerSettings is CoverageRunnerData

  override fun patchCommandLine(
    configuration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
    runnerSettings: RunnerSettings?,
    environment: CidrToolEnvironment,
    cmdLine: GeneralCommandLine,
    runnerId: String,
    context: ConfigurationExtensionContext
  ) {
    // If no composer runner accepts the configuration, the command line is left unchanged.
    CidrCoverageComposerRunner.getInstance(configuration)?.beforeProcessExecution(configuration, environment, cmdLine, context)
  }

  override fun attachToProcess(
    configuration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
    handler: ProcessHandler,
    environment: CidrToolEnvironment,
    runnerSettings: RunnerSettings?,
    runnerId: String,
    context: ConfigurationExtensionContext
  ) {
    CidrCoverageComposerRunner
      .getInstance(configuration)
      ?.afterProcessTerminated(configuration, handler, environment, runnerSettings, context)
  }
}
