/*
 * Supplies the Boolean that HistoryViewModel_HiltModules.KeyModule.provide() returns. get() calls
 * provide() each time and boxes the result. create() always returns the one instance held by
 * InstanceHolder instead of building a new factory.
 */
package com.restaurant.pos.history;

import dagger.internal.Factory;

public final class HistoryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HistoryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HistoryViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created on the first call to create(). The factory has no state, so every caller
   * can share the one object.
   */
  private static final class InstanceHolder {
    private static final HistoryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HistoryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
