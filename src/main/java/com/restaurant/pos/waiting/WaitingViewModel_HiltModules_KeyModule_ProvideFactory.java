/*
 * Exposes KeyModule's boolean as a Dagger Factory by delegating to KeyModule.provide(); create()
 * returns one shared instance because the factory holds no state.
 */
package com.restaurant.pos.waiting;

import dagger.internal.Factory;

public final class WaitingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WaitingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WaitingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized only when create() first reads INSTANCE, and JVM class
   * initialization makes that creation thread-safe.
   */
  private static final class InstanceHolder {
    private static final WaitingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WaitingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
