// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.application;

public final class ApplicationManager {
  private static final Application ourApplication = new Application();

  public static Application getApplication() {
    return ourApplication;
  }
}
