package rs.lib.mp.pixi;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * Part of the renderer stand-in: the frame clock. Each frame sets deltaMs (ms since the last frame) and
 * time (ms), then fires onTick unless paused.
 */
public class Ticker {
    public final Signal<Event> onTick = new Signal<>();
    public float deltaMs;
    public long time;
    private boolean paused;
    private final Event tickEvent = new Event("tick");

    public boolean isPaused() { return paused; }

    public void setPaused(boolean value) { paused = value; }

    void tick(long nowMs) {
        deltaMs = time == 0 ? 0f : nowMs - time;
        time = nowMs;
        if (!paused) onTick.dispatch(tickEvent);
    }
}
