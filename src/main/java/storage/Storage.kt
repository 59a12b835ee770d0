package storage

/** The app's primary storage (held by StorageSupport). */
interface PrimaryStorage

/** The app's secondary storage (held by StorageSupport). */
interface SecondaryStorage

/** The primary storage the app starts with. */
class DefaultPrimaryStorage : PrimaryStorage

/** The secondary storage the app starts with. */
class DefaultSecondaryStorage : SecondaryStorage
