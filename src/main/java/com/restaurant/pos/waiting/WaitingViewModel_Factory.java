/*
 * Builds WaitingViewModel objects for Dagger: get() asks both stored providers for a WaitingApi
 * and a SocketManager on every call and hands them to newInstance, which runs the constructor.
 */
package com.restaurant.pos.waiting;

import com.restaurant.core.network.SocketManager;
import com.restaurant.core.network.WaitingApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WaitingViewModel_Factory implements Factory<WaitingViewModel> {
  private final Provider<WaitingApi> apiProvider;

  private final Provider<SocketManager> socketManagerProvider;

  public WaitingViewModel_Factory(Provider<WaitingApi> apiProvider,
      Provider<SocketManager> socketManagerProvider) {
    this.apiProvider = apiProvider;
    this.socketManagerProvider = socketManagerProvider;
  }

  @Override
  public WaitingViewModel get() {
    // Providers are read on each call, not once at construction, so each new view model gets
    // whatever the providers supply at that moment; argument order must match the WaitingViewModel
    // constructor.
    return newInstance(apiProvider.get(), socketManagerProvider.get());
  }

  public static WaitingViewModel_Factory create(Provider<WaitingApi> apiProvider,
      Provider<SocketManager> socketManagerProvider) {
    return new WaitingViewModel_Factory(apiProvider, socketManagerProvider);
  }

  /**
   * Lets a caller that already holds both dependencies build the view model without going through
   * providers.
   */
  public static WaitingViewModel newInstance(WaitingApi api, SocketManager socketManager) {
    return new WaitingViewModel(api, socketManager);
  }
}
