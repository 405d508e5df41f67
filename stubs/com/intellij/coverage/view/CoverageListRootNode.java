// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.coverage.view;

import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;

public class CoverageListRootNode extends CoverageListNode {
  public CoverageListRootNode(Project project, PsiDirectory directory, CoverageSuitesBundle bundle) {
    super(project, directory.getVirtualFile(), bundle);
  }
}
