// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.util.text;

public final class StringUtil {
  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }
}
