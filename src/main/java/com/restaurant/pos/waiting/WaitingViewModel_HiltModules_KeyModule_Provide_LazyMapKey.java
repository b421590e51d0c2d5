package com.restaurant.pos.waiting;

/**
 * A class containing the string used in {@link dagger.multibindings.LazyClassKey}.
 */
public final class WaitingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Same string as the BindsModule key. Both must name WaitingViewModel's fully qualified class.
   */
  public static String lazyClassKeyName = "com.restaurant.pos.waiting.WaitingViewModel";

  static WaitingViewModel keepFieldType;
}
