/*
 * Static helpers that ask the host machine for files under a root path with given extensions,
 * optionally recursing: .gcov reports, .gcda data files, or both in one search.
 */
package com.jetbrains.cidr.execution.coverage.gcov

import com.jetbrains.cidr.system.HostMachine
import java.nio.file.Path

class GCovUtils {
    companion object {
        fun getGCovFiles(host: HostMachine, rootPath: Path, recursive: Boolean): List<Path> = host.findFilesWithExtension(rootPath, recursive, ".gcov")

        fun getGCDAFiles(host: HostMachine, rootPath: Path, recursive: Boolean): List<Path> = host.findFilesWithExtension(rootPath, recursive, ".gcda")

        fun getGCovOrGCDAFiles(host: HostMachine, rootPath: Path, recursive: Boolean): List<Path> = host.findFilesWithExtension(rootPath, recursive, ".gcov", ".gcda")
    }
}
