package shape

/** The kind of a shape's edge; 0 is the default, straight edge. */
class EdgeShape(@JvmField val kind: Int)
