package yo.lib.mp.model.ui

/** What the landscape organizer answers to a request. */
class LandscapeOrganizerResult
