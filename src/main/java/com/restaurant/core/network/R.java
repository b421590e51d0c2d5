package com.restaurant.core.network;

public final class R {
  private R() {}
}
