/*
 * Defines the extension point through which a tool takes part in a coverage run. Before the
 * process starts, beforeProcessExecution may change the command line. Once the process is
 * attached, afterProcessTerminated receives its handler. Only one runner takes part in a run: the
 * first registered extension whose isApplicableFor accepts the configuration.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.CidrRunConfiguration
import com.jetbrains.cidr.execution.ConfigurationExtensionContext
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration

abstract class CidrCoverageComposerRunner {
  abstract fun isApplicableFor(configuration: CidrRunConfiguration<*, out CidrBuildTarget<*>>): Boolean

  abstract fun beforeProcessExecution(
    configuration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
    environment: CidrToolEnvironment,
    cmdLine: GeneralCommandLine,
    context: ConfigurationExtensionContext
  )

  abstract fun afterProcessTerminated(
    configuration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
    handler: ProcessHandler,
    environment: CidrToolEnvironment,
    runnerSettings: RunnerSettings?,
    context: ConfigurationExtensionContext
  )

  companion object {
    private val EP_NAME =
      ExtensionPointName<CidrCoverageComposerRunner>("cidr.coverage.coverageComposerRunner")

    // Searches the extensions in registration order and returns the first match, or null when none
    // accepts the configuration.
    fun getInstance(configuration: CidrRunConfiguration<*, out CidrBuildTarget<*>>): CidrCoverageComposerRunner? =
      EP_NAME.extensionList.find { it.isApplicableFor(configuration) }
  }
}
