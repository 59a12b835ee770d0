package rs.lib.mp.pixi;

/**
 * One pointer's motion in stage px. Actions follow the platform's numbers: 0 down, 1 up, 2 move,
 * 3 cancel. The stage marks an up as a tap; a listener sets consumed to keep it from the stage.
 */
public class RsMotionEvent {
    /**
     * These match the platform's action codes, so raw actions can be passed straight in.
     */
    public static final int DOWN = 0, UP = 1, MOVE = 2, CANCEL = 3;

    private final int action, pointerId;
    private final float x, y;
    private final boolean primaryPointer;
    private final long time;
    /**
     * Package-private, so only pixi code such as the stage can mark a tap; listeners read it
     * through isTap.
     */
    boolean tap;
    /**
     * Public and mutable, so any listener may claim the event.
     */
    public boolean consumed;

    public RsMotionEvent(int action, float x, float y, int pointerId, boolean primaryPointer, long time) {
        this.action = action;
        this.x = x;
        this.y = y;
        this.pointerId = pointerId;
        this.primaryPointer = primaryPointer;
        this.time = time;
    }

    public int getAction() { return action; }
    public boolean isDown() { return action == DOWN; }
    public boolean isUp() { return action == UP; }
    public boolean isMove() { return action == MOVE; }
    /**
     * A cancel is not an up, so RsButton's up check ignores it.
     */
    public boolean isCancelled() { return action == CANCEL; }
    public boolean isTap() { return tap; }
    public float getX() { return x; }
    public float getY() { return y; }
    public int getPointerId() { return pointerId; }
    public boolean isPrimaryPointer() { return primaryPointer; }
    public long getTime() { return time; }
}
