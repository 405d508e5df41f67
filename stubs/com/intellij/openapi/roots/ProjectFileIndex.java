// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

/** Everything under the content root is content; the stand-in's projects have no libraries. */
public class ProjectFileIndex {
  private final Project myProject;

  public ProjectFileIndex(Project project) {
    myProject = project;
  }

  public boolean isInContent(VirtualFile file) {
    // Unlike the platform, excluded folders still count as content.
    return Path.of(file.getPath()).startsWith(Path.of(myProject.getContentRoot().getPath()));
  }

  public boolean isInLibrary(VirtualFile file) {
    return false;
  }
}
