package rs.lib.mp.spine;

import core.NativeLib;

/**
 * Wraps a native track-entry pointer. Written in Java so that callers may use both property and
 * getter/setter syntax. A zero pointer reads as null: setters then do nothing and getters give
 * zero, false or null.
 */
public class SpineTrackEntry {

    /**
     * This is a native pointer; zero or negative means there is no entry (see isNull).
     */
    private final long cptr;

    public SpineTrackEntry(long cptr) {
        this.cptr = cptr;
    }

    /**
     * The API is looked up on every call, not cached in a field.
     */
    private static NativeLib.Api api() {
        return NativeLib.get().api();
    }

    public boolean isNull() {
        // Negative values count as null too, not only zero.
        return cptr <= 0;
    }

    public float getTimeScale() {
        // cptr goes to the native call as it is, even when isNull() is true.
        return api().trackEntryGetTimeScale(cptr);
    }

    public void setTimeScale(float value) {
        api().trackEntrySetTimeScale(cptr, value);
    }

    public float getMixDuration() {
        return api().trackEntryGetMixDuration(cptr);
    }

    public void setMixDuration(float value) {
        api().trackEntrySetMixDuration(cptr, value);
    }

    public void setAlpha(float value) {
        api().trackEntrySetAlpha(cptr, value);
    }

    /** Seconds played, scaled by the entry's and the state's time scale. */
    public float getTrackTime() {
        return api().trackEntryGetTrackTime(cptr);
    }

    /** Seconds left until the animation's end, 0 once it is complete. */
    public float getTrackRemainingTime() {
        return api().trackEntryGetTrackRemainingTime(cptr);
    }

    public boolean isComplete() {
        return api().trackEntryIsComplete(cptr);
    }

    public String getAnimationName() {
        return api().trackEntryGetAnimationName(cptr);
    }

    public boolean getReverse() {
        return api().trackEntryGetReverse(cptr);
    }

    public void setReverse(boolean value) {
        api().trackEntrySetReverse(cptr, value);
    }

    public SpineAnimationStateListener getListener() {
        return api().trackEntryGetListener(cptr);
    }

    public void setListener(SpineAnimationStateListener listener) {
        api().trackEntrySetListener(cptr, listener);
    }
}
