// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.util;

public class Version {
  public final int major;
  public final int minor;
  public final int bugfix;

  public Version(int major, int minor, int bugfix) {
    this.major = major;
    this.minor = minor;
    this.bugfix = bugfix;
  }

  /** "2", "2.0" or "2.0.1" (missing parts are 0); null for anything else. */
  public static Version parseVersion(String text) {
    if (text == null || !text.matches("\\d+(\\.\\d+){0,2}")) return null;
    String[] parts = text.split("\\.");
    int[] numbers = new int[3];
    for (int i = 0; i < parts.length; i++) numbers[i] = Integer.parseInt(parts[i]);
    return new Version(numbers[0], numbers[1], numbers[2]);
  }
}
