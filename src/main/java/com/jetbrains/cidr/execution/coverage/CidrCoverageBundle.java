package com.jetbrains.cidr.execution.coverage;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Gives localized text for code coverage messages, with keys checked against the
 * messages.CidrCoverageBundle resource file.
 */
public final class CidrCoverageBundle {
   @NonNls
   private static final String BUNDLE = "messages.CidrCoverageBundle";
   /**
    * The path given here must stay equal to BUNDLE and to the PropertyKey annotations, or key
    * checks and lookups point to different files.
    */
   private static final DynamicBundle INSTANCE = new DynamicBundle(CidrCoverageBundle.class, "messages.CidrCoverageBundle");

   private CidrCoverageBundle() {
   }

   @NotNull
   @Nls
   public static String message(@NotNull @PropertyKey(resourceBundle = "messages.CidrCoverageBundle") String key, Object @NotNull ... params) {
      String message = INSTANCE.getMessage(key, params);
      return message;
   }

   @NotNull
   public static Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = "messages.CidrCoverageBundle") String key, Object @NotNull ... params) {
      // Text is fetched when get() is called, so it follows the language active at that point.
      Supplier lazyMessage = INSTANCE.getLazyMessage(key, params);
      return lazyMessage;
   }
}
