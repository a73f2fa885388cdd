/*
 * Maps a list index to the key computed for the event there.
 */
package com.example.yobirin

class ImportItemsKey(private val key: (Any) -> Any, private val items: List<CalendarEvent>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
