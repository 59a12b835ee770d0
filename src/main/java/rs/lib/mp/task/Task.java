package rs.lib.mp.task;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;

/**
 * A piece of work that is started once and finishes once: done, with an error, or cancelled.
 * It may report progress on the way and be retried after it finished. A task with children
 * starts them with itself and finishes when all of them have finished, with the first child
 * error if there is one. Subclasses do their work in the do* hooks.
 */
public class Task {
    /** Dispatches a TaskEvent of type {@link TaskEvent#FINISH} when the task finishes. */
    public final Signal<Event> onFinishSignal = new Signal<>();
    /** Dispatches a TaskEvent of type {@link TaskEvent#PROGRESS} on each progress report. */
    public final Signal<TaskEvent> onProgressSignal = new Signal<>();

    private final List<Task> children = new ArrayList<>();
    /**
     * Each child's finish checks again whether all children are done.
     */
    private final EventListener<Event> onChildFinish = e -> checkChildren();
    private Function1<TaskEvent, Unit> onFinishCallbackFun;
    private String name;
    private RsError error;
    private boolean started;
    private boolean finished;
    private boolean cancelled;
    private int units;
    private int totalUnits;

    public void start() {
        if (started) return;
        started = true;
        // doInit runs before the children start, so children it adds start too.
        doInit();
        // This iterates a copy, so children added while starting do not break the loop.
        for (Task child : new ArrayList<>(children)) child.start();
        doStart();
        // This catches children that finished synchronously while starting, in case doStart does
        // not check.
        if (!children.isEmpty()) checkChildren();
    }

    /** Ends the task with success. */
    public void done() {
        if (finished) return;
        finish();
    }

    public void errorFinish(RsError e) {
        if (finished) return;
        error = e;
        finish();
    }

    /** Ends the task and its children without success. */
    public void cancel() {
        if (finished) return;
        // cancelled is set before finish(), so listeners already see isCancelled().
        cancelled = true;
        finish();
        // Children are cancelled after this task has finished, so their finish finds it finished
        // and changes nothing.
        for (Task child : new ArrayList<>(children)) child.cancel();
    }

    /** Runs the task again; {@code manual} tells that the user asked for it. */
    public void retry(boolean manual) {
        // retry does not call doStart or restart children; doRetry does the work. Only the flags
        // reset, and the error stays as it was.
        started = true;
        finished = false;
        cancelled = false;
        doRetry(manual);
    }

    public void progress(int units, int totalUnits) {
        this.units = units;
        this.totalUnits = totalUnits;
        onProgressSignal.dispatch(new TaskEvent(TaskEvent.PROGRESS, this));
    }

    public void add(Task child) {
        children.add(child);
        child.onFinishSignal.add(onChildFinish);
    }

    private void checkChildren() {
        // Before start or after finish, a child's finish changes nothing.
        if (!started || finished) return;
        RsError childError = null;
        for (Task child : children) {
            if (!child.finished) return;
            // The first errored child in list order wins, not the first child to finish.
            if (childError == null) childError = child.error;
        }
        if (childError != null) errorFinish(childError);
        else done();
    }

    private void finish() {
        // finished is set first, so a done() or cancel() called from a listener returns early.
        finished = true;
        TaskEvent e = new TaskEvent(TaskEvent.FINISH, this);
        doFinish(e);
        // The order is doFinish, then the callback, then the signal listeners.
        if (onFinishCallbackFun != null) onFinishCallbackFun.invoke(e);
        onFinishSignal.dispatch(e);
    }

    /** Called first on start; children added here start with the task. */
    protected void doInit() {
    }

    /** A plain task's work is its children: it is done when they are, at once when it has none. */
    protected void doStart() {
        checkChildren();
    }

    protected void doFinish(TaskEvent e) {
    }

    protected void doRetry(boolean manual) {
    }

    public List<Task> getChildren() {
        return children;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Finished, not cancelled and without an error. */
    public boolean isSuccess() {
        return finished && !cancelled && error == null;
    }

    public RsError getError() {
        return error;
    }

    public void setError(RsError error) {
        this.error = error;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUnits() {
        return units;
    }

    public int getTotalUnits() {
        return totalUnits;
    }

    /** Called once with the finish event, before the onFinishSignal listeners. */
    public Function1<TaskEvent, Unit> getOnFinishCallbackFun() {
        return onFinishCallbackFun;
    }

    public void setOnFinishCallbackFun(Function1<TaskEvent, Unit> onFinishCallbackFun) {
        this.onFinishCallbackFun = onFinishCallbackFun;
    }
}
