// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.execution;

public class ExecutionException extends Exception {
  public ExecutionException(String message) {
    super(message);
  }

  public ExecutionException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
