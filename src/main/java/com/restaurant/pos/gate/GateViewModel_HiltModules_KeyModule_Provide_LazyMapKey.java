/*
 * Holds GateViewModel's class name as a string map key, with a field typed to that class.
 */
package com.restaurant.pos.gate;

public final class GateViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.restaurant.pos.gate.GateViewModel";

  static GateViewModel keepFieldType;
}
