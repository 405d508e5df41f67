// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public class PsiDirectory {
  private final VirtualFile myDirectory;

  public PsiDirectory(VirtualFile directory) {
    myDirectory = directory;
  }

  public VirtualFile getVirtualFile() {
    return myDirectory;
  }
}
