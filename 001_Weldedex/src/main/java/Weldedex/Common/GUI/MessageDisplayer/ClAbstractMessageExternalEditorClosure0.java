/*
 * Declares an empty package-private class with no members.
 */
package Weldedex.Common.GUI.MessageDisplayer;

class ClAbstractMessageExternalEditorClosure0 {
}
