/*
 * Stores HistoryViewModel's class name for the key-set map, alongside a field of that type.
 */
package com.restaurant.pos.history;

public final class HistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.restaurant.pos.history.HistoryViewModel";

  static HistoryViewModel keepFieldType;
}
