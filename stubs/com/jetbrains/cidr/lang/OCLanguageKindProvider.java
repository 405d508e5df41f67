// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.jetbrains.cidr.lang;

import java.util.Arrays;
import java.util.Collection;

public final class OCLanguageKindProvider {
  public static Collection<OCLanguageKind> getAllLanguageKinds() {
    return Arrays.asList(OCLanguageKind.values());
  }
}
