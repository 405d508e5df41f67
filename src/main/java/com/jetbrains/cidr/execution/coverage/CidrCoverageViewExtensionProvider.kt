/*
 * Abstract factory for the coverage view extension, found through the
 * "cidr.coverage.coverageViewExtensionProvider" extension point.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.coverage.CoverageSuitesBundle
import com.intellij.coverage.view.CoverageViewExtension
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

abstract class CidrCoverageViewExtensionProvider {
  abstract fun create(
    project: Project,
    suiteBundle: CoverageSuitesBundle,
    sourceFileExtensions: Collection<String>
  ): CoverageViewExtension

  companion object {
    private val EP_NAME = ExtensionPointName<CidrCoverageViewExtensionProvider>("cidr.coverage.coverageViewExtensionProvider")

    /**
     * Throws when no implementation is registered. With several registered, only the first in list
     * order is used.
     */
    fun getInstance(): CidrCoverageViewExtensionProvider = EP_NAME.extensionList.first()
  }
}
