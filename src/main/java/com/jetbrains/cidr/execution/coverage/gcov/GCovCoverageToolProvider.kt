/*
 * Extension point for tools that produce gcov coverage. getInstance returns the first registered
 * provider whose isAvailable accepts the run configuration, or null if none does. A provider
 * builds command lines either from the configuration alone or for a given input file and working
 * directory, and names the tool it runs.
 */
package com.jetbrains.cidr.execution.coverage.gcov

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.execution.coverage.CidrCoverageToolProvider
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment

interface GCovCoverageToolProvider : CidrCoverageToolProvider {
    companion object {
        private val EP_NAME = ExtensionPointName<GCovCoverageToolProvider>("cidr.coverage.gcovCoverageToolsProvider")

        fun getInstance(configuration: RunConfiguration): GCovCoverageToolProvider? {
            return EP_NAME.extensionList.find { it.isAvailable(configuration) }
        }
    }

    fun isAvailable(configuration: RunConfiguration): Boolean

    fun createCommandLine(configuration: RunConfiguration, environment: CidrToolEnvironment): GeneralCommandLine?

    fun createCommandLine(inputFile: String, workingDirectory: String, configuration: RunConfiguration, environment: CidrToolEnvironment): GeneralCommandLine?

    fun getToolName(configuration: RunConfiguration): String
}
