// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.diagnostic;

/** Writes info, warnings and errors to stderr; debug output is dropped. */
public class Logger {
  private final String myCategory;

  private Logger(String category) {
    myCategory = category;
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  public void debug(String message) {
  }

  public void info(String message) {
    log("INFO", message, null);
  }

  public void warn(String message) {
    log("WARN", message, null);
  }

  public void warn(Throwable t) {
    log("WARN", t.getMessage(), t);
  }

  public void warn(String message, Throwable t) {
    log("WARN", message, t);
  }

  public void error(String message) {
    log("ERROR", message, null);
  }

  private void log(String level, String message, Throwable t) {
    System.err.println(level + " " + myCategory + " - " + message + (t == null ? "" : ": " + t));
  }
}
