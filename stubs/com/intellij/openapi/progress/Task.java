// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
  public abstract void run(ProgressIndicator indicator);

  public abstract static class Modal extends Task {
    public Modal(Project project, String title, boolean canBeCancelled) {
    }
  }

  public abstract static class Backgroundable extends Task {
    public Backgroundable(Project project, String title, boolean canBeCancelled) {
    }
  }
}
