/*
 * Builds SettingsViewModel instances for Dagger: the factory holds a provider for the session
 * manager and, on each get(), asks it for a SessionManager and passes that to newInstance, which
 * calls the constructor.
 */
package com.restaurant.pos.store;

import com.restaurant.core.data.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<SessionManager> sessionProvider;

  public SettingsViewModel_Factory(Provider<SessionManager> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  @Override
  public SettingsViewModel get() {
    return newInstance(sessionProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<SessionManager> sessionProvider) {
    return new SettingsViewModel_Factory(sessionProvider);
  }

  public static SettingsViewModel newInstance(SessionManager session) {
    return new SettingsViewModel(session);
  }
}
