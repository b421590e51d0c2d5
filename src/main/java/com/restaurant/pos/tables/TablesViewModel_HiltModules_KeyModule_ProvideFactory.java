/*
 * Exposes KeyModule.provide() for TablesViewModel as a stateless Dagger factory. get() boxes the
 * true result into a Boolean, and create() returns a single instance held by a nested class that
 * the JVM initializes on first use.
 */
package com.restaurant.pos.tables;

import dagger.internal.Factory;

public final class TablesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TablesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TablesViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final TablesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TablesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
