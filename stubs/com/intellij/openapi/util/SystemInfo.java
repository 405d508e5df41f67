// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.util;

public final class SystemInfo {
  public static final boolean isMac = System.getProperty("os.name").toLowerCase().startsWith("mac");
}
