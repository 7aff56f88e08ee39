package Weldedex.Applications.Weldedex.Common.Compute;

import Weldedex.Common.Compute.DefaultEnsemble;
import Weldedex.Common.Compute.GenericRuntimeException;
import Weldedex.Common.Compute.LoadException;
import Weldedex.Common.Compute.clMidiMsg;
import Weldedex.Common.Compute.clModuleAbstractMidiTool;
import Weldedex.Common.Compute.clParamAuto;
import Weldedex.Common.Compute.itMidiProducer;
import Weldedex.Common.Compute.itRuntimeMsg;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Parameters that gets their value from a midi byte (note or volume, etc.)
 */

public class clParamMidiInt extends clParamAuto {
  /** True if the value is read from the message's byte, false if the initial value is used */
  private boolean fromMessage = true;
  /** Midi byte concerned by this parameter */
  private final int midiByte;

  /**
   * Create the parameter from its parameters values. Mainly reserved to the XML loading.
   * @param module Module to which this is associated.
   * @param Name Name to be given.
   * @param InitialValue Init and keyed value.
   * @param InitialSensitivity Initial sensitivity in % of the variation range per value of the
   * triggering note.
   * @param VariationMinimum Minimum of the variation range.
   * @param VariationMaximum Maximum of the variation range.
   * @throws NullPointerException New object is uncorrect.
   */
  public clParamMidiInt(clModuleAbstractMidiTool module, String Name,
      float InitialValue, float InitialSensitivity,
      float VariationMinimum, float VariationMaximum,
      float initialIncrement, int midiByte)
      throws NullPointerException {
    super(module, Name, InitialValue, InitialSensitivity, VariationMinimum, VariationMaximum,
        initialIncrement);
    // midiByte is final and set once by each constructor; getByte() and isAvailable() rely on it.
    this.midiByte = midiByte;
  }

  /**
   * Simplified constructor that uses the default variation range.
   * @param module Module to which this is associated.
   * @param Name Name to be given.
   * @param InitialValue Init and keyed value.
   * @param InitialSensitivity Initial sensitivity in % of the variation range per value of the
   * triggering note.
   * @throws NullPointerException New object is uncorrect.
   */
  public clParamMidiInt(clModuleAbstractMidiTool module, String Name,
      float InitialValue, float InitialSensitivity, int midiByte)
      throws NullPointerException {
    super(module, Name, InitialValue, InitialSensitivity);
    this.midiByte = midiByte;
  }

  /**
   * Gets the computed value corresponding to the message (note) for specified time.
   * @param now Time corresponding to the value to retrieve.
   * @param message Message used as a basis for the computation.
   * @return the corresponding value for the given note.
   */
  @SuppressWarnings("unused")
  public float _getValue(clMidiMsg message, long now) {
    // The message is only read when fromMessage is true; otherwise InitialValue is the base and
    // the message's byte is ignored.
    float base = (fromMessage) ? message.get(midiByte) : InitialValue;
    // Automation stores its result in the inherited value field, so it must run before value is
    // returned.
    _performAutomation(now, base, sensivity);
    return value;
  }

  /**
   * Gets the computed value corresponding to the message (note) for specified time.
   * @param now Time corresponding to the value to retrieve.
   * @param baseValue Value of the message used as a basis for the computation (depending on
   * what is configured, it can be the specified base or this parameter default base).
   * @return the corresponding value for the given note.
   */
  @SuppressWarnings("unused")
  public float _getValue(float baseValue, long now) {
    // Same rule as the message overload: baseValue is ignored and InitialValue is used when
    // fromMessage is false.
    float base = (fromMessage) ? baseValue : InitialValue;
    _performAutomation(now, base, sensivity);
    return value;
  }

  /**
   * Gestion of getValue with time specification. It is needed to check if the access is compatible
   * with the possible use of the base of the message instead of the default base of the parameter.
   */
  public float _getValue(long now, itRuntimeMsg trigger) {
    // Without a message there is no byte to read, so this call is refused while fromMessage is
    // true. Only the static mode falls back to the parent's computation.
    if (fromMessage)
      throw new GenericRuntimeException("getValue without reference to a message cannot be used in clParamMidiInt using the message's value");
    else
      return super._getValue(now, trigger);
  }  

  /** Get the declared midi byte controlling the parameter. */
  public int getByte() {
    return midiByte;
  }

  /**
   * Define if the parameter value does come from reading the IN byte or from the specified base
   * (depicted).
   * @param fromMessage True if the param must be computed depending on the message's byte, false if
   * not.
   */
  public void setFromMessage(boolean fromMessage) {
    this.fromMessage = fromMessage;
  }

  /**
   * Check if the parameter does gets its value from the incoming message or not.
   * @return True if the parameter does gets its value from the message (dynamic parametrical
   * value), false if it gets a static value from an outer modification.
   */
  public boolean isFromMessage() {
    return fromMessage;
  }
  
  /**
   * Dynamically declares that this parameter is "available" which means visible
   * and editable in the GUI. This method can be overwritten to change the standard
   * behavior.
   * Basically, a parameter with the fromIncoming characteristic can only be used
   * and thus available through GUI if there is something incoming.
   * @return True if the param is "available".
   */
  public boolean isAvailable() {
    // Both constructors take a clModuleAbstractMidiTool, which this cast relies on. With no source
    // there is nothing incoming, so the parameter is not available.
    itMidiProducer source = ((clModuleAbstractMidiTool)module).getSource();
    if (source==null)
      return false;
    else {
      // For a clMidiMsg source, the parameter is available only if its byte is not PARAM_UNUSED in
      // that message. Any other producer counts as available.
      if (source instanceof clMidiMsg)
        return ((clMidiMsg)source).get(getByte())!=clMidiMsg.PARAM_UNUSED;
      else
        return true;
    }
  }
  
  /**
   * In supplement to the parent process, the "fromIncoming" problem is taken into account.
   * @see Weldedex.Common.Compute.clParamAbstract#DescribeAsXML(org.w3c.dom.Document)
   */
  public Element DescribeAsXML(Document doc) {
    // The parent content is written first and the fromMessage child is appended to it; FillFromXML
    // reads it back by that tag name.
    Element elParam = super.DescribeAsXML(doc);
    Element elFM = doc.createElement("fromMessage");
    elFM.setTextContent(Boolean.toString(fromMessage));
    elParam.appendChild(elFM);
    return elParam;
  }

  /**
   * In supplement to the parent process, the "fromIncoming" problem is taken into account.
   * @see Weldedex.Common.Compute.DefaultParameter#FillFromXML(org.w3c.dom.Element
   * Weldedex.Common.Compute.DefaultEnsemble java.util.List)
   */
  protected void FillFromXML(Element elParam, DefaultEnsemble ensemble,
      List<Exception> warnings) throws LoadException {
    // The parent fields are loaded first. If the fromMessage element is missing or unreadable, the
    // exception becomes a warning and fromMessage keeps its current value (true by default).
    // parseBoolean yields false for any text other than "true", ignoring case.
    super.FillFromXML(elParam, ensemble, warnings);
    try {
      setFromMessage(Boolean.parseBoolean(elParam.getElementsByTagName(
          "fromMessage").item(0).getTextContent()));
    } catch (Exception ex) {
      warnings.add(new LoadException(toString()
          + ": Cannot retrieve param's fromMessage", ex));
    }
  }
}
