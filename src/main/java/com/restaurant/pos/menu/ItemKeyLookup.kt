package com.restaurant.pos.menu

// Maps a lazy list index to the key of the item at that index.
class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The index must lie within items, or List access throws IndexOutOfBoundsException.
        return key(items[index])
    }
}
