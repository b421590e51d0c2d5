package com.restaurant.core.ui;

public final class R {
  private R() {}
}
