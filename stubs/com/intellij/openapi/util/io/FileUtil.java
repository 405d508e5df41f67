// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public final class FileUtil {
  public static boolean exists(String path) {
    return new File(path).exists();
  }

  /** Deletes a file or a whole folder; false when something could not be deleted. */
  public static boolean delete(File file) {
    if (!file.exists()) return true;
    try (Stream<Path> paths = Files.walk(file.toPath())) {
      for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }

  public static String join(String... parts) {
    return String.join(File.separator, parts);
  }

  public static boolean isAbsolute(String path) {
    return new File(path).isAbsolute();
  }

  /** Folds "." and ".." and uses "/" as separator, without asking the file system. */
  public static String toCanonicalPath(String path) {
    if (path == null) return null;
    return Path.of(path).normalize().toString().replace('\\', '/');
  }
}
