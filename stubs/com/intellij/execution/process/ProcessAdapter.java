// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public class ProcessAdapter {
  public void onTextAvailable(ProcessEvent event, Key<?> outputType) {
  }

  public void processTerminated(ProcessEvent event) {
  }
}
