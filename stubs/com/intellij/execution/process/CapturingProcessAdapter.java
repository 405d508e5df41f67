// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

/** Collects a process's stdout, stderr and exit code into a {@link ProcessOutput}. */
public class CapturingProcessAdapter extends ProcessAdapter {
  private final ProcessOutput myOutput;

  public CapturingProcessAdapter(ProcessOutput output) {
    myOutput = output;
  }

  @Override
  public void onTextAvailable(ProcessEvent event, Key<?> outputType) {
    if (outputType == ProcessOutputTypes.STDOUT) myOutput.appendStdout(event.getText());
    if (outputType == ProcessOutputTypes.STDERR) myOutput.appendStderr(event.getText());
  }

  @Override
  public void processTerminated(ProcessEvent event) {
    myOutput.setExitCode(event.getExitCode());
  }
}
