// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.progress;

/** Nothing in the stand-in cancels a task, so a check always lets it go on. */
public class ProgressIndicator {
  public void checkCanceled() {
  }
}
