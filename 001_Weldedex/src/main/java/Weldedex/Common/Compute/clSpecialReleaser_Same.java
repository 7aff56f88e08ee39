package Weldedex.Common.Compute;

/**
 * A special releaser bound to the same message as its trigger.
 */
public class clSpecialReleaser_Same extends clSpecialReleaser {
}
