// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.coverage.view;

import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** A file or folder row of the Coverage view. */
public class CoverageListNode extends AbstractTreeNode<VirtualFile> {
  public CoverageListNode(Project project, VirtualFile file, CoverageSuitesBundle bundle) {
    super(project, file);
  }

  @Override
  public String getName() {
    return getValue().getName();
  }
}
