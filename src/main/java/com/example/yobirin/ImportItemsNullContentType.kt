/*
 * Supplies a content-type function that maps every list item to null.
 */
package com.example.yobirin

/**
 * Ignores its argument and always returns null, whatever item is passed.
 */
object ImportItemsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
