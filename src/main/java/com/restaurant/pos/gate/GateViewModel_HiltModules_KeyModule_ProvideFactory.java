/*
 * Supplies the key-set marker value for GateViewModel through one shared factory instance. get and
 * provide both return KeyModule.provide, which is always true.
 */
package com.restaurant.pos.gate;

import dagger.internal.Factory;

public final class GateViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GateViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GateViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The single instance is built on first use of create, through class initialization.
   */
  private static final class InstanceHolder {
    private static final GateViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GateViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
