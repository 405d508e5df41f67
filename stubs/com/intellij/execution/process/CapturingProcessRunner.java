// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.execution.process;

import com.intellij.openapi.progress.ProgressIndicator;
import kotlin.jvm.functions.Function1;

/** Runs a process to its end through the adapter that the producer makes for the output. */
public class CapturingProcessRunner {
  private final ProcessHandler myHandler;
  private final ProcessOutput myOutput = new ProcessOutput();

  public CapturingProcessRunner(ProcessHandler handler,
                                Function1<? super ProcessOutput, ? extends CapturingProcessAdapter> adapterProducer) {
    myHandler = handler;
    myHandler.addProcessListener(adapterProducer.invoke(myOutput));
  }

  public ProcessOutput runProcess(ProgressIndicator indicator) {
    // Ignores the indicator, which the platform polls for cancel.
    return runProcess(-1);
  }

  /** A timeout in milliseconds; 0 or less waits for as long as the process runs. */
  public ProcessOutput runProcess(int timeout) {
    if (!myHandler.run(timeout)) myOutput.setTimeout();
    return myOutput;
  }
}
