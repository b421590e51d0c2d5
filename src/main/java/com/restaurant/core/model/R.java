package com.restaurant.core.model;

public final class R {
  private R() {}
}
