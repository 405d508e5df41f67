// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.vfs;

import java.nio.file.Files;
import java.nio.file.Path;

public final class VfsUtil {
  public static VirtualFile findFile(Path path, boolean refreshIfNeeded) {
    // The flag is ignored: the disk is always checked, as if refreshing.
    return Files.exists(path) ? new VirtualFile(path.toAbsolutePath().normalize()) : null;
  }
}
