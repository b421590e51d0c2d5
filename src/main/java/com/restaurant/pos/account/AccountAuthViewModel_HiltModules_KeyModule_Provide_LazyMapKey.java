/*
 * Holds the class name string used as the lazy map key for KeyModule's true entry.
 */
package com.restaurant.pos.account;

public final class AccountAuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.restaurant.pos.account.AccountAuthViewModel";

  static AccountAuthViewModel keepFieldType;
}
