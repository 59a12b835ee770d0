package rs.lib.mp.pixi;

/** Part of the renderer stand-in: turns the scene's animation on and off by pausing the ticker. */
public class AnimationController {
    private final Ticker ticker;

    AnimationController(Ticker ticker) { this.ticker = ticker; }

    public boolean isEnabled() { return !ticker.isPaused(); }

    public void setEnabled(boolean value) { ticker.setPaused(!value); }
}
