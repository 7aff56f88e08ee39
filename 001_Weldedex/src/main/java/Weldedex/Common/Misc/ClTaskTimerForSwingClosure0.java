/*
 * Declares an empty package-private class with no fields or methods.
 */
package Weldedex.Common.Misc;

class ClTaskTimerForSwingClosure0 {
}
