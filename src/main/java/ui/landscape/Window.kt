package ui.landscape

/** The landscape window as the panel names it. */
typealias Window = LandscapeModel

/** An item of the landscape panel. */
class PanelItem
