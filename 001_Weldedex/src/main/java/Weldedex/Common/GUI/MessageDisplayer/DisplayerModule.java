/*
 * Shows a module message in a combo as a non-editable entry marked by a "Z" label on a light cyan
 * background. The constructor and setMessage both reject, with IllegalArgumentException, any
 * non-null message that is not a clModuleAbstract; null is accepted.
 */
package Weldedex.Common.GUI.MessageDisplayer;

import Weldedex.Common.Compute.clModuleAbstract;
import Weldedex.Common.GUI.clComboMessage;

import java.awt.Color;

public class DisplayerModule<T> extends clComboMessage.DefaultNonEditableDisplayer<T> {

  public DisplayerModule(clComboMessage<T> combo) {
    this(combo, null);
  }

  public DisplayerModule(clComboMessage<T> combo, T message) {
    super(combo);
    // Checked before the label is styled, so a wrong type fails construction at once.
    if (message != null && !(message instanceof clModuleAbstract)) {
      throw new IllegalArgumentException(
          "This editor is meant to display clModulesAbstract messages and not " +
          message.toString() + " messages.");
    }
    label.setText("Z");
    label.setBackground(new Color(196,255,255));
    setMessage(message);
  }

  public void setMessage(T message) {
    if (message != null && !(message instanceof clModuleAbstract)) {
      throw new IllegalArgumentException(
          "DisplayerModule can only display Module messages and not " + message.getClass().toString());
    }
    super.setMessage(message);
  }

}
