/*
 * Defines the extension point through which plugins provide llvm-profdata and llvm-cov command
 * lines for a run configuration. getInstance returns the first registered provider, in
 * extension-list order, whose isAvailable accepts the configuration, or null if none does.
 */
package com.jetbrains.cidr.execution.coverage.llvm

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.execution.coverage.CidrCoverageToolProvider
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment

interface LLVMCoverageToolsProvider : CidrCoverageToolProvider {
  companion object {
    private val EP_NAME = ExtensionPointName<LLVMCoverageToolsProvider>("cidr.coverage.llvmCoverageToolsProvider")

    fun getInstance(configuration: RunConfiguration): LLVMCoverageToolsProvider? {
      return EP_NAME.extensionList.firstOrNull { it.isAvailable(configuration) }
    }
  }

  fun isAvailable(configuration: RunConfiguration): Boolean

  /**
   * A null result means this provider has no such command to offer.
   */
  fun createProfdataCommand(configuration: RunConfiguration, environment: CidrToolEnvironment): GeneralCommandLine?

  fun createCovCommand(configuration: RunConfiguration, environment: CidrToolEnvironment): GeneralCommandLine?

}
