/*
 * clTaskTimer variant whose tasks pass the Runnable to SwingUtilities.invokeLater, so it runs on
 * the Swing event dispatch thread instead of the Timer thread. createNewTask is overridden to
 * supply that task, which makes the same current-task check as the base task.
 */
package Weldedex.Common.Misc;

import javax.swing.SwingUtilities;

public class clTaskTimerForSwing extends clTaskTimer {

    public clTaskTimerForSwing(Runnable runnable, long delay) {
        super(runnable, delay);
    }

    public clTaskTimerForSwing(Runnable runnable, long delay, long period) {
        super(runnable, delay, period);
    }

    @Override
    protected clTaskTimer_Task createNewTask() {
        return new clTaskTimerForSwing_Task();
    }

    private class clTaskTimerForSwing_Task extends clTaskTimer.clTaskTimer_Task {

        @Override
        public void run() {
            if (currentTask == null || currentTask.equals(this)) {
                if (getPeriod() == 0) currentTask = null; // a periodic task stays current until stopped
                SwingUtilities.invokeLater(runnable);
            }
        }
    }
}
