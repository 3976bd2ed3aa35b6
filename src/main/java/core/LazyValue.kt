package core

/** A value read on demand. */
interface LazyValue {
    val value: Any?
}
