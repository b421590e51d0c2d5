/*
 * Builds OptionGroupViewModel objects for dependency injection: the factory keeps a provider for
 * the repository, and each get call pulls a repository from it and passes it to newInstance, which
 * calls the constructor.
 */
package com.restaurant.pos.options;

import com.restaurant.core.data.OptionGroupRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OptionGroupViewModel_Factory implements Factory<OptionGroupViewModel> {
  private final Provider<OptionGroupRepository> repositoryProvider;

  public OptionGroupViewModel_Factory(Provider<OptionGroupRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public OptionGroupViewModel get() {
    // The provider is asked on every call, so whether the repository is shared depends on the
    // provider, not on this factory.
    return newInstance(repositoryProvider.get());
  }

  public static OptionGroupViewModel_Factory create(
      Provider<OptionGroupRepository> repositoryProvider) {
    return new OptionGroupViewModel_Factory(repositoryProvider);
  }

  public static OptionGroupViewModel newInstance(OptionGroupRepository repository) {
    return new OptionGroupViewModel(repository);
  }
}
