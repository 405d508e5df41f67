/*
 * Reports coverage failures to the user through extensions. getInstance picks the first registered
 * processor whose isAvailable accepts the run configuration. Its two open hooks show an error
 * balloon: one when no coverage data is found, and one when an exception is thrown, which is also
 * logged as a warning.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType

abstract class CidrCoverageErrorProcessor {
  abstract fun isAvailable(configuration: RunConfiguration): Boolean

  open fun onCodeCoverageNotFound(configuration: RunConfigurationBase<*>, project: Project) {
    CidrCoverageUtil.showBalloon(CidrCoverageBundle.message("coverage.not.found"), MessageType.ERROR, null, project)
  }

  open fun onException(exception: Exception, configuration: RunConfigurationBase<*>, project: Project) {
    cidrCoverageLog.warn("Coverage failed with error", exception)
    CidrCoverageUtil.showBalloon(CidrCoverageBundle.message("coverage.processing.failed", exception.message), MessageType.ERROR, null, project)
  }

  companion object {
    private val EP_NAME = ExtensionPointName<CidrCoverageErrorProcessor>("cidr.coverage.coverageErrorProcessor")

    /**
     * Extension order decides which processor wins when several accept the same configuration. A
     * null result means none applies, and the caller must handle it.
     */
    fun getInstance(configuration: RunConfiguration): CidrCoverageErrorProcessor? =
      EP_NAME.extensionList.firstOrNull { it.isAvailable(configuration) }
  }
}
