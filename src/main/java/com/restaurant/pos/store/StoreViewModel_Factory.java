/*
 * Creates StoreViewModel objects for Dagger from ten dependencies: data repositories, a cache, the
 * session, network access and sync. The constructor only stores providers, and nothing is resolved
 * until get(). get() asks each provider for a value in a fixed order and hands all ten to
 * newInstance, the single place the StoreViewModel constructor is called. create() is the static
 * entry point a component uses to build the factory from providers.
 */
package com.restaurant.pos.store;

import com.restaurant.core.data.AuthRepository;
import com.restaurant.core.data.CategoryRepository;
import com.restaurant.core.data.MenuRepository;
import com.restaurant.core.data.OrderRepository;
import com.restaurant.core.data.SessionManager;
import com.restaurant.core.data.TableRepository;
import com.restaurant.core.data.local.CacheStore;
import com.restaurant.core.data.sync.SyncManager;
import com.restaurant.core.network.BusinessDayApi;
import com.restaurant.core.network.SocketManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StoreViewModel_Factory implements Factory<StoreViewModel> {
  /**
   * Each provider field is read only in get() and stays final, so one built factory can be reused
   * for many requests.
   */
  private final Provider<BusinessDayApi> businessDayApiProvider;

  private final Provider<TableRepository> tableRepositoryProvider;

  private final Provider<OrderRepository> orderRepositoryProvider;

  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<MenuRepository> menuRepositoryProvider;

  private final Provider<CacheStore> cacheProvider;

  private final Provider<SessionManager> sessionProvider;

  private final Provider<SocketManager> socketManagerProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SyncManager> syncManagerProvider;

  /**
   * Only stores the providers, so no dependency is resolved before a view model is actually
   * requested.
   */
  public StoreViewModel_Factory(Provider<BusinessDayApi> businessDayApiProvider,
      Provider<TableRepository> tableRepositoryProvider,
      Provider<OrderRepository> orderRepositoryProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<MenuRepository> menuRepositoryProvider, Provider<CacheStore> cacheProvider,
      Provider<SessionManager> sessionProvider, Provider<SocketManager> socketManagerProvider,
      Provider<AuthRepository> authRepositoryProvider, Provider<SyncManager> syncManagerProvider) {
    this.businessDayApiProvider = businessDayApiProvider;
    this.tableRepositoryProvider = tableRepositoryProvider;
    this.orderRepositoryProvider = orderRepositoryProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.menuRepositoryProvider = menuRepositoryProvider;
    this.cacheProvider = cacheProvider;
    this.sessionProvider = sessionProvider;
    this.socketManagerProvider = socketManagerProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  @Override
  public StoreViewModel get() {
    // Each call resolves all ten providers again and builds a new StoreViewModel, so a provider
    // that throws stops construction before the constructor runs. The arguments follow
    // newInstance's parameter order, and because every type differs, a swap fails to compile
    // rather than mixing dependencies.
    return newInstance(businessDayApiProvider.get(), tableRepositoryProvider.get(), orderRepositoryProvider.get(), categoryRepositoryProvider.get(), menuRepositoryProvider.get(), cacheProvider.get(), sessionProvider.get(), socketManagerProvider.get(), authRepositoryProvider.get(), syncManagerProvider.get());
  }

  public static StoreViewModel_Factory create(
      Provider<BusinessDayApi> businessDayApiProvider,
      Provider<TableRepository> tableRepositoryProvider,
      Provider<OrderRepository> orderRepositoryProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<MenuRepository> menuRepositoryProvider, Provider<CacheStore> cacheProvider,
      Provider<SessionManager> sessionProvider, Provider<SocketManager> socketManagerProvider,
      Provider<AuthRepository> authRepositoryProvider, Provider<SyncManager> syncManagerProvider) {
    // Static counterpart to the constructor, taking the same ten providers in the same order.
    return new StoreViewModel_Factory(businessDayApiProvider, tableRepositoryProvider, orderRepositoryProvider, categoryRepositoryProvider, menuRepositoryProvider, cacheProvider, sessionProvider, socketManagerProvider, authRepositoryProvider, syncManagerProvider);
  }

  /**
   * Takes already resolved dependencies, so callers holding instances rather than providers can
   * build a StoreViewModel with the same argument order as its constructor.
   */
  public static StoreViewModel newInstance(BusinessDayApi businessDayApi,
      TableRepository tableRepository, OrderRepository orderRepository,
      CategoryRepository categoryRepository, MenuRepository menuRepository, CacheStore cache,
      SessionManager session, SocketManager socketManager, AuthRepository authRepository,
      SyncManager syncManager) {
    return new StoreViewModel(businessDayApi, tableRepository, orderRepository, categoryRepository, menuRepository, cache, session, socketManager, authRepository, syncManager);
  }
}
