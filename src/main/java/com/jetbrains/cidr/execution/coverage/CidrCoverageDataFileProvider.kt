/*
 * Defines the extension point that finds the local coverage data file for a run, and gives default
 * existence and delete checks built on that path. A provider is chosen by configuration and
 * coverage runner id. The first registered provider whose isAvailable returns true is used.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import java.io.File

abstract class CidrCoverageDataFileProvider {
  abstract fun isAvailable(configuration: RunConfiguration, coverageRunnerId: String): Boolean

  abstract fun getLocalCoverageDataPath(configuration: RunConfiguration): String?

  open fun isCoverageDataExist(configuration: RunConfiguration, environment: CidrToolEnvironment): Boolean {
    val coverageDataPath = this.getLocalCoverageDataPath(configuration)
    // A null path counts as no coverage data, whether or not any file exists.
    return coverageDataPath != null && FileUtil.exists(coverageDataPath)
  }

  open fun deleteCoverageData(configuration: RunConfiguration, environment: CidrToolEnvironment) {
    val coverageDataPath = getLocalCoverageDataPath(configuration)
    // With no path from the provider, nothing is deleted.
    if (coverageDataPath != null) {
      FileUtil.delete(File(coverageDataPath))
    }
  }

  companion object {
    private val EP_NAME =
      ExtensionPointName<CidrCoverageDataFileProvider>("cidr.coverage.coverageDataFileProvider")

    fun getInstance(configuration: RunConfiguration, coverageRunnerId: String): CidrCoverageDataFileProvider? =
      EP_NAME.extensionList.find { it.isAvailable(configuration, coverageRunnerId) }
  }
}
