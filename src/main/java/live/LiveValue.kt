/*
 * Holds one value and, each time it is set, calls every registered observer in the order they were
 * added.
 */
package live

/** An observable value: setting it tells each observer. */
open class LiveValue {
    private val observers = ArrayList<(Any?) -> Unit>()
    /**
     * Stays false until the first set, even if that set stores null.
     */
    var hasValue = false
        private set
    var value: Any? = null
        set(value) {
            field = value
            hasValue = true
            for (observer in observers) {
                observer(value)
            }
        }

    /**
     * The observer hears only later sets; a value already held is not replayed to it.
     */
    fun observe(observer: (Any?) -> Unit) {
        observers.add(observer)
    }
}
