/*
 * Registers the usage-statistics group for coverage runs, at version 2. The group has one execute
 * event, whose runner field allows only the LLVM and gcov/llvm values declared above.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

object CidrCoverageUsageTriggerCollector : CounterUsagesCollector() {
  val LLVM_RUNNER = "LLVM"
  val GCOV_RUNNER = "gcov/llvm"

  private val GROUP = EventLogGroup("cidr.coverage.usage", 2)

  val EXECUTE: EventId1<String> = GROUP.registerEvent("execute", EventFields.String("runner", listOf(LLVM_RUNNER, GCOV_RUNNER)))

  override fun getGroup(): EventLogGroup = GROUP
}
