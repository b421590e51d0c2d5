package com.restaurant.pos;

public final class R {
  private R() {}
}
