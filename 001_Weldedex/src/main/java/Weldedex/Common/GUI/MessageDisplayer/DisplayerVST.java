/*
 * Shows a VST message in a combo as a non-editable entry marked by a "V" label on a light green
 * background. setMessage rejects, with IllegalArgumentException, any non-null message that is not
 * a clVSTMsg, including one passed to the constructor.
 */
package Weldedex.Common.GUI.MessageDisplayer;

import Weldedex.Common.Compute.clVSTMsg;
import Weldedex.Common.GUI.clComboMessage;

import java.awt.Color;

public class DisplayerVST<T> extends clComboMessage.DefaultNonEditableDisplayer<T> {

  public DisplayerVST(clComboMessage<T> combo) {
    this(combo,null);
  }

  public DisplayerVST(clComboMessage<T> combo, T message) {
    super(combo);
    label.setText("V");
    label.setBackground(new Color(213,255,196));
    setMessage(message);
  }

  public void setMessage(T message) {
    if (message != null && !(message instanceof clVSTMsg)) {
      throw new IllegalArgumentException(
          "DisplayerVST can only display VST messages and not " + message.getClass().toString());
    }
    super.setMessage(message);
  }

}
