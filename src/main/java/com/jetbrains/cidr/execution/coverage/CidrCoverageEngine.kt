/*
 * Base coverage engine for C-family sources, whose subclasses only have to supply the coverage
 * runner. Files are keyed by their virtual-file path. Project view statistics count only files
 * whose extension is an OC file extension or some language kind's default source extension. The
 * engine creates CidrCoverageEnabledConfiguration and CidrCoverageSuite objects, hands annotation
 * to the per-project CidrCoverageAnnotator, and builds its view extension from the same extension
 * set.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.coverage.CoverageAnnotator
import com.intellij.coverage.CoverageEngine
import com.intellij.coverage.CoverageFileProvider
import com.intellij.coverage.CoverageRunner
import com.intellij.coverage.CoverageSuite
import com.intellij.coverage.CoverageSuitesBundle
import com.intellij.coverage.view.CoverageViewExtension
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.OCFileTypeHelpers
import com.jetbrains.cidr.lang.OCLanguageKindProvider
import java.io.File

abstract class CidrCoverageEngine : CoverageEngine() {
  abstract fun getCoverageRunner(): CoverageRunner

  override fun isCoverageComposedByExternalTool(): Boolean = false

  override fun coverageProjectViewStatisticsApplicableTo(fileOrDir: VirtualFile): Boolean {
    // An entry with no extension, such as a typical directory, gets no statistics.
    val fileExtension = fileOrDir.extension ?: return false
    return this.sourceFileExtensions.contains(fileExtension)
  }

  override fun getCoverageAnnotator(project: Project): CoverageAnnotator {
    return CidrCoverageAnnotator.getInstance(project)
  }

  private fun getQualifiedName(sourceFile: PsiFile): String? {
    val virtualFile = sourceFile.virtualFile
    // A PSI file with no backing virtual file has no name, so it gets an empty set of qualified
    // names.
    return virtualFile?.path
  }

  override fun getQualifiedNames(sourceFile: PsiFile): Set<String> =
    getQualifiedName(sourceFile)?.let { setOf(it) } ?: emptySet()

  override fun getQualifiedName(outputFile: File, sourceFile: PsiFile): String? = getQualifiedName(sourceFile)

  /**
   * Final, so every subclass gets settings whose coverage file comes from
   * CidrCoverageDataFileProvider.
   */
  final override fun createCoverageEnabledConfiguration(configuration: RunConfigurationBase<*>): CoverageEnabledConfiguration =
    CidrCoverageEnabledConfiguration(getCoverageRunner(), configuration)

  override fun createCoverageViewExtension(
    project: Project,
    suiteBundle: CoverageSuitesBundle
  ): CoverageViewExtension =
    CidrCoverageViewExtensionProvider.getInstance().create(project, suiteBundle, this.sourceFileExtensions)

  /**
   * Rebuilt on each read as the union of both sources, so an extension listed by both appears
   * once.
   */
  private val sourceFileExtensions: Set<String>
    get() = OCFileTypeHelpers.allExtensions() + OCLanguageKindProvider.getAllLanguageKinds().map { it.defaultSourceExtension }

  /**
   * Only the name, project, runner, file provider and timestamp reach the suite; the filter,
   * merge, per-test, branch and test-folder arguments are not passed on.
   */
  override fun createCoverageSuite(
    coverageRunner: CoverageRunner,
    name: String,
    coverageFileProvider: CoverageFileProvider,
    filters: Array<out String>?,
    lastCoverageTimeStamp: Long,
    suiteToMerge: String?,
    coverageByTestEnabled: Boolean,
    branchCoverage: Boolean,
    trackTestFolders: Boolean,
    project: Project?
  ): CoverageSuite? = CidrCoverageSuite(
    this,
    name,
    project!!,
    coverageRunner,
    coverageFileProvider,
    lastCoverageTimeStamp
  )

  override fun createCoverageSuite(
    coverageRunner: CoverageRunner,
    name: String,
    coverageFileProvider: CoverageFileProvider,
    config: CoverageEnabledConfiguration
  ): CoverageSuite? =
    CidrCoverageSuite(this, name, config.configuration.project, coverageRunner, coverageFileProvider, config.createTimestamp())

  override fun createEmptyCoverageSuite(coverageRunner: CoverageRunner): CoverageSuite? =
    CidrCoverageSuite(this)

  override fun acceptedByFilters(psiFile: PsiFile, suite: CoverageSuitesBundle): Boolean = true

  companion object {
    /**
     * If the first engine that accepts the configuration is not a CidrCoverageEngine, the result
     * is null and no later engine is tried.
     */
    fun getApplicableEngine(profile: RunConfigurationBase<*>): CidrCoverageEngine? =
      CoverageEngine.EP_NAME.extensionList.find { it.isApplicableTo(profile) } as? CidrCoverageEngine
  }
}
