/*
 * Builds the coverage tool-window tree for directories and files, and fills its percentage
 * columns. Root node creation prefers the workspace content root and otherwise uses the base class
 * behaviour. Child listing keeps only directories and files whose extension is in the given source
 * list. The branch coverage setting is read each time `createColumnInfos` and `getPercentage` run,
 * so both see the same column layout: a name column, a line column, and a branch column at index 2
 * only when branch coverage is on.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.coverage.CoverageBundle
import com.intellij.coverage.CoverageSuitesBundle
import com.intellij.coverage.view.CoverageListRootNode
import com.intellij.coverage.view.DirectoryCoverageViewExtension
import com.intellij.coverage.view.ElementColumnInfo
import com.intellij.coverage.view.PercentageCoverageColumnInfo
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import com.intellij.util.ui.ColumnInfo
import com.jetbrains.cidr.PluginUtils
import com.jetbrains.cidr.project.workspace.CidrWorkspace

open class CidrDirectoryCoverageViewExtension(project: Project,
                                              suiteBundle: CoverageSuitesBundle,
                                              private val sourceFileExtensions: Collection<String>)
  : DirectoryCoverageViewExtension(project, CidrCoverageAnnotator.getInstance(project), suiteBundle) {

  /**
   * Null by default, so `createRootNode` falls back to the base root unless a subclass supplies a
   * workspace.
   */
  protected open val workspace: CidrWorkspace? = null

  override fun createRootNode(): AbstractTreeNode<*> {
    // Copying the open property into a local lets the null checks below smart-cast it.
    val workspace = workspace
    if (workspace != null) {
      val contentRoot = workspace.effectiveContentRoot
      if (contentRoot != null) {
        cidrCoverageLog.debug("Coverage View Extension RootNode: " + contentRoot)
        val rootDirectory: PsiDirectory? = PsiManager.getInstance(myProject).findDirectory(contentRoot)
        if (rootDirectory != null) {
          return CoverageListRootNode(myProject, rootDirectory, mySuitesBundle)
        }
      }
    }
    return super.createRootNode()
  }

  override fun getChildrenNodes(node: AbstractTreeNode<*>?): List<AbstractTreeNode<*>> {
    // Keep directories (no extension) and files with a known source extension
    return super.getChildrenNodes(node).filter {
      // With an empty default, "main.cpp" gives "cpp" and "src" gives "", so names without a dot
      // count as directories; a node with a null name is dropped.
      val ext = it.name?.substringAfterLast('.', "")
      ext != null && (ext.isEmpty() || sourceFileExtensions.contains(ext))
    }
  }

  override fun createColumnInfos() : Array<ColumnInfo<NodeDescriptor<*>, String>> {
    return if (CidrCoverageSettings.getInstance().branchCoverage) {
      arrayOf(
        ElementColumnInfo(),
        PercentageCoverageColumnInfo(1, lineCoverageString, mySuitesBundle),
        PercentageCoverageColumnInfo(2, CidrCoverageBundle.message("branch.coverage.table.column.name"), mySuitesBundle)
      )
    } else {
      arrayOf(
        ElementColumnInfo(),
        PercentageCoverageColumnInfo(1, lineCoverageString, mySuitesBundle)
      )
    }
  }

  override fun getPercentage(columnIdx: Int, node: AbstractTreeNode<*>): String? {
    // Index 2 is the branch column, which exists only when the setting is on; the cast relies on
    // the annotator passed to the base constructor.
    if (CidrCoverageSettings.getInstance().branchCoverage && columnIdx == 2) {
      val annotator = myAnnotator as CidrCoverageAnnotator
      val file = extractFile(node) ?: return null
      return if (file.isDirectory) {
        annotator.getDirBranchCoverageInformationString(file, myCoverageDataManager)
      } else {
        annotator.getFileBranchCoverageInformationString(file, myCoverageDataManager)
      }
    } else {
      return if (columnIdx == 1) {
        super.getPercentage(columnIdx, node)
      } else {
        // Index 0 is the element name column, which shows no percentage.
        null
      }
    }
  }

  /**
   * A getter, so the column title is resolved again on each call rather than stored.
   */
  private val lineCoverageString: String
    get() = if (PluginUtils.hasAppCode()) CoverageBundle.message("table.column.name.statistics")
            else CidrCoverageBundle.message("line.coverage.table.column.name")
}
