// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.jetbrains.cidr.lang;

public enum OCLanguageKind {
  C("c"), CPP("cpp"), OBJ_C("m"), OBJ_CPP("mm");

  private final String myDefaultSourceExtension;

  OCLanguageKind(String defaultSourceExtension) {
    myDefaultSourceExtension = defaultSourceExtension;
  }

  public String getDefaultSourceExtension() {
    return myDefaultSourceExtension;
  }
}
