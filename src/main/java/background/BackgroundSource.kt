package background

/** A source of the header's background. */
interface BackgroundSource
