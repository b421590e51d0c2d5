package com.restaurant.pos.tables;

public final class TablesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps the view model type referenced so the lazy class key stays valid after shrinking.
  static TablesViewModel keepFieldType;

  /**
   * Must equal TablesViewModel's qualified name; renaming the class needs this string updated.
   */
  public static String lazyClassKeyName = "com.restaurant.pos.tables.TablesViewModel";
}
