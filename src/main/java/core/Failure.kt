package core

/** The failed outcome of a result, holding what was thrown. */
class Failure(@JvmField val exception: Throwable)
