/*
 * Pairs a run configuration with a coverage runner and takes the coverage file path from the data
 * file provider matched to them. The companion helper recovers the coverage settings of a run from
 * a coverage suite.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.coverage.BaseCoverageSuite
import com.intellij.coverage.CoverageRunner
import com.intellij.coverage.CoverageSuite
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration

class CidrCoverageEnabledConfiguration(coverageRunner: CoverageRunner, configuration: RunConfigurationBase<*>) :
  CoverageEnabledConfiguration(configuration, coverageRunner) {
  override fun getCoverageRunner(): CoverageRunner = super.getCoverageRunner()!!

  /**
   * Null when no provider is available for this configuration and runner id, or when that provider
   * gives no path.
   */
  override fun getCoverageFilePath(): String? =
    CidrCoverageDataFileProvider
      .getInstance(configuration, coverageRunner.id)
      ?.getLocalCoverageDataPath(configuration)

  companion object {
    fun getCoverageEnabledConfiguration(coverageSuite: CoverageSuite?): CoverageEnabledConfiguration? {
      return when {
        // Any other suite, or one with no configuration, yields null instead of new settings.
        coverageSuite is BaseCoverageSuite && coverageSuite.configuration != null
          -> CoverageEnabledConfiguration.getOrCreate(coverageSuite.configuration!!)
        else -> null
      }
    }
  }
}
