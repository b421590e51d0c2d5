/*
 * Builds GateViewModel instances for dependency injection. The constructor stores six providers.
 * Each get call pulls one value from every provider, in declaration order, and hands them to
 * newInstance, which calls the GateViewModel constructor. create is a static equivalent of the
 * constructor, and newInstance lets a caller that already holds the six dependencies build a view
 * model without providers.
 */
package com.restaurant.pos.gate;

import com.restaurant.core.data.AuthRepository;
import com.restaurant.core.data.SessionManager;
import com.restaurant.core.data.local.CacheStore;
import com.restaurant.core.data.sync.SyncManager;
import com.restaurant.core.network.BusinessDayApi;
import com.restaurant.core.network.SocketManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GateViewModel_Factory implements Factory<GateViewModel> {
  /**
   * Providers are stored instead of their values, so each dependency is resolved only when get
   * runs, not when this factory is built.
   */
  private final Provider<BusinessDayApi> apiProvider;

  private final Provider<CacheStore> cacheProvider;

  private final Provider<SessionManager> sessionProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SocketManager> socketManagerProvider;

  private final Provider<SyncManager> syncManagerProvider;

  public GateViewModel_Factory(Provider<BusinessDayApi> apiProvider,
      Provider<CacheStore> cacheProvider, Provider<SessionManager> sessionProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SocketManager> socketManagerProvider, Provider<SyncManager> syncManagerProvider) {
    this.apiProvider = apiProvider;
    this.cacheProvider = cacheProvider;
    this.sessionProvider = sessionProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.socketManagerProvider = socketManagerProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  @Override
  public GateViewModel get() {
    // Calls each provider once per get, so a provider that yields fresh objects gives every view
    // model its own copy. The argument order must match newInstance.
    return newInstance(apiProvider.get(), cacheProvider.get(), sessionProvider.get(), authRepositoryProvider.get(), socketManagerProvider.get(), syncManagerProvider.get());
  }

  public static GateViewModel_Factory create(Provider<BusinessDayApi> apiProvider,
      Provider<CacheStore> cacheProvider, Provider<SessionManager> sessionProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SocketManager> socketManagerProvider, Provider<SyncManager> syncManagerProvider) {
    return new GateViewModel_Factory(apiProvider, cacheProvider, sessionProvider, authRepositoryProvider, socketManagerProvider, syncManagerProvider);
  }

  /**
   * Does no null checks: whatever the caller passes goes straight to the GateViewModel
   * constructor.
   */
  public static GateViewModel newInstance(BusinessDayApi api, CacheStore cache,
      SessionManager session, AuthRepository authRepo, SocketManager socketManager,
      SyncManager syncManager) {
    return new GateViewModel(api, cache, session, authRepo, socketManager, syncManager);
  }
}
