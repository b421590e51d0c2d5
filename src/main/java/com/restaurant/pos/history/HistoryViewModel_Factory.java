/*
 * Supplies HistoryViewModel to the dependency graph. get() asks the provider for an
 * OrderRepository on every call and passes it to newInstance, so each get() builds a new view
 * model. create() wraps a provider, and newInstance builds a view model directly from a
 * repository.
 */
package com.restaurant.pos.history;

import com.restaurant.core.data.OrderRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HistoryViewModel_Factory implements Factory<HistoryViewModel> {
  private final Provider<OrderRepository> repositoryProvider;

  public HistoryViewModel_Factory(Provider<OrderRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public HistoryViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static HistoryViewModel_Factory create(Provider<OrderRepository> repositoryProvider) {
    return new HistoryViewModel_Factory(repositoryProvider);
  }

  public static HistoryViewModel newInstance(OrderRepository repository) {
    return new HistoryViewModel(repository);
  }
}
