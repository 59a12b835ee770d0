package rs.lib.mp.pixi

/** The name some code gives a Container. */
typealias DisplayObjectContainer = Container
