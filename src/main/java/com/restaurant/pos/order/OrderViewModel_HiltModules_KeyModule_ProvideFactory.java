/*
 * Supplies the KeyModule flag as a Factory of Boolean. get and provide both pass through to
 * KeyModule.provide, and create returns one shared instance kept in a holder class that is loaded
 * lazily.
 */
package com.restaurant.pos.order;

import dagger.internal.Factory;

public final class OrderViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OrderViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OrderViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built when the holder class is first loaded, which happens on the first create
   * call.
   */
  private static final class InstanceHolder {
    private static final OrderViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OrderViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
