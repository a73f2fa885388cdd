package com.example.yobirin

// Default per-item lambda for lazy list items: yields no value for any item.
object NullItemContentType : (Any?) -> Any? {
    /**
     * One shared instance that ignores its argument, so even null items give null.
     */
    override fun invoke(value: Any?): Any? = null
}
