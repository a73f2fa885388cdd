/*
 * Turns an item-based content-type function into an index-based one over a fixed list.
 */
package com.example.yobirin

class IndexedItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Looks up the item by position, then applies contentType; index must be in range.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
