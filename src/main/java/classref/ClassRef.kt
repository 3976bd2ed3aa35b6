package classref

import typeref.TypeRef

/** A TypeRef standing for a Java class. */
class ClassRef(private val jClass: Class<*>) : TypeRef {
    fun getJClass(): Class<*> = jClass
}
