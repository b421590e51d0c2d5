/*
 * Supplies the Boolean that LoginViewModel_HiltModules.KeyModule provides to Dagger. Both get()
 * and the static provide() return whatever KeyModule.provide() yields, and create() always hands
 * out the one shared instance in InstanceHolder.
 */
package com.restaurant.pos.login;

import dagger.internal.Factory;

public final class LoginViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LoginViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LoginViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created on the first call to create(). The factory has no state, so every caller
   * can share the one object.
   */
  private static final class InstanceHolder {
    private static final LoginViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LoginViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
