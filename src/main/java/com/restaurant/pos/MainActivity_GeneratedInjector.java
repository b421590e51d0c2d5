/*
 * Declares the single call through which a component injects a MainActivity.
 */
package com.restaurant.pos;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
