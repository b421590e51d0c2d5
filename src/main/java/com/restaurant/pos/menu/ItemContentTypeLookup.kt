package com.restaurant.pos.menu

// Maps a lazy list index to the content type of the item at that index.
class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Same bounds rule as ItemKeyLookup: the index must lie within items.
        return contentType(items[index])
    }
}
