/*
 * Provides the coverage view extension by always creating a CidrDirectoryCoverageViewExtension
 * from the given project, suite bundle and source file extensions.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.coverage.CoverageSuitesBundle
import com.intellij.coverage.view.CoverageViewExtension
import com.intellij.openapi.project.Project

class CidrDefaultCoverageViewExtensionProvider : CidrCoverageViewExtensionProvider() {
  override fun create(project: Project, suiteBundle: CoverageSuitesBundle, sourceFileExtensions: Collection<String>): CoverageViewExtension =
    CidrDirectoryCoverageViewExtension(project, suiteBundle, sourceFileExtensions)
}
