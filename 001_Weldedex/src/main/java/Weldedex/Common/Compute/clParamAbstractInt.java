/*
 * Numeric parameter bounded by a minimum and maximum with a step. Its value comes either from its
 * stored initial value or from the trigger message that fires its module. The trigger path is
 * enabled by setting an itValueGiver, which only subclasses implementing itValuableFromTrigger may
 * do; _getValue then asks the runtime trigger for a value of the giver's type. When the module's
 * trigger changes, propertyChange checks the new message and rebinds the giver, and the XML
 * methods save and restore that binding.
 */
package Weldedex.Common.Compute;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class clParamAbstractInt extends clParamAbstract
{
	private float min;
	private float max;
	private float inc;
	private itValueGiver giver;
	
	/**
	 * Rejects an initial value outside [min, max], checked before the bounds are stored. inc is
	 * kept as given and is not used for checking here.
	 */
	clParamAbstractInt(clModuleAbstract module, String Name, float InitialValue, float min, float max, float inc) throws NullPointerException
	{
		super(module, Name, PARAMVALUEINT, InitialValue);
		if (InitialValue < min || InitialValue > max)
			throw new IllegalArgumentException("InitialValue must lay between min and max");
		this.min = min;
		this.max = max;
		this.inc = inc;
	}

	clParamAbstractInt(clModuleAbstract module, String Name, float InitialValue) throws NullPointerException
	{
		// Unbounded range with a step of 1.
		this(module, Name, InitialValue, Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY, 1);
	}
	
	/**
	 * Bounds are checked before any change: with min 0 and max 127, setting 200 throws and leaves
	 * both the value and the ensemble state untouched.
	 */
	public void setInitialValue(float value) throws IllegalArgumentException
	{
		if (value < min || value > max)
			throw new IllegalArgumentException("InitialValue must lay between min and max");
		super.setInitialValue(value);
	}	

	public float getMin()
	{
		return this.min;
	}

	public float getMax()
	{
		return this.max;
	}

	public float getInc()
	{
		return this.inc;
	}

	/**
	 * Without a giver this falls back to the initial value. With a giver a trigger is required, so
	 * the one-argument _getValue, which passes null, throws in that case.
	 */
	public float _getValue(long now, itRuntimeMsg trigger)
	{
		if (giver == null)
			return super._getValue(now, trigger);
		if (trigger != null)
		{
			return trigger._giveValue(now, giver.getValueType());
		} else
			throw new IllegalArgumentException("Cannot retrieve the value of a null trigger");
	}

	public void setTriggerValueGiver(itValueGiver giver)
	{
		if (!(this instanceof itValuableFromTrigger))
			throw new IllegalArgumentException("The setting of the TriggerValueGiver is forbidden for this parameter, because it does not implement the itValuableFromTrigger interface");
		this.giver = giver;
	}

	public itValueGiver getTriggerValueGiver()
	{
		return giver;
	}

	/**
	 * Returns silently for parameters without a giver. Otherwise the new trigger must exist and
	 * offer at least one value giver.
	 */
	public void willWorkWhenTriggeredBy(itTriggerMsg trigger) throws Exception
	{
		if (giver == null)
			return;
		if (trigger == null)
			throw new GenericException("The trigger cannot be (none)");
		if (trigger.getTriggerValueGivers().length == 0)
			throw new GenericException("The trigger does not provide any value to use");
	}

	public itTriggerable getTriggerable()
	{
		if (module instanceof itTriggerable)
			return (itTriggerable) module;
		else
			return null;
	}

	/**
	 * Reacts only to the "trigger" property. An unusable new message becomes an unchecked
	 * exception, and otherwise the giver is replaced by the new message's giver of the same value
	 * type.
	 */
	public void propertyChange(PropertyChangeEvent e) 
	{
		if ("trigger".equals(e.getPropertyName()))
		{
			itTriggerMsg newMessage = null;
			try
			{
				newMessage = (itTriggerMsg) e.getNewValue();
				willWorkWhenTriggeredBy(newMessage);
			} catch (Exception ex)
			{
				throw new GenericRuntimeException("You cannot use this new trigger definition", ex);
			}
			if (giver != null)
				this.giver = newMessage.getTriggerValueGiver(giver.getValueType());
		}
	}
	
	/**
	* Describe the parameter concrete object to an XML file
	* @param doc the XML document this object will be added to
	* @return Element the element this param is represented by in the file
	*/
	public Element DescribeAsXML (Document doc) {
		Element elParam = super.DescribeAsXML(doc);
		// The giver is written only when one is set, nested in a fromtrigger element.
		if ((this instanceof itValuableFromTrigger) && giver != null) {
			Element elGiver = doc.createElement("fromtrigger");
			elGiver.appendChild(giver.DescribeAsXML(doc));
			elParam.appendChild(elGiver);
		}
		return elParam;
	}

	protected void FillFromXML(Element elParam, DefaultEnsemble ensemble, List<Exception> warnings) throws LoadException
	{
		super.FillFromXML(elParam, ensemble, warnings);
		if (this instanceof itValuableFromTrigger)
		{
			// The giver is cleared first, so a missing or invalid fromtrigger element leaves the
			// parameter reading its initial value.
			this.setTriggerValueGiver(null);
			Element elGiver = (Element) elParam.getElementsByTagName("fromtrigger").item(0);
			try
			{
				if (elGiver != null)
				{
					elGiver = (Element) elGiver.getElementsByTagName("valuegiver").item(0);
					// The giver can be restored only from the module's current trigger, so the
					// trigger must be loaded before the parameters. The saved giver must belong to
					// that trigger, and the trigger's own giver of the same type is used rather
					// than the one just read.
					if (module instanceof itTriggerable && ((itTriggerable)module).getTriggerMessage()!=null)
					{
						itValueGiver giver = clAbstractValueGiver.CreateFromXML(elGiver, ensemble, warnings, DefaultMessageConstructor.CONTEXTTRIGGER);
						itTriggerMsg trigger = ((itTriggerable)module).getTriggerMessage();
						if (trigger.equals(giver.getParentMessage()))
							this.setTriggerValueGiver(trigger.getTriggerValueGiver(giver.getValueType()));
						else
							warnings.add(new LoadException(this.toString() + ": The valuegiver does not belong to our trigger"));
					} else
						warnings.add(new LoadException(this.toString() + ": Cannot get a trigger message to retrieve a value giver from"));
				}
			} catch (Exception ex)
			{
				// Any failure becomes a warning, so loading continues.
				warnings.add(new LoadException(this.toString() + ": Cannot retrieve param's value giver", ex));
			}
		}
		
	}
}
