/*
 * An unchecked exception that carries only a message, which may be null.
 */
package validate

class ValidationError(message: String?) : RuntimeException(message)
