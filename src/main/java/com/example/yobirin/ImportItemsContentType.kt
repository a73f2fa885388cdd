/*
 * Maps a list index to the content type of the event there.
 */
package com.example.yobirin

class ImportItemsContentType(private val contentType: (Any) -> Any?, private val items: List<CalendarEvent>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
