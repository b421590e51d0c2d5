package com.restaurant.pos.waiting;

/**
 * A class containing the string used in {@link dagger.multibindings.LazyClassKey}.
 */
public final class WaitingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal WaitingViewModel's fully qualified name, which keys the map.
   */
  public static String lazyClassKeyName = "com.restaurant.pos.waiting.WaitingViewModel";

  static WaitingViewModel keepFieldType;
}
