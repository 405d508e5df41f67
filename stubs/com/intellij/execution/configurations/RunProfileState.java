// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

/** What a run starts: a fresh command line for the program. */
public interface RunProfileState {
  GeneralCommandLine createCommandLine() throws ExecutionException;
}
