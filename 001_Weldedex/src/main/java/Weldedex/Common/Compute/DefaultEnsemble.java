/*
 * Holds an ensemble's modules, message collections and metronome, and converts the ensemble to and
 * from XML. Every loading constructor first runs the blank constructor, then LoadFromXML reads
 * options before modules and collects non-fatal problems as warnings instead of failing. Save and
 * Export both build the same DOM through WriteAsXML and differ only in where the text goes. The
 * changed flag is set by IndicateStateChanged, which tempo changes call, and is cleared after a
 * load or a successful save.
 */
package Weldedex.Common.Compute;

import Weldedex.Common.Misc.ATVSTECentral;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DefaultEnsemble implements itEnsemble {

	public clModules modules = null;
	public clMsgsOut outs = null;
	public clMsgsTrigger triggers = null;
	public clMsgsAutomation automations = null;
	public clMsgsWatched watcheds = null;
	public clMsgsReleaser releasers = null;		
	public clVSTs vstmsgs = null;
	
	public final clMetronome metronome;
	
	public final int nbVSTParameters;
	
	/**
	 * True once something calls IndicateStateChanged; cleared at the end of construction and after
	 * a successful Save.
	 */
	protected boolean changed = false;
	protected File file = null;
	protected String name = "";
	private boolean loadedWithWarnings = false;
	/**
	 * An immutable empty list for blank ensembles; the Document constructor replaces it with a
	 * growable list before loading, so adding to it only works on loaded ensembles.
	 */
	private List<Exception> loadWarnings;

    /**
     * Creation of blank ensemble with number of VST parameters and default tempo.
     */
	public DefaultEnsemble(int nbVSTParameters, float defaultBpm)
	{
		// Each collection is given this ensemble as its owner; the metronome must exist before
		// setDefaultTempo below, which reads the old tempo from it.
		modules = new clModules(this);
		outs = new clMsgsOut(this);
		triggers = new clMsgsTrigger(this);
		automations = new clMsgsAutomation(this);
		releasers = new clMsgsReleaser(this);
		watcheds = new clMsgsWatched(this);
		vstmsgs = new clVSTs(this, nbVSTParameters);
		metronome = new clMetronome(defaultBpm);
		
		file = null;
		loadedWithWarnings = false;
		loadWarnings = Collections.<Exception>emptyList();
		// file is still null here, so retrieveEnsembleName returns "".
		name = retrieveEnsembleName();
		this.nbVSTParameters = nbVSTParameters;
		
		this.setDefaultTempo(defaultBpm);
		
		// Reset because setDefaultTempo marks the ensemble changed whenever the tempo differs from
		// the metronome's previous value.
		changed = false;
	}
	
	/**
	 * Loading of an ensemble from a file with number of VST parameters and default tempo
	 */
	public DefaultEnsemble(File file, int nbVSTParameters, float defaultBpm) throws Exception /*LoadException*/
	{
		// CreateAsNew is false, so the loaded file becomes the target of Save() and the source of
		// the name.
		this(file, nbVSTParameters, defaultBpm, false);
	}
	
	/**
	 * Loading of an ensemble from a file with number of VST parameters
	 */
	public DefaultEnsemble(File file, int nbVSTParameters, float defaultBpm, boolean CreateAsNew) throws Exception /*LoadException*/
	{
		// The input stream is closed inside GetXMLDocumentFromFile by its try-with-resources.
		this(GetXMLDocumentFromFile(new FileInputStream(file)), nbVSTParameters, defaultBpm);
		// With CreateAsNew true, file stays null and the name stays "", so Save() without an
		// argument throws until a file is given.
		if (!CreateAsNew) this.file = file;
		if (!CreateAsNew) this.name = retrieveEnsembleName();
	}

	/**
	 * Loading/creating of an ensemble from content of a file, as byte, with number of VST parameters
	 */
	public DefaultEnsemble(byte[] data, int nbVSTParameters, float defaultBpm) throws Exception /*LoadException*/
	{
		this(GetXMLDocumentFromFile(new ByteArrayInputStream(data)), nbVSTParameters, defaultBpm);
		file = null;
	}
	
	/**
	 * Load from a document with a defined number of VST parameters
	 */
	public DefaultEnsemble(Document document, int nbVSTParameters, float defaultBpm) throws Exception /*LoadException*/
	{
		// Loading always starts from a blank ensemble, which LoadFromXML expects.
		this(nbVSTParameters, defaultBpm);
		loadWarnings = new ArrayList<Exception>(5);
		ATVSTECentral.logger().log2.println(">>Creating new ensemble from file");
		LoadFromXML(document.getDocumentElement(), loadWarnings);
		// Warnings do not abort loading; they are logged and kept for getLoadWarnings.
		if (loadWarnings.size() > 0)
		{
			loadedWithWarnings = true;
			ATVSTECentral.logger().log1.println("Some warning were issued while loading the ensemble:");
			for (Exception ex : loadWarnings) ATVSTECentral.logger().log1.println(ex.getMessage());
		}
		// Loading calls setDefaultTempo, which may have set the flag, so a freshly loaded ensemble
		// is reset to unmodified.
		changed = false;
		ATVSTECentral.logger().log2.println("<<Creating new ensemble from file");
	}
	
		
	/**
	 * Save the ensemble to the current file
	 */
	public void Save() throws Exception
	{
		Save(file);
	}
	
	/**
	 * Save the ensemble to a given file 
	 */
	public void Save(File file) throws Exception
	{
		if (file == null) throw new NullPointerException("A file to save to should be specified");
		
		try
		{
		    Document document = WriteAsXML();
		    Source source = new DOMSource(document);
		    Result resultat = new StreamResult(file);
	 
		    Transformer transformer;
			TransformerFactory fabrique = TransformerFactory.newInstance();
			transformer = fabrique.newTransformer();
		    // The DOCTYPE system id is what the resolver in GetXMLDocumentFromFile matches
		    // (case-insensitively on the ending WELDEDEX.DTD), so a saved file reloads against the
		    // bundled DTD.
		    transformer.setOutputProperty(OutputKeys.INDENT,"yes");
		    transformer.setOutputProperty(OutputKeys.ENCODING,"ISO-8859-1");
		    transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,"weldedex.dtd");	 
		    transformer.transform(source, resultat);
		 }
		 catch (Exception e)
		 {
			 // On failure the exception leaves before the flag and file updates below, so a failed
			 // save changes neither.
			 Exception ge = new GenericException("Error while tranforming ensemble into XML", e);
			 ATVSTECentral.logger().log1.println(ge.toString());
			 throw ge;
		 }
		 
		 changed = false;
		 // Saving to another file makes it the current file and re-derives the name from it;
		 // saving to the same file keeps both.
		 if (!file.equals(this.file))
		 {
			 this.file = file;
			 this.name = retrieveEnsembleName();
		 }
	}
	
	/**
	 * Export content to a byte array 
	 */
	public int Export(byte[][] data, boolean isPreset)
	{
		String stringEnsemble = null;
		try
		{
			Document document = WriteAsXML();
			DOMSource domSource = new DOMSource(document);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
	        TransformerFactory tf = TransformerFactory.newInstance();
	        Transformer transformer = tf.newTransformer();
	        // Differs in case from Save's system id, but the loading resolver upper-cases before
	        // comparing, so both are accepted.
	        transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "Weldedex.dtd");
	        transformer.transform(domSource, result);
	        stringEnsemble = writer.toString();
		}
        catch (Exception ex)
        {
        	ATVSTECentral.logger().log1.println(GenericException.FormatMessage("Cannot form XML", ex));
        	ex.printStackTrace(ATVSTECentral.logger().log1);
        	return 0;
        }
        	data[0] = stringEnsemble.getBytes(StandardCharsets.UTF_8);
			return data[0].length;
	}
	
	
	/**
	 * The root's application and version attributes are the values LoadFromXML compares against
	 * the configuration when checking a file.
	 */
	protected Document WriteAsXML() throws ParserConfigurationException
	{
		 
		 DocumentBuilderFactory fabrique = DocumentBuilderFactory.newInstance();
		 DocumentBuilder constructeur;
		 constructeur = fabrique.newDocumentBuilder();
		 Document document = constructeur.newDocument();
		 document.setXmlVersion("1.0");
		 document.setXmlStandalone(true);
		 
		Element elEnsemble = document.createElement("ensemble");
		document.appendChild(elEnsemble);
		elEnsemble.setAttribute("application", getEnsembleType());
		elEnsemble.setAttribute("version", getEnsembleVersion());
		
		elEnsemble.appendChild(modules.DescribeAsXML(document));
		elEnsemble.appendChild(WriteOptionsAsXML(document));
		
		return document;
	}
	
	/**
	 * Only defaultbpm is stored, via Float.toString (120 is written as "120.0"), which
	 * Float.parseFloat in SetOptionsFromXML reads back.
	 */
	protected Element WriteOptionsAsXML(Document document)
	{
		Element elOptions = document.createElement("options");
		Element el = document.createElement("defaultbpm");
		el.setTextContent(Float.toString(this.getDefaultTempo()));
		elOptions.appendChild(el);
		return elOptions;
	}
	
	/**
	 * Parses in two passes. The first pass serves the bundled DTD when an entity's system id ends
	 * in WELDEDEX.DTD, or when it has neither a system nor a public id, and refuses any other. If
	 * that pass fails with a SAX error, the same bytes are parsed again with every entity resolved
	 * to empty content.
	 */
	protected static Document GetXMLDocumentFromFile(InputStream file) throws LoadException
	{
		if (file == null) throw new NullPointerException("A file to read from should be specified");
		
		Document document = null;
		DocumentBuilder constructeur = null;
		try
		{
			DocumentBuilderFactory fabrique = DocumentBuilderFactory.newInstance();
			// External entities, XInclude and entity expansion are turned off before the builder
			// is created.
			fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fabrique.setXIncludeAware(false);
			fabrique.setExpandEntityReferences(false);
			constructeur = fabrique.newDocumentBuilder();
			constructeur.setEntityResolver(new EntityResolver ()
				{
					public InputSource resolveEntity (String publicId, String systemId) throws SAXException, IOException
					{
						if ( (systemId != null && systemId.toUpperCase().endsWith("WELDEDEX.DTD"))
							 || (systemId == null && publicId == null) //No system and id seems must be accepted and left to a dtd specified in xml document
							)
							return new InputSource(this.getClass().getResourceAsStream("/lib/weldedex.dtd"));
						else throw new SAXException("No known way to handle this kind of document.");
					}
				}
			);
		}
		catch (Exception ex)
		{
			LoadException ex2 = new LoadException("Error while making XML constructor", ex);
			ATVSTECentral.logger().log1.println(ex2);
			throw ex2;
		}
		
		// The stream is read fully into memory once, because the fallback parse needs the same
		// content after the stream has been consumed and closed.
		byte[] bytes = null;
		try (file)
		{
			bytes = file.readAllBytes();
			document = constructeur.parse(new ByteArrayInputStream(bytes));
		}
		catch(IOException ex)
		{
			LoadException ex2 = new LoadException("Error while making XML constructor", ex);
			ATVSTECentral.logger().log1.println(ex2);
			throw ex2;
		}
		catch (SAXException ex)
		{
			// Only logged: document stays null, which triggers the generic pass below.
			ATVSTECentral.logger().log1.println(GenericException.FormatMessage("Failed to parse the document with Weldedex dtd. About to try with generic one", ex));
		}
		if (document == null) try
		{
			constructeur.setEntityResolver(new EntityResolver ()
			{
				public InputSource resolveEntity (String publicId, String systemId) throws SAXException, IOException
				{
					// Any DTD or entity reference resolves to empty text, so parsing no longer
					// depends on the bundled DTD.
					return new InputSource(new StringReader(""));
				}
			});
  			document = constructeur.parse(new ByteArrayInputStream(bytes));
		}
		catch (Exception ex)
		{
			// A failure of the fallback pass is fatal.
			LoadException ex2 = new LoadException("Error while parsing file", ex);
			ATVSTECentral.logger().log1.println(ex2);
			throw ex2;
		}
		return document;
	}
	
	/**
	 * Load the ensemble from an XML element.
	 * The ensemble is supposed to be new and empty.
	 * @param elEnsemble
	 * @param warnings
	 * @throws LoadException
	 */
	protected void LoadFromXML(final Element elEnsemble, List<Exception> warnings) throws LoadException
	{
		LoadFromXML(elEnsemble, true, warnings);
	}

	/**
	 * Load the ensemble from an XML element.
	 * The ensemble is supposed to be new and empty.
	 * @param elEnsemble
	 * @param checkVersion	Whether to check if the file version is compatible
	 * @param warnings
	 * @throws LoadException
	 */
	protected void LoadFromXML(final Element elEnsemble, boolean checkVersion, List<Exception> warnings) throws LoadException
	{
		 // The root tag must be "ensemble" and its application and version attributes must equal
		 // the configured type and version (defaults "default" and "x.x.x.x"). Any mismatch throws
		 // instead of adding a warning.
		 if (checkVersion)
		 {
			 String[] version = ReadFileVersion(elEnsemble);
			 final String t = getEnsembleType();
			 final String v = getEnsembleVersion();
			 if ("ensemble".equals(version[0]) && t.equals(version[1]) && v.equals(version[2]))
			 {
				 //Ok
			 }
			 else throw new LoadException("File is not of an appropriate version");
		 }
		 
		 // Options are applied before modules are created. If no options element exists, item(0)
		 // gives null, and SetOptionsFromXML turns the resulting exception into a warning.
		 Element elOptions = (Element)elEnsemble.getElementsByTagName("options").item(0);
		 SetOptionsFromXML(elOptions, warnings);
		 
		 Element elModules = (Element)elEnsemble.getElementsByTagName("modules").item(0);
		 clModules.CreateFromXML(elModules, this, warnings);			
	}
	
	protected String[] ReadFileVersion(Element elFile)
	{
		String[] version = new String[]{null, null, null};
		version[0] = elFile.getTagName();
		version[1] = elFile.getAttribute("application");
		version[2] = elFile.getAttribute("version");
		return version;
	}
	
	/**
	 * Any failure, such as a missing options or defaultbpm element or text that is not a float,
	 * becomes an InvalidFileFormatException warning, and the tempo keeps its previous value.
	 */
	protected void SetOptionsFromXML(Element elOptions, List<Exception> warnings)
	{
		try
		{
			ATVSTECentral.logger().log2.println("\tGetting the Default BPM");
			float tempo = Float.parseFloat(elOptions.getElementsByTagName("defaultbpm").item(0).getTextContent());
			this.setDefaultTempo(tempo);
		}
		catch (Exception ex)
		{
			warnings.add(new InvalidFileFormatException("Invalid default tempo", ex));
		}
	}
	
	/**
	 * Every component is reset to the same instant now.
	 */
	public void ReInitialize(long now)
	{
		modules.ReInitializeAll(now);
		watcheds.ReInitializeAll(now);
		triggers.ReInitializeAll(now);
		releasers.ReInitializeAll(now);
		outs.ReInitializeAll(now);
		vstmsgs.ReInitializeAll(now);
		metronome.ReInitialize(now);
	}
	
	public String getName()
	{
		return name;
	}
	
	public File getFile()
	{
		return file;
	}
	
	public boolean isLoadedWithWarnings()
	{
		return loadedWithWarnings;
	}
	
	public List<Exception> getLoadWarnings()
	{
		return loadWarnings;
	}
	
	/**
	 * Declares IllegalArgumentException; notification and the changed flag happen only when
	 * newTempo differs from the metronome's previous tempo.
	 */
	public void setDefaultTempo(final float newTempo) throws IllegalArgumentException
	{
		final float oldTempo = getDefaultTempo();
		metronome.setDefaultTempo(newTempo);
		if (newTempo != oldTempo)
		{
			//Broadcast in Application a prefence changed if this is the currently edited ensemble
			DefaultWeldedexApplication atvste = (DefaultWeldedexApplication)ATVSTECentral.Application();
			// The cast above requires the application to be a DefaultWeldedexApplication. The
			// property change fires only for the ensemble currently being edited, but the changed
			// flag is set either way.
			if (this.equals(atvste.getCurrentEnsemble()))
			{
				atvste.firePropertyChange("DefaultTempo", oldTempo, newTempo);
			}
			IndicateStateChanged();
		}
	}
	
	public float getDefaultTempo()
	{
		return metronome.getTempo();
	}
	
	public clMetronome metronome()
	{
		return metronome;
	}
	
	/**
	 * True if triggers, automations or releasers expect MIDI; watched and output messages are not
	 * consulted.
	 */
	public boolean IsExpectingMidi()
	{
		if (triggers.IsExpectingMidi()) return true;
		if (automations.IsExpectingMidi()) return true;
		if (releasers.IsExpectingMidi()) return true;
		return false;
	}

	/**
	 * Only "DefaultTempo" is recognised. Text that is not a float makes Float.parseFloat throw
	 * NumberFormatException, which is an IllegalArgumentException; any other key throws too.
	 */
	public void setPreference(String pref, String value) throws IllegalArgumentException
	{
		if ("DefaultTempo".equals(pref))
		{
			float defBpm = Float.parseFloat(value);
			setDefaultTempo(defBpm);
			return;
		}
		throw new IllegalArgumentException("Unknow options");
	}

	/**
	 * For an unknown key, returns def, so the one-argument form below returns null.
	 */
	public String getPreference(String pref, String def)
	{
		if ("DefaultTempo".equals(pref))
		{
			return String.valueOf(this.getDefaultTempo());
		}
		return def;
	}

	public String getPreference(String pref)
	{
		return getPreference(pref, null);
	}
	
	public void IndicateStateChanged()
	{
		changed = true;
	}
	
	public boolean hasStateChanged()
	{
		return changed;
	}

	/**
	 * Gathers the messages of the given class from outputs, automations, triggers and releasers
	 * into a HashSet, so messages that are equal merge into one entry.
	 */
	public <T extends itMessage> Set<T> ExportMessages(Class<T> cl)
	{
		if (cl == null) throw new NullPointerException("ExportMessages(null) is not allowed, use ExportMessage() instead");
		final Set<T> exp = new HashSet<T>();
		exp.addAll(outs.ExportMessages(cl));
		exp.addAll(automations.ExportMessages(cl));
		exp.addAll(triggers.ExportMessages(cl));
		exp.addAll(releasers.ExportMessages(cl));
		return exp;
	}
	
	/**
	 * This value and getEnsembleVersion are both written to the root element on save and required
	 * to match on load.
	 */
	protected final String getEnsembleType()
	{
		return ATVSTECentral.Application().getConfig("ensemble.type", "default");
	}
	
	protected final String getEnsembleVersion()
	{
		return ATVSTECentral.Application().getConfig("ensemble.version", "x.x.x.x");
	}
	
	/**
	 * Cuts the file name at the last occurrence of the application's default extension, so "song"
	 * plus that extension gives "song". pos > 0 keeps the name whole when the extension is absent
	 * (-1) or starts the name (0).
	 */
	protected String retrieveEnsembleName()
	{
		if (this.file == null) return "";
		String fileName = file.getName();
		int pos = fileName.lastIndexOf(ATVSTECentral.Application().getDefaultFileExtension());
		if (pos > 0) fileName = fileName.substring(0, pos);
		return fileName;
	}
	
	/**
	 * Drops references to the module and message collections.
	 */
	@Override
	public void finalize()
	{
		modules = null;
		outs = null;
		automations = null;
		triggers = null;
		releasers = null;
	}
	
}
