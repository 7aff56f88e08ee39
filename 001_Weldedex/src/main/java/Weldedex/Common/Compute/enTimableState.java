package Weldedex.Common.Compute;

/**
 * The states a timable can be in
 * 
 */
public enum enTimableState {
    /** The first state: the timeline has not yet started */
    NOT_YET_STARTED,
    /** The timable is waiting for a release to happen */
    WAITING_FOR_RELEASE,
    /** The timable is currently running its timeline */
    RUNNING,
    /** The end step of the timeline */
    LASTTIME,
    /** The last state: the timable is finished */
    FINISHED;
}
