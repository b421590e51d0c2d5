/*
 * Creates SalesViewModel objects from a sales repository and a business-day API. get asks both
 * stored providers and passes the results to newInstance, which calls the constructor. create
 * wraps a pair of providers in a new factory.
 */
package com.restaurant.pos.sales;

import com.restaurant.core.data.SalesRepository;
import com.restaurant.core.network.BusinessDayApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SalesViewModel_Factory implements Factory<SalesViewModel> {
  private final Provider<SalesRepository> repositoryProvider;

  private final Provider<BusinessDayApi> businessDayApiProvider;

  public SalesViewModel_Factory(Provider<SalesRepository> repositoryProvider,
      Provider<BusinessDayApi> businessDayApiProvider) {
    this.repositoryProvider = repositoryProvider;
    this.businessDayApiProvider = businessDayApiProvider;
  }

  @Override
  public SalesViewModel get() {
    // Both providers are asked again on each call. The arguments follow the constructor's order:
    // repository first, then the API.
    return newInstance(repositoryProvider.get(), businessDayApiProvider.get());
  }

  public static SalesViewModel_Factory create(Provider<SalesRepository> repositoryProvider,
      Provider<BusinessDayApi> businessDayApiProvider) {
    return new SalesViewModel_Factory(repositoryProvider, businessDayApiProvider);
  }

  public static SalesViewModel newInstance(SalesRepository repository,
      BusinessDayApi businessDayApi) {
    return new SalesViewModel(repository, businessDayApi);
  }
}
