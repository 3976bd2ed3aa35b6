package padding

/** A view's relative padding. */
class PaddingState(
    @JvmField val start: Int,
    @JvmField val top: Int,
    @JvmField val end: Int,
    @JvmField val bottom: Int
)
