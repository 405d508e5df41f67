// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.util.xmlb;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;

public final class XmlSerializerUtil {
  /** Copies every property that has both a getter and a setter. */
  public static <T> void copyBean(T from, T to) {
    try {
      for (PropertyDescriptor property : Introspector.getBeanInfo(from.getClass()).getPropertyDescriptors()) {
        if (property.getReadMethod() != null && property.getWriteMethod() != null) {
          property.getWriteMethod().invoke(to, property.getReadMethod().invoke(from));
        }
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot copy " + from, e);
    }
  }
}
