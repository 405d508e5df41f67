// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** The stand-in's projects mark no test source roots. */
public final class TestSourcesFilter {
  public static boolean isTestSources(VirtualFile file, Project project) {
    return false;
  }
}
