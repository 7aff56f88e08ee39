package Weldedex.Common.Compute;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class for module parameters. Identity is the parent module plus the full name, including
 * any "#id" suffix.
 */
public abstract class clParamAbstract implements itComparable
{
	public static final int PARAMVALUEINT = 1; // int or float
	public static final int PARAMVALUELIST = 2; // list
	public static final int PARAMVALUEBOOL = 3;
	protected float InitialValue = 0;
	protected float value = 0;
	protected long lastComputedTime = 0;
	private final int valueType;
	protected final String Name;
	protected final String shortName;
	protected final Integer id;
	
	public final clModuleAbstract module;

	/**
	 * A name containing '#' is split: "Velocity#03" gives short name "Velocity" and id 3. The text
	 * after '#' must parse as an integer, and a null Name fails at indexOf.
	 */
	protected clParamAbstract(clModuleAbstract module, String Name, int valueType, float InitialValue) throws NullPointerException
	{
		if (module == null)
			throw new NullPointerException("A parent module should be specified");
		this.module = module;
		this.Name = Name;
		this.valueType = valueType;
		this.InitialValue = InitialValue;
		
		String fullName = Name;
		if (fullName.indexOf("#") != -1) {
			String[] parts = fullName.split("#");
			shortName = parts[0];
			id = Integer.valueOf(parts[1]);
		} else {
			shortName = fullName;
			id = null;
		}
	}
	
	public static String buildParamName(String name, Integer id) {
		if (id == null) return name;
		// The id is padded to at least two digits: ("Velocity", 3) gives "Velocity#03" and 123
		// gives "Velocity#123". Both parse back to the same id in the constructor.
		StringBuffer sb = new StringBuffer( name).append("#").append(String.format("%02d", id));
		return sb.toString();
	}

	@Override
	public String toString()
	{
		return module.toString() + "-" + getName();
	}

	public String getName()
	{
		return this.Name;
	}
	
	public String getShortName() {
		return this.shortName;
	}
	
	public Integer getId() {
		return this.id;
	}

	public boolean isAvailable() {
		return true;
	}

	public int valueType() {
		return this.valueType;
	}

	/**
	 * Only an actual change flags the ensemble as changed.
	 */
	public void setInitialValue(float InitialValue)
	{
		float oldInit = this.InitialValue;
		this.InitialValue = InitialValue;
		if (InitialValue != oldInit)
			module.parent.ensemble.IndicateStateChanged();
	}
	
	public float getInitialValue()
	{
		return this.InitialValue;
	}

	public final float _getValue(long now)
	{
		return _getValue(now, null);
	}

	/**
	 * The base value is always the initial value. The time is recorded as the last computation.
	 */
	public float _getValue(long now, itRuntimeMsg trigger)
	{
		value = InitialValue;
		lastComputedTime = now;
		return value;
	}
	
	public void ReInitialize(long now)
	{
		// Long.MIN_VALUE marks that nothing has been computed since reinitialisation.
		lastComputedTime = Long.MIN_VALUE;
	}

	/**
	 * A null argument sorts before this object. Non-parameters are ordered by class name.
	 */
	@Override
	public int compareTo(itComparable o) {
		if (o == null)
			return 1;
		if (!(o instanceof clParamAbstract))
			return (this.getClass().getName().compareTo(o.getClass().getName()));
		clParamAbstract p = (clParamAbstract) o;
		int r;
		if ((r = module.compareTo(p.module)) != 0)
			return r;
		return Name.compareTo(p.Name);
	}	
	
	/**
	 * Agrees with compareTo: same module, compared with compareTo, and the same full name.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		if (!(o instanceof clParamAbstract))
			return false;
		clParamAbstract p = (clParamAbstract)o;
		if (module.compareTo(p.module) == 0)
			return Name.equals(p.Name);
		else
			return false;
	}
	
	/**
	* Describe the parameter concrete object to an XML file
	* @param doc the XML document this object will be added to
	* @return Element the element this param is represented by in the file
	*/
	public Element DescribeAsXML (Document doc)
	{
		//<param name="Velocity">
		//	<value>0.5</value>
		//</param>
		Element elParam = doc.createElement("param");
		elParam.setAttribute("name", this.Name);
		Element elValue = doc.createElement("value");
		elValue.setTextContent(Float.toString(getInitialValue()));
		elParam.appendChild(elValue);
		return elParam;
	}

	/**
	* Create the object from the XML Element
	* @param elParam the DOM element describing the param
	* @param module parent of the param
	* @param warnings List of warnings that were generated while creating the ensemble
	* @throws LoadException if the element is not a param or the module has no such param
	* @return the parameter read
	*/
	public static final clParamAbstract CreateFromXML (Element elParam, clModuleAbstract module, List<Exception> warnings) throws LoadException {
		// Looks the parameter up by full name in the module, and the last match wins. Failures
		// while reading the value become warnings, so the returned parameter may keep its previous
		// initial value.
		if (!"param".equals(elParam.getTagName()) || !elParam.hasAttribute("name"))
			throw new LoadException("This param cannot be loaded as a param");
		clParamAbstract soughtParam = null;
		String soughtName = elParam.getAttribute("name");
		clParamAbstract[] params = module.Params();
		for (int i = 0; i<params.length; i++)
			if (params[i].getName().equals(soughtName))
				soughtParam = params[i];
		if (soughtParam == null)
			throw new LoadException("No parameter \"" + soughtName + "\" in module #" + module.getId());
		try {
			soughtParam.FillFromXML(elParam, module.parent.ensemble, warnings);
		} catch (LoadException ex) {
			// error while reading XML
			warnings.add(ex);
		}
		return soughtParam;
	}

	protected void FillFromXML(Element elParam, DefaultEnsemble ensemble, List<Exception> warnings) throws LoadException
	{
		try
		{
			// A missing value element, unparsable text or a value rejected by a subclass all
			// become a warning, and the initial value stays unchanged.
			float value = Float.parseFloat(elParam.getElementsByTagName("value").item(0).getTextContent()); 
			setInitialValue(value);
		} catch (Exception ex)
		{
			warnings.add(new LoadException(this.toString() + ": Cannot retrieve param's value", ex));
		}
	}
}
