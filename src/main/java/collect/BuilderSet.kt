package collect

/** A set being built; once its backing is read-only, every change throws. */
class BuilderSet : AbstractMutableSet<Any?>() {

    class Backing {
        @JvmField
        var readOnly = false
        @JvmField
        val elements = LinkedHashSet<Any?>()

        fun checkMutable() {
            if (readOnly) {
                throw UnsupportedOperationException()
            }
        }
    }

    @JvmField
    val backing = Backing()

    override val size: Int
        get() = backing.elements.size

    override fun add(element: Any?): Boolean {
        backing.checkMutable()
        return backing.elements.add(element)
    }

    // remove, removeAll and clear all go through the iterator's remove.
    override fun iterator(): MutableIterator<Any?> = object : MutableIterator<Any?> {
        private val iterator = backing.elements.iterator()

        override fun hasNext() = iterator.hasNext()

        override fun next() = iterator.next()

        override fun remove() {
            backing.checkMutable()
            iterator.remove()
        }
    }
}
