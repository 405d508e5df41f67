/*
 * Looks up localized coverage messages in the messages.CidrCoverageBundle resource bundle through
 * one shared DynamicBundle, either at once or as a lazy supplier.
 */
package com.jetbrains.cidr.execution.coverage;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class CidrCoverageBundle {
   @NonNls
   private static final String BUNDLE = "messages.CidrCoverageBundle";
   /**
    * Built once when the class loads and shared by both lookup methods.
    */
   private static final DynamicBundle INSTANCE = new DynamicBundle(CidrCoverageBundle.class, BUNDLE);

   private CidrCoverageBundle() {
   }

   @NotNull
   @Nls
   public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
      return INSTANCE.getMessage(key, params);
   }

   @NotNull
   public static Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
      // Unlike message, the text is resolved only when the supplier's get is called.
      return INSTANCE.getLazyMessage(key, params);
   }
}
