/*
 * Fills a MainActivity's session field for Dagger: injectMembers asks the stored provider for a
 * SessionManager on each call and passes it to the static injectSession, which other code can also
 * call directly.
 */
package com.restaurant.pos;

import com.restaurant.core.data.SessionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SessionManager> sessionProvider;

  public MainActivity_MembersInjector(Provider<SessionManager> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<SessionManager> sessionProvider) {
    return new MainActivity_MembersInjector(sessionProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectSession(instance, sessionProvider.get());
  }

  public static void injectSession(MainActivity instance, SessionManager session) {
    // This direct field write only compiles if session is not private in MainActivity.
    instance.session = session;
  }
}
