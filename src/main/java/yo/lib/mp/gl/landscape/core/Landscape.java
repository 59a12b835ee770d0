package yo.lib.mp.gl.landscape.core;

import i6.Waypoints;
import landscapecontext.LandscapeContext;
import rs.lib.mp.pixi.MpPixiRenderer;
import rs.lib.mp.pixi.Stage;
import util.ThreadController;
import util.ThreadControllerKt;
import yo.lib.mp.model.landscape.LandscapeInfo;

/**
 * A landscape shown in a LandscapeView, described by its main info. With a context it runs on the
 * context's renderer: attach() shows it in a view and attaches its main part; its route points
 * (waypoints, which also find routes) serve the actors on it.
 */
public class Landscape {
    private final LandscapeInfo mainInfo;
    private LandscapeContext context;
    private LandscapeView view;
    private LandscapePart mainPart;
    private Waypoints waypoints;

    public Landscape(LandscapeInfo mainInfo) {
        this.mainInfo = mainInfo;
    }

    public Landscape(LandscapeInfo mainInfo, LandscapeContext context) {
        // A landscape made without a context has none, and getRenderer() then throws.
        this(mainInfo);
        this.context = context;
    }

    public LandscapeInfo getMainInfo() { return mainInfo; }

    public LandscapeContext getContext() { return context; }

    public MpPixiRenderer getRenderer() { return context.renderer; }

    /** The landscape runs on the main thread. */
    public ThreadController getThreadController() { return ThreadControllerKt.getMainThreadController(); }

    public LandscapeView getView() { return view; }

    /**
     * This needs attach() first; before that, view is null.
     */
    public Stage requireStage() { return view.requireStage(); }

    public Waypoints getWaypoints() { return waypoints; }

    public void setWaypoints(Waypoints value) { waypoints = value; }

    protected void setMainPart(LandscapePart value) { mainPart = value; }

    public void attach(LandscapeView view) {
        this.view = view;
        // The view is set before the part attaches, so the part can reach it through the
        // landscape.
        view.setLandscape(this);
        // With no main part, attach only links the view.
        if (mainPart != null) mainPart.attach(this);
    }

    public void detach() {
        // view stays set after detach.
        if (mainPart != null) mainPart.detach();
    }
}
