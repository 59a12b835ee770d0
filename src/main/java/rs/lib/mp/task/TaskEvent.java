package rs.lib.mp.task;

import rs.lib.mp.event.Event;

/** An event about a task: its progress or its finish. */
public class TaskEvent extends Event {
    /**
     * These are the only event types that Task dispatches.
     */
    public static final String FINISH = "finish";
    public static final String PROGRESS = "progress";

    public final Task task;

    public TaskEvent(String type, Task task) {
        super(type);
        this.task = task;
    }
}
