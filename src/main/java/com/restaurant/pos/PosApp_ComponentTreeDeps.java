/*
 * Empty class with no fields, methods or state of its own.
 */
package com.restaurant.pos;

public final class PosApp_ComponentTreeDeps {

}
