// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.jetbrains.cidr.lang.toolchains;

import com.jetbrains.cidr.system.HostMachine;

import java.io.File;

/** Tools run on this machine, so a path is the same for the tools as for the IDE. */
public class CidrToolEnvironment {
  private static final HostMachine ourLocalMachine = new HostMachine();

  public HostMachine getHostMachine() {
    return ourLocalMachine;
  }

  public String toEnvPath(String localPath) {
    return localPath;
  }

  public String toLocalPath(String envPath) {
    return envPath;
  }

  public String toLocalPath(File workingDirectory, String envPath) {
    return new File(workingDirectory, envPath).getPath();
  }
}
