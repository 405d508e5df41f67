// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.jetbrains.cidr.lang;

import java.util.Set;

public final class OCFileTypeHelpers {
  /** C, C++ and Objective-C source and header extensions. */
  public static Set<String> allExtensions() {
    return Set.of("c", "cc", "cp", "cpp", "cxx", "c++", "m", "mm", "h", "hh", "hpp", "hxx", "h++", "inl", "tcc");
  }
}
