// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.components;

public @interface Service {
  Level[] value() default {};

  enum Level { APP, PROJECT }
}
