// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A program, its parameters, its working folder and the variables added to the environment. */
public class GeneralCommandLine {
  private final List<String> myCommand = new ArrayList<>();
  private final Map<String, String> myEnvironment = new HashMap<>();
  private String myWorkDirectory;

  public GeneralCommandLine(String... command) {
    myCommand.addAll(Arrays.asList(command));
  }

  public GeneralCommandLine(List<String> command) {
    myCommand.addAll(command);
  }

  public String getExePath() {
    return myCommand.get(0);
  }

  public Map<String, String> getEnvironment() {
    return myEnvironment;
  }

  public GeneralCommandLine withParameters(String... parameters) {
    return withParameters(Arrays.asList(parameters));
  }

  public GeneralCommandLine withParameters(List<String> parameters) {
    myCommand.addAll(parameters);
    return this;
  }

  public void addParameters(String... parameters) {
    withParameters(parameters);
  }

  public GeneralCommandLine withWorkDirectory(String path) {
    myWorkDirectory = path;
    return this;
  }

  public String getCommandLineString() {
    // Parameters are joined with single spaces and none is quoted, so one that holds a space reads
    // as two; the platform's class quotes such parameters in this string.
    return String.join(" ", myCommand);
  }

  public Process createProcess() throws ExecutionException {
    ProcessBuilder builder = new ProcessBuilder(myCommand);
    builder.environment().putAll(myEnvironment);
    if (myWorkDirectory != null) builder.directory(new File(myWorkDirectory));
    try {
      return builder.start();
    }
    catch (IOException e) {
      throw new ExecutionException(e);
    }
  }
}
