/*
 * Holds MenuManageViewModel's class name for the key-set map, plus a field of that type.
 */
package com.restaurant.pos.menu;

public final class MenuManageViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.restaurant.pos.menu.MenuManageViewModel";

  static MenuManageViewModel keepFieldType;
}
