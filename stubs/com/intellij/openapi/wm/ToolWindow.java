// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.wm;

public class ToolWindow {
  private boolean myShowStripeButton;

  public void setShowStripeButton(boolean show) {
    myShowStripeButton = show;
  }
}
