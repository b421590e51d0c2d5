/*
 * Builds LoginViewModel instances from two providers. get pulls an AuthRepository and a
 * SessionManager, in that order, and passes them to newInstance, which calls the constructor.
 * create is a static form of the constructor.
 */
package com.restaurant.pos.login;

import com.restaurant.core.data.AuthRepository;
import com.restaurant.core.data.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SessionManager> sessionProvider;

  public LoginViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<SessionManager> sessionProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public LoginViewModel get() {
    // Each call resolves both providers again, so every view model gets whatever the providers
    // return at that moment.
    return newInstance(authRepositoryProvider.get(), sessionProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<SessionManager> sessionProvider) {
    return new LoginViewModel_Factory(authRepositoryProvider, sessionProvider);
  }

  public static LoginViewModel newInstance(AuthRepository authRepository,
      SessionManager session) {
    return new LoginViewModel(authRepository, session);
  }
}
