// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;

/** Modal and background tasks run on the calling thread and are done when the call returns. */
public class ProgressManager {
  public static ProgressManager getInstance() {
    return ApplicationManager.getApplication().getService(ProgressManager.class);
  }

  public void run(Task task) {
    task.run(new ProgressIndicator());
  }

  public boolean runProcessWithProgressSynchronously(Runnable process, String title, boolean canBeCanceled, Project project) {
    process.run();
    return true;
  }

  public <T, E extends Exception> T runProcessWithProgressSynchronously(ThrowableComputable<T, E> process, String title,
                                                                       boolean canBeCanceled, Project project) throws E {
    return process.compute();
  }
}
