/*
 * Declares an empty package-private class that has no fields or methods.
 */
package Weldedex.Applications.Weldedex.Common.Compute;

class ClModuleMidiFilterClosure0 {
}
