package com.jetbrains.cidr.execution.coverage.llvm

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfiguration
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment

/**
 * Default provider, available for every run configuration; looks the llvm coverage tools up by name.
 */
class LLVMCoverageToolsDefaultProvider : LLVMCoverageToolsProvider {
  /**
   * Always available, so any provider placed after it in the extension list is never chosen.
   */
  override fun isAvailable(configuration: RunConfiguration) = true

  override fun createProfdataCommand(configuration: RunConfiguration, environment: CidrToolEnvironment): GeneralCommandLine? {
    return findToolOrNull("llvm-profdata")
  }

  override fun createCovCommand(configuration: RunConfiguration, environment: CidrToolEnvironment): GeneralCommandLine? {
    return findToolOrNull("llvm-cov")
  }

}
