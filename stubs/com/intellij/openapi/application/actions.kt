// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.application

/** Reads need no lock here: the stand-in has no concurrent writers. */
fun <T> runReadAction(block: () -> T): T = block()

/** The event thread is the calling thread. */
fun runInEdt(runnable: () -> Unit) = runnable()
