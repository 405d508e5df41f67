// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.coverage;

import com.intellij.openapi.project.Project;

public abstract class BaseCoverageAnnotator implements CoverageAnnotator {
  private final Project myProject;

  protected BaseCoverageAnnotator(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  /** Whole percent, rounded down. */
  protected static int calcPercent(int covered, int total) {
    return total == 0 ? 0 : (int)(100L * covered / total);
  }

  public static class FileCoverageInfo {
    public int coveredLineCount;
    public int totalLineCount;
  }
}
