// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FilenameIndex {
  /** The files of that name in the scope, found by walking it. */
  public static Collection<VirtualFile> getVirtualFilesByName(String name, GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    collect(scope.getProject().getContentRoot(), name, result);
    return result;
  }

  private static void collect(VirtualFile directory, String name, List<VirtualFile> result) {
    for (VirtualFile child : directory.getChildren()) {
      if (child.isDirectory()) collect(child, name, result);
      else if (child.getName().equals(name)) result.add(child);
    }
  }
}
