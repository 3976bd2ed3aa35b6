package savedstate

/** What owns the saved state registry of a view tree. */
interface RegistryOwner
