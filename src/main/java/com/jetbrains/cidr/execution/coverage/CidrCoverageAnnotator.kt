/*
 * Adds branch coverage figures to the line coverage that the base simple annotator computes for a
 * project. After the base annotation, annotate walks the content root recursively when the root is
 * valid and the branch coverage setting is on. It reads per-file branch counts from each suite's
 * CidrProjectData, sums them into per-directory totals and stores both in one map keyed by
 * normalized path. The file and directory getters read that map and format a percentage. Choosing
 * a new suite clears the map, so it must be refilled by annotate before the getters return
 * anything.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.coverage.BaseCoverageAnnotator
import com.intellij.coverage.CoverageBundle
import com.intellij.coverage.CoverageDataManager
import com.intellij.coverage.CoverageSuite
import com.intellij.coverage.CoverageSuitesBundle
import com.intellij.coverage.SimpleCoverageAnnotator
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.roots.TestSourcesFilter
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.rt.coverage.data.ClassData
import com.intellij.rt.coverage.data.ProjectData
import org.jetbrains.annotations.Nls

@Service(Service.Level.PROJECT)
class CidrCoverageAnnotator(project: Project) : SimpleCoverageAnnotator(project) {
  /**
   * Holds counts for either a file or a directory; a directory entry holds the sums of the entries
   * found beneath it.
   */
  class FileBranchCoverageInfo(var totalBranchesCount: Int, var coveredBranchesCount: Int)

  /**
   * Files and directories share this map, keyed by normalizeFilePath of their path, so every
   * lookup must apply the same normalization.
   */
  private val myFileBranchCoverageInfos: MutableMap<String, FileBranchCoverageInfo> = HashMap()

  /**
   * Returning false makes collectBranchCoverage skip directories that the index reports as library
   * directories.
   */
  override fun shouldCollectCoverageInsideLibraryDirs(): Boolean {
    return false
  }

  override fun onSuiteChosen(newSuite: CoverageSuitesBundle?) {
    super.onSuiteChosen(newSuite)
    // Drops counts from the previous suite so they are not shown against the new one.
    myFileBranchCoverageInfos.clear()
  }

  /**
   * The first active single-suite CidrCoverageSuite bundle with a summary for this class name
   * wins; if none has one, the base computation is used.
   */
  override fun fileInfoForCoveredFile(classData: ClassData): BaseCoverageAnnotator.FileCoverageInfo? {
    for (bundle in CoverageDataManager.getInstance(getProject()).activeSuites()) {
      // Only bundles with exactly one suite are considered
      val suite = bundle.getSuites().singleOrNull()
      if (suite is CidrCoverageSuite) {
        val fileCoverageInfo = suite.summaries[classData.getName()]
        if (fileCoverageInfo != null) {
          return fileCoverageInfo
        }
      }
    }
    return super.fileInfoForCoveredFile(classData)
  }

  @Nls
  fun getFileBranchCoverageInformationString(file: VirtualFile, manager: CoverageDataManager): String? {
    // With the setting off, callers get null and show line coverage alone.
    if (!CidrCoverageSettings.getInstance().branchCoverage) {
      return null
    }
    val filePath = normalizeFilePath(file.getPath())
    val fileBranchCoverageInfo = myFileBranchCoverageInfos.get(filePath)
    // Entries with zero branches yield null instead of a percentage over zero.
    if (fileBranchCoverageInfo == null || fileBranchCoverageInfo.totalBranchesCount == 0) {
      return null
    }
    // While sub-coverage is active, only whether any branch was hit is reported, not a percentage.
    if (manager.isSubCoverageActive) {
      return if (fileBranchCoverageInfo.coveredBranchesCount > 0) CoverageBundle.message("coverage.view.text.covered") else null
    }
    return getBranchCoverageInformationString(fileBranchCoverageInfo)
  }

  @Nls
  fun getDirBranchCoverageInformationString(directory: VirtualFile, manager: CoverageDataManager): String? {
    if (!CidrCoverageSettings.getInstance().branchCoverage) {
      return null
    }
    val fileBranchCoverageInfo = myFileBranchCoverageInfos.get(normalizeFilePath(directory.getPath()))
    if (fileBranchCoverageInfo == null || fileBranchCoverageInfo.totalBranchesCount == 0) {
      return null
    }
    if (manager.isSubCoverageActive()) {
      return if (fileBranchCoverageInfo.coveredBranchesCount > 0) CoverageBundle.message("coverage.view.text.covered") else null
    }
    return getBranchCoverageInformationString(fileBranchCoverageInfo)
  }

  @Nls
  fun getSummaryCoverageInformationString(
    directory: PsiDirectory,
    currentSuite: CoverageSuitesBundle,
    manager: CoverageDataManager
  ): String? {
    // The branch text is appended only when both parts exist, giving "<line info>, <branch info>";
    // if the line part is null, the result is null even when branch data exists.
    val coverageInformation = super.getDirCoverageInformationString(directory, currentSuite, manager)
    val virtualFile = directory.getVirtualFile()
    val branchCoverageInformation = getDirBranchCoverageInformationString(virtualFile, manager)
    if (coverageInformation != null && branchCoverageInformation != null) {
      return "$coverageInformation, $branchCoverageInformation"
    }
    return coverageInformation
  }

  override fun annotate(
    contentRoot: VirtualFile,
    suite: CoverageSuitesBundle,
    dataManager: CoverageDataManager,
    data: ProjectData,
    project: Project,
    annotator: SimpleCoverageAnnotator.CoverageAnnotatorRunner?
  ) {
    super.annotate(contentRoot, suite, dataManager, data, project, annotator)

    // For an invalid root, only the base line annotation is kept.
    if (!contentRoot.isValid()) return

    if (!CidrCoverageSettings.getInstance().branchCoverage) return

    // A fresh visited set is passed for each annotate call, so this pass does not see directories
    // from earlier walks.
    collectBranchCoverage(
      contentRoot,
      dataManager,
      ProjectRootManager.getInstance(project).getFileIndex(),
      suite.isTrackTestFolders(),
      suite,
      HashSet()
    )

    cidrCoverageLog.debug("Branch coverage collected: " + myFileBranchCoverageInfos.size + " elements")
  }

  /**
   * Returns null for a directory outside content and libraries, one already visited, a library
   * directory, a test source directory when tests are not tracked, or one whose children cannot be
   * read. A null adds nothing to the parent's sums.
   */
  private fun collectBranchCoverage(
    directory: VirtualFile,
    dataManager: CoverageDataManager,
    index: ProjectFileIndex,
    trackTestFolders: Boolean,
    suite: CoverageSuitesBundle,
    visitedDirs: MutableSet<in VirtualFile?>
  ): FileBranchCoverageInfo? {
    // Index and test-source queries run inside read actions.
    if (runReadAction { !index.isInContent(directory) && !index.isInLibrary(directory) }) {
      return null
    }
    if (visitedDirs.contains(directory)) {
      return null
    }
    if (!shouldCollectCoverageInsideLibraryDirs()
        && runReadAction { index.isInLibrary(directory) }
    ) {
      return null
    }
    // The directory is marked before its children are walked, so a directory reached twice is
    // counted only once.
    visitedDirs.add(directory)

    val isInTestSrcContent = runReadAction { TestSourcesFilter.isTestSources(directory, getProject()) }

    if (!trackTestFolders && isInTestSrcContent) {
      return null
    }

    val branchCoverageInfo = FileBranchCoverageInfo(0, 0)
    val children = dataManager.doInReadActionIfProjectOpen { directory.getChildren() }
    // A null child list ends the walk here without recording any entry for this directory.
    if (children == null) {
      return null
    }

    // Example: a directory holding a file with 4 total and 2 covered branches and a subdirectory
    // totalling 6 and 3 records 10 and 5.
    for (fileOrDir in children) {
      if (fileOrDir.isDirectory) {
        val childBranchCoverageInfo = collectBranchCoverage(fileOrDir, dataManager, index, trackTestFolders, suite, visitedDirs)
        if (childBranchCoverageInfo != null) {
          branchCoverageInfo.totalBranchesCount += childBranchCoverageInfo.totalBranchesCount
          branchCoverageInfo.coveredBranchesCount += childBranchCoverageInfo.coveredBranchesCount
        }
      }
      else if (suite.getCoverageEngine().coverageProjectViewStatisticsApplicableTo(fileOrDir)) {
        val fileBranchCoverageInfo = collectFileBranchCoverage(fileOrDir, dataManager, suite)
        if (fileBranchCoverageInfo != null) {
          branchCoverageInfo.totalBranchesCount += fileBranchCoverageInfo.totalBranchesCount
          branchCoverageInfo.coveredBranchesCount += fileBranchCoverageInfo.coveredBranchesCount
        }
      }
    }

    // The entry is stored even when both totals are zero; the getters then return null for it.
    myFileBranchCoverageInfos.put(normalizeFilePath(directory.getPath()), branchCoverageInfo)
    return branchCoverageInfo
  }

  /**
   * The first suite whose CidrProjectData has data for the file's canonical path wins. The result
   * is cached under the normalized path.
   */
  private fun collectFileBranchCoverage(
    file: VirtualFile,
    dataManager: CoverageDataManager,
    suiteBundle: CoverageSuitesBundle
  ): FileBranchCoverageInfo? {
    val suites: Array<CoverageSuite> = suiteBundle.getSuites()

    for (suite in suites) {
      // A suite that returns no data is skipped.
      val projectData = suite.getCoverageData(dataManager) as CidrProjectData?
      if (projectData != null) {
        val fileCoverageData =
          projectData.getBranchCoverageData(FileUtil.toCanonicalPath(file.getPath()))

        if (fileCoverageData != null) {
          val fileBranchCoverageInfo = FileBranchCoverageInfo(
            fileCoverageData.totalBranches,
            fileCoverageData.coveredBranches
          )
          myFileBranchCoverageInfos.put(normalizeFilePath(file.getPath()), fileBranchCoverageInfo)
          return fileBranchCoverageInfo
        }
      }
    }
    return null
  }

  @Nls
  private fun getBranchCoverageInformationString(info: FileBranchCoverageInfo): String {
    // Passes the covered and total counts, for example 3 and 4, to calcPercent for the message.
    return CidrCoverageBundle.message(
      "coverage.view.branches.covered",
      calcPercent(info.coveredBranchesCount, info.totalBranchesCount)
    )
  }

  companion object {
    fun getInstance(project: Project): CidrCoverageAnnotator {
      return project.service<CidrCoverageAnnotator>()
    }
  }
}
