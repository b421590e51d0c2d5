/*
 * Builds TablesViewModel objects for Dagger from a table repository and a socket manager; the
 * factory stores both providers and only resolves them when get() is called.
 */
package com.restaurant.pos.tables;

import com.restaurant.core.data.TableRepository;
import com.restaurant.core.network.SocketManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TablesViewModel_Factory implements Factory<TablesViewModel> {
  private final Provider<TableRepository> repositoryProvider;

  private final Provider<SocketManager> socketManagerProvider;

  public TablesViewModel_Factory(Provider<TableRepository> repositoryProvider,
      Provider<SocketManager> socketManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.socketManagerProvider = socketManagerProvider;
  }

  @Override
  public TablesViewModel get() {
    // Both providers are asked again on every call, repository first, and a new TablesViewModel is
    // returned each time.
    return newInstance(repositoryProvider.get(), socketManagerProvider.get());
  }

  public static TablesViewModel_Factory create(Provider<TableRepository> repositoryProvider,
      Provider<SocketManager> socketManagerProvider) {
    return new TablesViewModel_Factory(repositoryProvider, socketManagerProvider);
  }

  /**
   * Used directly when the two dependencies are already at hand.
   */
  public static TablesViewModel newInstance(TableRepository repository,
      SocketManager socketManager) {
    return new TablesViewModel(repository, socketManager);
  }
}
