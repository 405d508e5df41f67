// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public class PsiFile {
  private final VirtualFile myFile;

  public PsiFile(VirtualFile file) {
    myFile = file;
  }

  public VirtualFile getVirtualFile() {
    return myFile;
  }
}
