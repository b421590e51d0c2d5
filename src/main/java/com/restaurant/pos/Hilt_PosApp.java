/*
 * Builds the application's root dependency component and injects PosApp with it. The supplier
 * below passes this application to the context module. onCreate injects before it calls the
 * superclass.
 */
package com.restaurant.pos;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of PosApp: builds SingletonC, the root of the component tree, from the application
 * context on first use, and injects PosApp before its onCreate runs.
 */
public abstract class Hilt_PosApp extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  /**
   * Passing Hilt_PosApp.this here makes this instance the component's application context.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerPosApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_PosApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injecting before super.onCreate means fields are already set when a subclass's onCreate
    // continues after its super call.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    // Guards against injecting twice if this method is called again.
    if (!injected) {
      injected = true;
      ((PosApp_GeneratedInjector) generatedComponent()).injectPosApp(UnsafeCasts.<PosApp>unsafeCast(this));
    }
  }
}
