/*
 * Defines an extension point for hooks that run around a process launched with coverage. Each
 * implementation is tied to one coverage runner id. beforeProcessExecution receives the command
 * line before launch, and afterProcessTerminated receives the termination event. Both hooks get
 * the same kinds of arguments: the run configuration, tool environment, a UserDataHolder context
 * and a progress indicator. getApplicableComposer picks the registered composer that matches the
 * configuration's coverage runner.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration
import com.intellij.execution.process.ProcessEvent
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.UserDataHolder
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment

abstract class CidrCoverageComposer(val coverageRunnerId: String) {
  abstract fun beforeProcessExecution(
    configuration: RunConfiguration,
    environment: CidrToolEnvironment,
    cmdLine: GeneralCommandLine,
    context: UserDataHolder,
    indicator: ProgressIndicator
  )

  abstract fun afterProcessTerminated(
    configuration: RunConfiguration,
    environment: CidrToolEnvironment,
    event: ProcessEvent,
    context: UserDataHolder,
    indicator: ProgressIndicator
  )

  companion object {
    private val EP_NAME: ExtensionPointName<CidrCoverageComposer> = ExtensionPointName<CidrCoverageComposer>("cidr.coverage.coverageComposer")

    fun getApplicableComposer(configuration: RunConfiguration): CidrCoverageComposer? {
      // The configuration must be a RunConfigurationBase for this cast to succeed; with no
      // coverage runner set, the result is null.
      val coverageRunner = CoverageEnabledConfiguration.getOrCreate(configuration as RunConfigurationBase<*>)
        .getCoverageRunner() ?: return null
      val id = coverageRunner.getId()
      if (id == null) {
        return null
      }
      // Composers are checked in registration order and the first with an equal id is returned, or
      // null if none matches.
      return EP_NAME.getExtensionList().firstOrNull { composer -> composer.coverageRunnerId == id }
    }

    fun getAllComposers(): MutableList<CidrCoverageComposer> {
      return EP_NAME.getExtensionList()
    }
  }
}
