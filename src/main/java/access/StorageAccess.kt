package access

/** Grants the app access to the user's storage (held by StorageSupport). */
interface StorageAccess
