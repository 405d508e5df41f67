// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.jetbrains.cidr.project.workspace;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class CidrWorkspace {
  public abstract VirtualFile getEffectiveContentRoot();
}
