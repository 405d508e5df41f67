/*
 * Locates a named tool as a ready-to-run command line. It looks first on PATH, then, on macOS
 * only, for xcrun on PATH, which is given the tool name as its argument. If neither is found it
 * returns null.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.intellij.openapi.util.SystemInfo

interface CidrCoverageToolProvider {
  fun findToolOrNull(toolName: String): GeneralCommandLine? {
    val file = PathEnvironmentVariableUtil.findInPath(toolName)
    if (file != null) {
      return GeneralCommandLine(file.path)
    }

    if (SystemInfo.isMac) {
      val xcrun = PathEnvironmentVariableUtil.findInPath("xcrun")
      if (xcrun != null) {
        return GeneralCommandLine(xcrun.path, toolName)
      }
    }

    return null
  }
}
