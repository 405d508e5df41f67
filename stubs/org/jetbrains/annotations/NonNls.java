// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package org.jetbrains.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Unlike the real annotation, this one cannot mark a class.
 */
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE})
public @interface NonNls {
}
