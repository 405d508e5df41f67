// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.vfs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;

/** A file or folder of the local file system; folders first, then by name, among children. */
public class VirtualFile {
  private final Path myPath;

  public VirtualFile(Path path) {
    myPath = path;
  }

  public String getPath() {
    return myPath.toString().replace(File.separatorChar, '/');
  }

  public String getName() {
    return myPath.getFileName().toString();
  }

  /** The part after the last dot, or null without one. */
  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public boolean isDirectory() {
    return Files.isDirectory(myPath);
  }

  public boolean isValid() {
    // Asks the disk on each call, where the platform's answer changes only once the file system is
    // refreshed.
    return Files.exists(myPath);
  }

  public VirtualFile[] getChildren() {
    File[] files = myPath.toFile().listFiles();
    if (files == null) return new VirtualFile[0];
    return Arrays.stream(files).map(file -> new VirtualFile(file.toPath()))
      .sorted(Comparator.comparing((VirtualFile file) -> !file.isDirectory()).thenComparing(VirtualFile::getName))
      .toArray(VirtualFile[]::new);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof VirtualFile file && file.myPath.equals(myPath);
  }

  @Override
  public int hashCode() {
    return myPath.hashCode();
  }

  @Override
  public String toString() {
    return getPath();
  }
}
