/*
 * Builds MenuManageViewModel instances from three repository providers. The providers are stored
 * at construction and resolved only inside get. get takes one category, one menu and one option
 * group repository and passes them through newInstance to the view model constructor. create
 * mirrors the constructor as a static call, and newInstance serves callers that already hold the
 * repositories.
 */
package com.restaurant.pos.menu;

import com.restaurant.core.data.CategoryRepository;
import com.restaurant.core.data.MenuRepository;
import com.restaurant.core.data.OptionGroupRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MenuManageViewModel_Factory implements Factory<MenuManageViewModel> {
  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<MenuRepository> menuRepositoryProvider;

  private final Provider<OptionGroupRepository> optionGroupRepositoryProvider;

  public MenuManageViewModel_Factory(Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<MenuRepository> menuRepositoryProvider,
      Provider<OptionGroupRepository> optionGroupRepositoryProvider) {
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.menuRepositoryProvider = menuRepositoryProvider;
    this.optionGroupRepositoryProvider = optionGroupRepositoryProvider;
  }

  @Override
  public MenuManageViewModel get() {
    // Resolves the three providers once per call and in field order; the arguments must line up
    // with the parameter order of newInstance.
    return newInstance(categoryRepositoryProvider.get(), menuRepositoryProvider.get(), optionGroupRepositoryProvider.get());
  }

  public static MenuManageViewModel_Factory create(
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<MenuRepository> menuRepositoryProvider,
      Provider<OptionGroupRepository> optionGroupRepositoryProvider) {
    return new MenuManageViewModel_Factory(categoryRepositoryProvider, menuRepositoryProvider, optionGroupRepositoryProvider);
  }

  public static MenuManageViewModel newInstance(CategoryRepository categoryRepo,
      MenuRepository menuRepo, OptionGroupRepository optionGroupRepo) {
    return new MenuManageViewModel(categoryRepo, menuRepo, optionGroupRepo);
  }
}
