package landscapes

/** Keeps the landscapes the user added (a service AppServices holds). */
interface LandscapeStorage
