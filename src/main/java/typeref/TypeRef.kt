package typeref

/** A reference to a type. */
interface TypeRef
