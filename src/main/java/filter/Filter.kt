/*
 * A single test that accepts or rejects one element at a time.
 */
package filter

fun interface Filter {
    fun apply(element: Any?): Boolean
}
