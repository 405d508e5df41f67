/*
 * Fallback error processor that reports itself available for every run configuration.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.execution.configurations.RunConfiguration

class CidrDefaultCoverageErrorProcessor : CidrCoverageErrorProcessor() {
  override fun isAvailable(configuration: RunConfiguration) = true
}
