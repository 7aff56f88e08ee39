package Weldedex.Common.Compute;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A module whose value is a transformation of one source value giver, offered to others as a
 * single TYPE_BASEVALUE giver.
 */
public abstract class clModuleAbstractValueTool 
	extends clModuleAbstract
	implements itOutable{
	
	protected clModuleAbstractValueTool(clModules parent,long id)
			throws IllegalArgumentException {
		super(parent, id);
	}
	
	protected itValueGiver source = null;
	
	/**
	 * The value giver managed by this module. We always provide the same
	 * giver.
	 */
	protected itValueGiver giver=new clModuleAbstract.clAbstractModuleValueGiver(this,itValueGiver.TYPE_BASEVALUE){
		@Override
		public float _getValue(long now) {
			return clModuleAbstractValueTool.this._computeValue(now);
		}
	};
	@Override
	public itValueGiver getTriggerValueGiver(int type){
		// Only TYPE_BASEVALUE is provided; every other type gets null.
		if (type==itValueGiver.TYPE_BASEVALUE) return giver;
		else return null;
	}
	/**
	 * The array containing only the giver.
	 */
	protected itValueGiver[] ThisAsATriggerValueGiverArray 
		= {giver};
	/**
	 * Return the value givers of this ValueTool. Currently, the only valueGiver
	 * we handle is the amount, through the giver object.
	 */
	@Override
	public itValueGiver[] getTriggerValueGivers(){
		// The same array is returned on each call, so all callers share it.
		return ThisAsATriggerValueGiverArray;
	}
	
	
	public void setSource(itValueGiver newGiver) throws RegisteringException{
		// newGiver must not be null, as its parent message is read at once.
		if (equals(newGiver.getParentMessage())) throw new RegisteringException("This module cannot be its own source");
		// The old runtime source is unregistered before the switch, so only the current source
		// keeps this module registered.
		if (source!=null && source.getParentMessage() instanceof itReceivableAtRuntime) parent.ensemble.watcheds.unregister((itReceivableAtRuntime)source.getParentMessage(), this);
		source=newGiver;
		// a source received at runtime (e.g. a MIDI CC) is informed of the incoming messages, as an automation is
		if (newGiver.getParentMessage() instanceof itReceivableAtRuntime) parent.ensemble.watcheds.register((itReceivableAtRuntime)newGiver.getParentMessage(), this);
	}
	
	public itValueGiver getSource(){
		return source;
	}
	
	/**
	 * Overrides clModuleAbstract.DescribeAsXML_Full for adding the source
	 */
	@Override
	public Node DescribeAsXML_Full(Document doc){
		Element element = (Element)super.DescribeAsXML_Full(doc);
		if (source!=null){
			Element el2 = doc.createElement("source");
			el2.appendChild(source.DescribeAsXML(doc));
			element.appendChild(el2);
		}
		return element;
	}

	@Override
	protected void FillFromXML(Element elModule, DefaultEnsemble ensemble, List<Exception> warnings) throws LoadException {
		Element elSource = (Element) elModule.getElementsByTagName("source").item(0);
		try{
			if (elSource != null) setSource(clAbstractValueGiver.CreateFromXML((Element)elSource.getElementsByTagName("valuegiver").item(0), ensemble, warnings));
		}catch(Exception ex){
			warnings.add(new LoadException("Cannot add source", ex));
		}
		super.FillFromXML(elModule, ensemble, warnings);
	}
	
	/**
	 * Compute and return the value issued by this ValueTool, i.e. the
	 * transformation of the source's value (0 when there is no source).
	 * The value is only recomputed when it was not yet computed for the given moment.
	 * @param now The moment at which the value should be calculated
	 */
	@Override
	protected float _computeValue(long now) 
	throws NeverTriggeredTriggerException
	{
		super._computeValue(now);
		// For a now not later than lastComputedTime the stored value is returned unchanged.
		if (lastComputedTime<now){
			// A missing or unavailable source gives 0 as input, so e.g. an addition then returns
			// its parameter alone.
			value = _performTransformation(now
					,(source!=null && source._isAvailable(now))?source._getValue(now):0
					);
		}
		return value;
	}
	
	protected abstract float _performTransformation(long now, float srcValue);
	
	public float _giveValue(long now) {
		return _computeValue(now);
	}
	
	/**
	 * valueindex is ignored; there is a single value.
	 */
	public float _giveValue(long now, int valueindex) throws IndexOutOfBoundsException {
		return _computeValue(now);
	}
}
