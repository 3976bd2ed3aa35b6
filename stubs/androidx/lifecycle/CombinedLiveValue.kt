// Stand-in for the lifecycle library's combined live value, written from AppUtils' calls.
package androidx.lifecycle

import live.LiveValue

/** The list of its sources' values, set again on each change once at least minSet sources hold a value. */
class CombinedLiveValue(private val sources: Array<out LiveValue>, private val minSet: Int) : LiveValue() {
    init {
        for (source in sources) {
            source.observe { update() }
        }
        update()
    }

    private fun update() {
        if (sources.count { it.hasValue } >= minSet) {
            value = sources.map { it.value }
        }
    }
}
