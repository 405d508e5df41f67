// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.execution.configurations;

import java.io.File;

public final class PathEnvironmentVariableUtil {
  /** The first executable file of that name in a folder of PATH, or null. */
  public static File findInPath(String fileName) {
    String path = System.getenv("PATH");
    if (path == null) return null;
    for (String dir : path.split(File.pathSeparator)) {
      File file = new File(dir, fileName);
      if (file.isFile() && file.canExecute()) return file;
    }
    return null;
  }
}
