// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class PsiManager {
  public static PsiManager getInstance(Project project) {
    return project.getService(PsiManager.class);
  }

  public PsiFile findFile(VirtualFile file) {
    return file.isValid() && !file.isDirectory() ? new PsiFile(file) : null;
  }

  public PsiDirectory findDirectory(VirtualFile file) {
    return file.isDirectory() ? new PsiDirectory(file) : null;
  }
}
