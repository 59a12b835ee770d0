package shared

/** Shares the app's content with other apps (a service AppServices holds). */
interface SharedHelper
