// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.function.Supplier;

/** Texts of a properties bundle on the class path, with {0}-style parameters. */
public class DynamicBundle {
  private final Class<?> myBundleClass;
  private final String myPathToBundle;

  public DynamicBundle(Class<?> bundleClass, String pathToBundle) {
    myBundleClass = bundleClass;
    myPathToBundle = pathToBundle;
  }

  public String getMessage(String key, Object... params) {
    ResourceBundle bundle = ResourceBundle.getBundle(myPathToBundle, java.util.Locale.getDefault(), myBundleClass.getClassLoader());
    return MessageFormat.format(bundle.getString(key), params);
  }

  public Supplier<String> getLazyMessage(String key, Object... params) {
    return () -> getMessage(key, params);
  }
}
