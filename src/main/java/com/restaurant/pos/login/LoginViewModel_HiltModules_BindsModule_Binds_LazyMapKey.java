/*
 * Holds LoginViewModel's class name as a string map key, plus a field typed to that class.
 */
package com.restaurant.pos.login;

public final class LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.restaurant.pos.login.LoginViewModel";

  static LoginViewModel keepFieldType;
}
