// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.jetbrains.cidr.execution;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;

import java.util.HashMap;
import java.util.Map;

/** Values that the run-configuration extensions of one run share. */
public class ConfigurationExtensionContext implements UserDataHolder {
  private final Map<Key<?>, Object> myData = new HashMap<>();

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getUserData(Key<T> key) {
    return (T)myData.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    myData.put(key, value);
  }
}
