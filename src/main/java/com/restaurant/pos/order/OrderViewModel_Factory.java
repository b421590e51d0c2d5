/*
 * Creates OrderViewModel objects from seven dependencies: a saved-state handle, the category,
 * menu, order and table repositories, the session manager and the socket manager. The constructor
 * stores one provider per dependency. get asks each provider in a fixed order and passes the
 * results to newInstance, which calls the view model's constructor. create is the static way to
 * wrap a set of providers in a new factory, and newInstance can be called directly when the
 * dependencies are already at hand.
 */
package com.restaurant.pos.order;

import androidx.lifecycle.SavedStateHandle;

import com.restaurant.core.data.CategoryRepository;
import com.restaurant.core.data.MenuRepository;
import com.restaurant.core.data.OrderRepository;
import com.restaurant.core.data.SessionManager;
import com.restaurant.core.data.TableRepository;
import com.restaurant.core.network.SocketManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrderViewModel_Factory implements Factory<OrderViewModel> {
  /**
   * The provider fields are read only in get, so building the factory does not create any
   * dependency; each get call asks every provider again.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<MenuRepository> menuRepositoryProvider;

  private final Provider<OrderRepository> orderRepositoryProvider;

  private final Provider<TableRepository> tableRepositoryProvider;

  private final Provider<SessionManager> sessionProvider;

  private final Provider<SocketManager> socketManagerProvider;

  public OrderViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<MenuRepository> menuRepositoryProvider,
      Provider<OrderRepository> orderRepositoryProvider,
      Provider<TableRepository> tableRepositoryProvider, Provider<SessionManager> sessionProvider,
      Provider<SocketManager> socketManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.menuRepositoryProvider = menuRepositoryProvider;
    this.orderRepositoryProvider = orderRepositoryProvider;
    this.tableRepositoryProvider = tableRepositoryProvider;
    this.sessionProvider = sessionProvider;
    this.socketManagerProvider = socketManagerProvider;
  }

  @Override
  public OrderViewModel get() {
    // The arguments must keep the order of newInstance and the OrderViewModel constructor; all
    // seven types differ, so a swapped pair would not compile.
    return newInstance(savedStateHandleProvider.get(), categoryRepositoryProvider.get(), menuRepositoryProvider.get(), orderRepositoryProvider.get(), tableRepositoryProvider.get(), sessionProvider.get(), socketManagerProvider.get());
  }

  /**
   * Returns a new factory on every call; unlike the key-flag factories, nothing is shared between
   * calls.
   */
  public static OrderViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<MenuRepository> menuRepositoryProvider,
      Provider<OrderRepository> orderRepositoryProvider,
      Provider<TableRepository> tableRepositoryProvider, Provider<SessionManager> sessionProvider,
      Provider<SocketManager> socketManagerProvider) {
    return new OrderViewModel_Factory(savedStateHandleProvider, categoryRepositoryProvider, menuRepositoryProvider, orderRepositoryProvider, tableRepositoryProvider, sessionProvider, socketManagerProvider);
  }

  /**
   * Lets a caller pass ready instances with no providers. get goes through this method too, so
   * both paths build the view model the same way.
   */
  public static OrderViewModel newInstance(SavedStateHandle savedStateHandle,
      CategoryRepository categoryRepository, MenuRepository menuRepository,
      OrderRepository orderRepository, TableRepository tableRepository, SessionManager session,
      SocketManager socketManager) {
    return new OrderViewModel(savedStateHandle, categoryRepository, menuRepository, orderRepository, tableRepository, session, socketManager);
  }
}
