// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** A started process whose output goes to its listeners, which are told when it has ended. */
public class ProcessHandler {
  private final Process myProcess;
  private final List<ProcessAdapter> myListeners = new CopyOnWriteArrayList<>();

  public ProcessHandler(Process process) {
    myProcess = process;
  }

  public void addProcessListener(ProcessAdapter listener) {
    myListeners.add(listener);
  }

  /**
   * Pumps stdout and stderr to the listeners until the process ends (killing it once the timeout
   * in milliseconds, if above 0, runs out), then calls their processTerminated. False on a timeout.
   */
  public boolean run(long timeout) {
    Thread stdout = pump(myProcess.getInputStream(), ProcessOutputTypes.STDOUT);
    Thread stderr = pump(myProcess.getErrorStream(), ProcessOutputTypes.STDERR);
    boolean finished = true;
    try {
      if (timeout > 0) {
        finished = myProcess.waitFor(timeout, TimeUnit.MILLISECONDS);
        if (!finished) myProcess.destroyForcibly();
      }
      myProcess.waitFor();
      stdout.join();
      stderr.join();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    ProcessEvent event = new ProcessEvent(this, null, myProcess.exitValue());
    for (ProcessAdapter listener : myListeners) listener.processTerminated(event);
    return finished;
  }

  private Thread pump(InputStream stream, Key<?> outputType) {
    Thread thread = new Thread(() -> {
      char[] buffer = new char[8192];
      try (Reader reader = new InputStreamReader(stream, Charset.defaultCharset())) {
        int count;
        while ((count = reader.read(buffer)) > 0) {
          ProcessEvent event = new ProcessEvent(this, new String(buffer, 0, count), 0);
          for (ProcessAdapter listener : myListeners) listener.onTextAvailable(event, outputType);
        }
      }
      catch (IOException ignored) {
        // the stream closes when the process is killed
      }
    });
    thread.start();
    return thread;
  }
}
