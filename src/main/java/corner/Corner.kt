package corner

/** The base of a shape's corner kinds. */
abstract class Corner
