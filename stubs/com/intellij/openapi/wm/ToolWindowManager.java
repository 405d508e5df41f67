// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;

import javax.swing.Icon;
import javax.swing.event.HyperlinkListener;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The project's tool windows; a balloon on one of them is printed as "[id TYPE] text". */
public class ToolWindowManager {
  private final Map<String, ToolWindow> myToolWindows = new ConcurrentHashMap<>();

  public static ToolWindowManager getInstance(Project project) {
    return project.getService(ToolWindowManager.class);
  }

  public ToolWindow registerToolWindow(String id) {
    return myToolWindows.computeIfAbsent(id, k -> new ToolWindow());
  }

  public ToolWindow getToolWindow(String id) {
    return myToolWindows.get(id);
  }

  public void notifyByBalloon(String toolWindowId, MessageType type, String htmlBody, Icon icon, HyperlinkListener listener) {
    // Icon and listener are ignored, so links in the text do nothing.
    System.out.println("[" + toolWindowId + " " + type + "] " + htmlBody);
  }
}
