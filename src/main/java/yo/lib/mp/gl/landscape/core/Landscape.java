package yo.lib.mp.gl.landscape.core;

import yo.lib.mp.model.landscape.LandscapeInfo;

/** A landscape shown in a LandscapeView, described by its main info. */
public class Landscape {
    private final LandscapeInfo mainInfo;

    public Landscape(LandscapeInfo mainInfo) {
        this.mainInfo = mainInfo;
    }

    public LandscapeInfo getMainInfo() { return mainInfo; }
}
