/*
 * Holds the view model's class name as text, serving as the lazy key for the BindsModule map
 * entry.
 */
package com.restaurant.pos.options;

public final class OptionGroupViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName =
      "com.restaurant.pos.options.OptionGroupViewModel";

  static OptionGroupViewModel keepFieldType;
}
