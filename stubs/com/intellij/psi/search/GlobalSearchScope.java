// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

/** The files under a project's content root. */
public class GlobalSearchScope {
  private final Project myProject;

  private GlobalSearchScope(Project project) {
    myProject = project;
  }

  public static GlobalSearchScope projectScope(Project project) {
    return new GlobalSearchScope(project);
  }

  public Project getProject() {
    return myProject;
  }
}
