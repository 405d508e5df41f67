/*
 * Declares one logger that this package's code shares for coverage warnings.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.openapi.diagnostic.Logger

internal val cidrCoverageLog = Logger.getInstance("#com.jetbrains.cidr.execution.coverage")
