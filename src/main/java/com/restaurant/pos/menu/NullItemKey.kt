package com.restaurant.pos.menu

// Default item key for lazy lists: no key.
object NullItemKey : (Any?) -> Nothing? {
    /**
     * A null key makes the lazy list key items by position instead.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
