// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.execution.process;

public class ProcessOutput {
  private final StringBuilder myStdout = new StringBuilder();
  private final StringBuilder myStderr = new StringBuilder();
  private int myExitCode;
  private boolean myTimeout;

  public synchronized void appendStdout(String text) {
    myStdout.append(text);
  }

  public synchronized void appendStderr(String text) {
    myStderr.append(text);
  }

  public synchronized String getStdout() {
    return myStdout.toString();
  }

  public synchronized String getStderr() {
    return myStderr.toString();
  }

  public int getExitCode() {
    return myExitCode;
  }

  public void setExitCode(int exitCode) {
    myExitCode = exitCode;
  }

  public boolean isTimeout() {
    return myTimeout;
  }

  public void setTimeout() {
    myTimeout = true;
  }
}
