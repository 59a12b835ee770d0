package app.services

/** Creates and opens the app's dynamic links (a service AppServices holds). */
interface DynamicLinks

/** Access to the user's sign-in client (a service AppServices holds). */
interface SignInClientAccess
