// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public final class ProcessOutputTypes {
  public static final Key<?> STDOUT = Key.create("stdout");
  public static final Key<?> STDERR = Key.create("stderr");
}
