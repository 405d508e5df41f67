// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.jetbrains.cidr.system;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessAdapter;
import com.intellij.execution.process.CapturingProcessRunner;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.progress.ProgressIndicator;
import com.jetbrains.cidr.toolchains.OSType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/** The local machine. */
public class HostMachine {
  public String getName() {
    return "Local";
  }

  public OSType getOsType() {
    String os = System.getProperty("os.name").toLowerCase();
    return os.startsWith("mac") ? OSType.MACOSX : os.startsWith("windows") ? OSType.WIN : OSType.LINUX;
  }

  public Path getPath(String first, String... more) {
    return Path.of(first, more);
  }

  /** Regular files whose names end with one of the extensions, in the folder or, if recursive, below it. */
  public List<Path> findFilesWithExtension(Path dir, boolean recursive, String... extensions) throws IOException {
    try (Stream<Path> paths = Files.walk(dir, recursive ? Integer.MAX_VALUE : 1)) {
      return paths.filter(path -> Files.isRegularFile(path) && Arrays.stream(extensions).anyMatch(path.toString()::endsWith)).toList();
    }
  }

  public ProcessHandler createProcess(GeneralCommandLine commandLine, boolean usePty, boolean redirectErrorStream,
                                      boolean withMediator, boolean withPseudoConsole) throws ExecutionException {
    // The pty, error-stream and other flags are ignored here, unlike the platform.
    return new ProcessHandler(commandLine.createProcess());
  }

  public ProcessOutput runProcess(GeneralCommandLine commandLine, ProgressIndicator indicator, int timeout) throws ExecutionException {
    // The indicator is ignored, so cancelling it does not stop the tool.
    return runProcess(commandLine, timeout);
  }

  /** Runs the tool to its end, or kills it once the timeout in milliseconds (if above 0) runs out. */
  public ProcessOutput runProcess(GeneralCommandLine commandLine, int timeout) throws ExecutionException {
    return new CapturingProcessRunner(createProcess(commandLine, false, false, false, false), CapturingProcessAdapter::new).runProcess(timeout);
  }
}
