/*
 * Wraps a daemon java.util.Timer to run a Runnable once after a delay, or repeatedly at a fixed
 * rate. schedule_task runs the Runnable inline when delay and period are both zero. Otherwise it
 * builds a task through the overridable createNewTask, records it in currentTask and hands it to
 * the Timer. A task runs the Runnable only while it is currentTask or currentTask is null, so
 * replacing currentTask makes older tasks do nothing. cancel_timer ends the Timer itself.
 */
package Weldedex.Common.Misc;

public class clTaskTimer {

    /**
     * true makes the Timer thread a daemon, so a pending task does not keep the JVM alive.
     */
    private java.util.Timer timer = new java.util.Timer(true);
    private long delay = 0;
    private long period = 0;
    protected Runnable runnable;
    /**
     * The one task allowed to run the Runnable; null also lets a task through.
     */
    protected java.util.TimerTask currentTask = null;

    public clTaskTimer(Runnable runnable, long delay) {
        if (runnable == null) {
            throw new NullPointerException("The task cannot be null");
        }
        this.runnable = runnable;
        setDelay(delay);
    }

    public clTaskTimer(Runnable runnable, long delay, long period) {
        if (runnable == null) {
            throw new NullPointerException("The task cannot be null");
        }
        this.runnable = runnable;
        setDelay(delay);
        setPeriod(period);
    }

    public final void setDelay(long delay) {
        if (delay < 0) {
            throw new IllegalArgumentException("The delay cannot be negative");
        }
        this.delay = delay;
    }

    public final void setPeriod(long period) {
        if (period < 0) {
            throw new IllegalArgumentException("The period cannot be negative");
        }
        this.period = period;
    }

    public final long getDelay() {
        return delay;
    }

    public final long getPeriod() {
        return period;
    }

    public final void schedule_task() {
        // With both values zero the Runnable runs on the caller's thread and the Timer is not
        // used.
        if (delay == 0 && period == 0) {
            runnable.run();
        } else {
            // Replacing currentTask makes any earlier scheduled task stale, so a second
            // schedule_task supersedes the first: the old task may still fire but skips the
            // Runnable.
            currentTask = createNewTask();
            ATVSTECentral.logger().log4.println("Start scheduler");
            if (period > 0) {
                timer.scheduleAtFixedRate(currentTask, delay, period);
            } else {
                timer.schedule(currentTask, delay);
            }
        }
    }

    protected clTaskTimer_Task createNewTask() {
        return new clTaskTimer_Task();
    }

    public final void stop_task() {
        if (currentTask != null) currentTask.cancel();
        // The replacement is never scheduled; it only makes currentTask non-null and unequal to
        // any queued task, so those tasks skip the Runnable.
        currentTask = new clTaskTimer_Task();
        ATVSTECentral.logger().log4.println("Stop scheduler");
    }

    public final void cancel_timer() {
        // Once cancelled, java.util.Timer rejects new tasks with IllegalStateException, so later
        // schedule_task calls with a delay or period fail.
        timer.cancel();
        ATVSTECentral.logger().log4.println("Cancel scheduler");
    }

    /**
     * Inner, not static, so it reads the enclosing timer's currentTask, period and runnable.
     */
    protected class clTaskTimer_Task extends java.util.TimerTask {

        @Override
        public void run() {
            if (currentTask == null || currentTask.equals(this)) {
                if (period == 0) currentTask = null; // a periodic task stays current until stopped
                runnable.run();
            }
        }
    }
}
