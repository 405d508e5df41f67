// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.coverage.view;

import com.intellij.coverage.CoverageAnnotator;
import com.intellij.coverage.CoverageDataManager;
import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.List;

/** A view of the project's folders and files, from its content root down. */
public abstract class DirectoryCoverageViewExtension extends CoverageViewExtension {
  protected final Project myProject;
  protected final CoverageAnnotator myAnnotator;
  protected final CoverageSuitesBundle mySuitesBundle;
  protected final CoverageDataManager myCoverageDataManager;

  public DirectoryCoverageViewExtension(Project project, CoverageAnnotator annotator, CoverageSuitesBundle suitesBundle) {
    myProject = project;
    myAnnotator = annotator;
    mySuitesBundle = suitesBundle;
    myCoverageDataManager = CoverageDataManager.getInstance(project);
  }

  @Override
  public AbstractTreeNode<?> createRootNode() {
    return new CoverageListRootNode(myProject, PsiManager.getInstance(myProject).findDirectory(myProject.getContentRoot()), mySuitesBundle);
  }

  /** Every child of a folder; a file has none. */
  @Override
  public List<AbstractTreeNode<?>> getChildrenNodes(AbstractTreeNode<?> node) {
    List<AbstractTreeNode<?>> children = new ArrayList<>();
    VirtualFile file = extractFile(node);
    if (file != null && file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) children.add(new CoverageListNode(myProject, child, mySuitesBundle));
    }
    return children;
  }

  /** The annotator's line text of the node's file or folder. */
  @Override
  public String getPercentage(int columnIdx, AbstractTreeNode<?> node) {
    VirtualFile file = extractFile(node);
    if (file == null) return null;
    PsiManager psiManager = PsiManager.getInstance(myProject);
    return file.isDirectory()
           ? myAnnotator.getDirCoverageInformationString(psiManager.findDirectory(file), mySuitesBundle, myCoverageDataManager)
           : myAnnotator.getFileCoverageInformationString(psiManager.findFile(file), mySuitesBundle, myCoverageDataManager);
  }

  protected VirtualFile extractFile(AbstractTreeNode<?> node) {
    return node.getValue() instanceof VirtualFile file ? file : null;
  }
}
