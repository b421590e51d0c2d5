package com.restaurant.pos.store;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps the view model type referenced so the lazy class key stays valid after shrinking.
  static SettingsViewModel keepFieldType;

  /**
   * Must equal SettingsViewModel's qualified name; renaming the class needs this string updated.
   */
  public static String lazyClassKeyName = "com.restaurant.pos.store.SettingsViewModel";
}
