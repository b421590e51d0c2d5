/*
 * Builds AccountAuthViewModel instances for Dagger. get pulls an AuthRepository and a
 * SessionManager from the two stored providers and passes them to newInstance, which calls the
 * constructor. create is the static way to wire the factory, and newInstance lets callers that
 * already hold both dependencies skip the providers.
 */
package com.restaurant.pos.account;

import com.restaurant.core.data.AuthRepository;
import com.restaurant.core.data.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountAuthViewModel_Factory implements Factory<AccountAuthViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SessionManager> sessionProvider;

  public AccountAuthViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<SessionManager> sessionProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public AccountAuthViewModel get() {
    // Both providers are read on every call, so each view model receives whatever the bindings
    // return at that moment.
    return newInstance(authRepositoryProvider.get(), sessionProvider.get());
  }

  public static AccountAuthViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider, Provider<SessionManager> sessionProvider) {
    return new AccountAuthViewModel_Factory(authRepositoryProvider, sessionProvider);
  }

  public static AccountAuthViewModel newInstance(AuthRepository authRepository,
      SessionManager session) {
    return new AccountAuthViewModel(authRepository, session);
  }
}
