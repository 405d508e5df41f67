// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.jetbrains.cidr;

/** Which product is running: the stand-in answers as the C/C++ IDE. */
public final class PluginUtils {
  public static boolean hasCLion() {
    return true;
  }

  public static boolean hasAppCode() {
    return false;
  }
}
