/*
 * Holds the class name string used as the lazy map key for BindsModule's binding.
 */
package com.restaurant.pos.account;

public final class AccountAuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.restaurant.pos.account.AccountAuthViewModel";

  static AccountAuthViewModel keepFieldType;
}
