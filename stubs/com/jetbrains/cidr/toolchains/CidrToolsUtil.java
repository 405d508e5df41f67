// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.jetbrains.cidr.toolchains;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;

public final class CidrToolsUtil {
  /** True when the tool ended by itself with exit code 0; otherwise logs why not. */
  public static boolean checkSuccess(GeneralCommandLine commandLine, ProcessOutput output, Logger log) {
    if (!output.isTimeout() && output.getExitCode() == 0) return true;
    log.warn(commandLine.getCommandLineString() + (output.isTimeout() ? " timed out" : " exited with " + output.getExitCode() + ": " + output.getStderr()));
    return false;
  }
}
