package ui.landscape

/** An item of the landscape panel. */
class PanelItem
