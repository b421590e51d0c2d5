/*
 * Declares the single call through which a component injects the PosApp application.
 */
package com.restaurant.pos;

public interface PosApp_GeneratedInjector {
  void injectPosApp(PosApp posApp);
}
