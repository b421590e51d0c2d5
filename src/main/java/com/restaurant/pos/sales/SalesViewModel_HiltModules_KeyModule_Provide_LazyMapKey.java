/*
 * Holds the view model's class name as text for the lazy key of the KeyModule map entry.
 */
package com.restaurant.pos.sales;

public final class SalesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName =
      "com.restaurant.pos.sales.SalesViewModel";

  static SalesViewModel keepFieldType;
}
