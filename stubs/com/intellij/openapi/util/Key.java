// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.util;

/** A typed name for a value kept in a {@link UserDataHolder}. */
public class Key<T> {
  private final String myName;

  public Key(String name) {
    myName = name;
  }

  public static <T> Key<T> create(String name) {
    return new Key<>(name);
  }

  /**
   * A null holder throws here, where the platform returns null.
   */
  public T get(UserDataHolder holder) {
    return holder.getUserData(this);
  }

  @Override
  public String toString() {
    return myName;
  }
}
