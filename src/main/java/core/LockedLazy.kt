package core

/** Runs its initializer once, under a lock, on the first read, and keeps the result. */
class LockedLazy(initializer: () -> Any?) : LazyValue {
    private val lazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED, initializer)

    override val value: Any?
        get() = lazy.value
}
