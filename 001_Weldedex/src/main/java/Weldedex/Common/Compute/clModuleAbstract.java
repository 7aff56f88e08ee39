/*
 * Base class for modules kept in a clModules container, each with a parent, a numeric id, a float
 * value, an optional name and panel, and for outable modules one produced out message.
 * setProducedMsg and setExporting keep three things in step: the out message's producer link, its
 * registration in the ensemble's outs registry, and the "out" property-change event. ReInitialize
 * resets parameters and the out message, then gathers the trigger messages that must be handled
 * before this module. Static factories build modules by reflection from a type code or a class.
 * CreateFromXML, FillFromXML and DescribeAsXML_Full read and write the XML form, where a "message"
 * element refers to a module by id and a "module" element holds its full content.
 */
package Weldedex.Common.Compute;

import Weldedex.Common.GUI.itModulePanel;
import Weldedex.Common.Misc.ATVSTECentral;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class clModuleAbstract implements itMessage, itInternalRuntimeMessage
{
    /**
     * Never null, because the constructor rejects null. index() and every access to the ensemble's
     * outs registry go through it.
     */
    public final clModules parent;
    /**
     * Identity used by equals, compareTo and _isCompatible. When built through CreateModule it is
     * the value returned by modules.buildUniqueId.
     */
    public final long id;

    /**
     * Returned by _computeValue as long as available is true.
     */
    protected float value = 0;
    /**
     * Null means unnamed. setName stores "" as null, so getLabel then falls back to the type
     * label.
     */
    protected String name = null;
    protected itModulePanel panel = null;
    protected itOutMsg out = null;
    /**
     * Defaults to true, so setProducedMsg registers a new out message with the ensemble until
     * setExporting(false) is called.
     */
    protected boolean isExporting = true;
    protected boolean selectable = true;
    /**
     * ReInitialize sets this to Long.MIN_VALUE, so any real time compares as later.
     */
    protected long lastComputedTime = 0;

    /**
     * Listener support whose event source is this module.
     */
    private PropertyChangeSupport propertyChange;


    /**
     * InitParams is called last, after parent, id, propertyChange and available are set. In a
     * subclass it therefore runs before that subclass's own field initializers and constructor
     * body.
     */
    protected clModuleAbstract(final clModules parent, final long id) throws IllegalArgumentException
    {
        super();
        if (parent == null) {
            throw new IllegalArgumentException("The parent clModules cannot be null");
        }
        this.parent = parent;
        this.id = id;
        this.propertyChange = new PropertyChangeSupport(this);

        available = true;
        InitParams();
    }


    public void Terminate()
    {
    }


    public abstract clParamAbstract[] Params();

    protected abstract void InitParams() throws NullPointerException;

    /**
     * When false, _computeValue throws NeverTriggeredTriggerException and _isAvailable returns
     * false; the constructor sets it to true.
     */
    protected boolean available;
    /**
     * Ignores now and returns the stored value, so subclasses override it to compute anything
     * time-dependent.
     */
    protected float _computeValue(final long now) throws NeverTriggeredTriggerException
    {
        if (!available) {
            throw new NeverTriggeredTriggerException();
        }
        return value;
    }


    public int getValueType()
    {
        return itValueGiver.TYPE_BASEVALUE;
    }

    /**
     * Works in this order: reject non-outable modules, check MIDI trigger fields, swap msg for an
     * equal instance already in the ensemble's outs, return early if unchanged, reject a message
     * owned by another module, re-register when exporting, move the producer link, mark the
     * ensemble changed, fire "out", and store the new message last.
     */
    public void setProducedMsg(itOutMsg msg) throws RegisteringException
    {
        if (!(this instanceof itOutable)) {
            throw new IllegalArgumentException("Cannot set the out message of a non-outable module");
        }
        // A MIDI out message whose amount, note or channel is PARAM_TRIGGER takes that value from
        // a trigger, so the module must be itTriggerable.
        if (msg instanceof clMidiMsgOut) {
            clMidiMsgOut midi = (clMidiMsgOut)msg;
            if ((midi.amount == clMidiMsg.PARAM_TRIGGER
                || midi.note == clMidiMsg.PARAM_TRIGGER
                || midi.channel == clMidiMsg.PARAM_TRIGGER
            )
             && !(this instanceof itTriggerable))
            {
                throw new RegisteringException("Out messages that retrieve some of their values from a trigger cannot be used with non trggerable modules");
            }
        }
        itOutMsg m = ((itOutable)this).getProducedMsg();
        if (msg != null) {
            // Reusing the instance already known to the outs registry means a message loaded or
            // built separately still ends up shared with its existing registration.
            final itOutMsg msg2 = this.parent.ensemble.outs.find(msg);
            msg = ((msg2 != null) ? msg2 : msg);
        }
        // Equality is tested both ways because either side may be null; setting null when out is
        // already null also returns here with no event.
        if ((m != null && m.equals(msg)) || (msg != null && msg.equals(m))) {
            return;
        }
        if (msg != null) {
            // A message produced by this module itself passes, so only a different producer causes
            // the error.
            final itOutable othermodule = msg.getProducer();
            if (othermodule != null && !this.equals(othermodule)) {
                throw new RegisteringException("This message is already produced by " + othermodule);
            }
        }
        if (isExporting) {
            if (m != null) {
                this.parent.ensemble.outs.unregister((itOutable)this, m);
            }
            if (msg != null) {
                // The registry may return a different instance, and that instance is the one
                // linked and stored below.
                msg = this.parent.ensemble.outs.register((itOutable)this, msg);
            }
        }
        // Producer links are updated even when not exporting, so getProducer stays correct
        // whatever the export mode.
        if (m != null) {
            m.setProducer(null);
        }
        if (msg != null) {
            msg.setProducer((itOutable)this);
        }
        this.parent.ensemble.IndicateStateChanged();
        // Fired before out is assigned, so a listener that calls getProducedMsg during the event
        // still sees the old message.
        this.firePropertyChange("out", m, msg);
        this.out = msg;
    }

    public final itOutMsg getProducedMsg( )
    {
        if (!(this instanceof itOutable)) {
            throw new IllegalArgumentException("Cannot get the out message of a non-outable module");
        }
        return out;
    }

    /**
     * The flag is stored even when there is no out message. A message set later is registered by
     * setProducedMsg only if the flag is true at that time.
     */
    public void setExporting(final boolean exporting) throws RegisteringException
    {
        if (!(this instanceof itOutable)) {
            throw new IllegalArgumentException("Cannot set the out message of a non-outable module");
        }
        isExporting = exporting;
        if (out == null) {
            return;
        }
        if (exporting) {
            this.parent.ensemble.outs.register((itOutable)this, out);
        } else {
            this.parent.ensemble.outs.unregister((itOutable)this, out);
        }
    }

    public boolean isExporting()
    {
        if (!(this instanceof itOutable)) {
            throw new IllegalArgumentException("Cannot set the out message of a non-outable module");
        }
        return isExporting;
    }


    public abstract int Type();

    public abstract int SuperType();


    public final String getName()
    {
        return name;
    }

    /**
     * An empty name becomes null, so DescribeAsXML_Full then writes no name attribute.
     */
    public final void setName(final String name)
    {
        if ("".equals(name)) {
            this.name = null;
        } else {
            this.name = name;
        }
    }


    /**
     * A panel can only be attached when none is set, or cleared by passing null. For example
     * setPanel(a) then setPanel(b) throws, while setPanel(a), setPanel(null), setPanel(b)
     * succeeds.
     */
    public void setPanel(final itModulePanel panel) throws IllegalArgumentException
    {
        final itModulePanel oldPanel = this.panel;
        if (oldPanel != null && panel != null) {
            throw new IllegalArgumentException("This module has already a panel, cannot set a new one");
        }
        this.panel = panel;
    }

    /**
     * The position comes from the parent, so it can change as modules are added or removed, unlike
     * id.
     */
    public final int index()
    {
        return this.parent.indexOf(this);
    }

    @Override
    public String toString()
    {
        // For example, index 3 and id 42 give "Module 3(#42)".
        return "Module " + this.index() + "(#" + Long.toString(this.id) + ")";
    }


    /**
     * Builds "Module", then the panel's context string if a panel exists, then " - ", then the
     * name or "(type label)". With name "Bass" and no panel the result is "Module - Bass". If the
     * descriptor lookup throws, the label is empty; if it returns null, StringBuffer appends the
     * text "null".
     */
    public String getLabel()
    {
        final StringBuffer sb = new StringBuffer();
        sb.append("Module");
        final itModulePanel panel = this.getPanel();
        if (panel != null) {
            sb.append(" ").append(panel.getContainingApplication().getContextString(this));
        }
        sb.append(" - ");
        String label = this.name;
        if (label == null) {
            try {
                label = ATVSTECentral.Descriptor().getModuleTypeLabel(this.getClass());
                if (label != null) {
                    label = "(" + label + ")";
                }
            } catch (Exception e) {
                label = new String("");
            }
        }
        sb.append(label);
        return sb.toString();
    }


    /**
     * False whenever no panel is attached.
     */
    public boolean isVisible()
    {
        return panel == null ? false : panel.isPanelVisible();
    }

    public boolean isSelectable()
    {
        return this.selectable;
    }


    public long getId()
    {
        return this.id;
    }


    public itModulePanel getPanel()
    {
        return panel;
    }


    public boolean _isAvailable(final long now)
    {
        return available;
    }


    /**
     * The defaults below give no trigger value givers and no opposite message; subclasses override
     * them.
     */
    public itValueGiver[] getTriggerValueGivers()
    {
        return itValueGiver.noGivers;
    }

    public itValueGiver getTriggerValueGiver(final int forType)
    {
        return null;
    }

    public boolean checkCanGetOppositeMessage()
    {
        return false;
    }

    public itMessage getOppositeMessage() throws MidiDefinitionParseException
    {
        return null;
    }



    /**
     * Equal ids give 0 whatever the indices; otherwise order follows index(), and equal indices
     * with different ids give 1. For example, index 2 against index 5 gives -1. Non-module
     * operands are ordered by class name, and null sorts before any module.
     */
    public final int compareTo(final itComparable o) throws ClassCastException
    {
        if (o == null) {
            return 1;
        }
        if (!(o instanceof clModuleAbstract)) {
            return this.getClass().getName().compareTo(o.getClass().getName());
        }
        final int i = this.index();
        final int oi = ((clModuleAbstract)o).index();
        if (this.id == ((clModuleAbstract)o).id) {
            return 0;
        }
        if (i < oi) {
            return -1;
        }
        return 1;
    }


    /**
     * Objects that are not itComparable raise ClassCastException instead of returning false. Two
     * modules are equal exactly when their ids match.
     */
    @Override
    public boolean equals(final Object o) throws ClassCastException
    {
        if (o == null) {
            return false;
        }
        if (!(o instanceof itComparable)) {
            throw new ClassCastException(
                    "Only recognized messages can be compared: " + this.getClass().getName()
                    + " - " + o.getClass().getName());
       }
        if (!(o instanceof clModuleAbstract)) {
            return false;
        }
        return this.id == ((clModuleAbstract)o).id;
    }


    /**
     * Each parameter is reset before the out message. The trigger list is rebuilt from the
     * parameters as they stand after their own ReInitialize.
     */
    public void ReInitialize(final long now)
    {
        this.lastComputedTime = Long.MIN_VALUE;
        final clParamAbstract[] pp = this.Params();
        for (clParamAbstract p : pp) {
            p.ReInitialize(now);
        }
        if (out != null && !this.equals(out)) {
            this.out.ReInitialize(now);
        }

        // Collect the triggers that must be handled before this module
        final Set<itTriggerMsg> triggers = new HashSet<itTriggerMsg>();
        // A trigger is added for each automatable parameter whose automation giver comes from a
        // triggerable message that has a trigger. The set drops duplicates, so a trigger shared by
        // several parameters appears once.
        for (clParamAbstract p : pp) {
            if (p instanceof itAutomatable) {
                final itValueGiver giver = ((itAutomatable)p).getAutomationMessage();
                if (giver != null) {
                    final itMessage source = giver.getParentMessage();
                    if (source != null && source instanceof itTriggerable) {
                        final itTriggerMsg trigger = ((itTriggerable)source).getTriggerMessage();
                        if (trigger != null) {
                            triggers.add(trigger);
                        }
                    }
                }
            }
        }
        // The module's own trigger, if any, is added to the same list.
        if (this instanceof itTriggerable) {
            final itTriggerMsg trigger = ((itTriggerable)this).getTriggerMessage();
            if (trigger != null) {
                triggers.add(trigger);
            }
        }
        // The array is replaced on each call. getToBeTreatedBefore returns an empty array until
        // the first ReInitialize.
        ToBeTreatedBeforeTrigger = triggers.toArray(new itTriggerMsg[0]);
    }

    private itTriggerMsg[] ToBeTreatedBeforeTrigger = new itTriggerMsg[0];
    public itTriggerMsg[] getToBeTreatedBefore()
    {
        return ToBeTreatedBeforeTrigger;
    }


    /**
     * By default starting and stopping produce no MIDI events.
     */
    public Collection<clMidiEvent> _Start(final long now)
    {
        return Collections.<clMidiEvent>emptyList();
    }


    public Collection<clMidiEvent> _Stop(final long now)
    {
        return Collections.<clMidiEvent>emptyList();
    }



    /**
     * Passes id 0 to buildUniqueId. An AlreadyUsedIdException is turned into a null return rather
     * than thrown.
     */
    protected final static clModuleAbstract CreateModule(final int moduleType, final clModules modules)
        throws NullPointerException, RegisteringException
    {
        try {
            return clModuleAbstract.CreateModule(moduleType, modules, 0);
        } catch (AlreadyUsedIdException ex) {
            return null;
        }
    }

    protected final static clModuleAbstract CreateModule(final int moduleType, final clModules modules, final long id)
        throws NullPointerException, RegisteringException, AlreadyUsedIdException
    {
        // Maps the type code to a class through the central constructor registry, then uses the
        // class-based factory.
        final Class<? extends clModuleAbstract> c = ATVSTECentral.Constructor().getClassForType(moduleType);
        return CreateModule(c, modules, id);
    }


    protected final static clModuleAbstract CreateModule(final Class<? extends clModuleAbstract> c, final clModules modules)
        throws NullPointerException, RegisteringException
    {
        try {
            return clModuleAbstract.CreateModule(c, modules, 0);
        } catch (AlreadyUsedIdException ex) {
            return null;
        }
    }

    /**
     * Nothing here adds the module to modules; CreateFromXML calls modules.add afterwards.
     */
    protected final static clModuleAbstract CreateModule(final Class<? extends clModuleAbstract> c, final clModules modules, final long id)
        throws NullPointerException, RegisteringException, AlreadyUsedIdException
    {
        if (modules == null) {
            throw new NullPointerException("Cannot create and add a new module to an empty clModules");
        }
        // The id is resolved before any reflection, so an id conflict surfaces as
        // AlreadyUsedIdException before a constructor is looked up.
        final long uniqueId = modules.buildUniqueId(id);
        // getConstructor matches exact parameter types. The class needs a public constructor
        // taking the runtime class of modules and a primitive long.
        final Class[] ctParamLookup = { modules.getClass(), long.class };
        Constructor ct = null;
        try {
            ct = c.getConstructor(ctParamLookup);
        } catch (Exception ex) {
            ex.printStackTrace(ATVSTECentral.logger().log1);
            throw new RegisteringException("Error while getting module's constructor", ex);
        }
        final Object[] ctParamInit = { modules, uniqueId };
        try {
            // Any failure, including an exception thrown inside the module constructor, is logged
            // to log1 and wrapped in RegisteringException.
            return (clModuleAbstract)ct.newInstance(ctParamInit);
        } catch (Exception ex) {
            ex.printStackTrace(ATVSTECentral.logger().log1);
            throw new RegisteringException("Error while creating new module", ex);
        }
    }


    /**
     * Handles two element forms. A "message" element with type "module" refers to a module by
     * idmodule. A "module" element carries the full definition; any other element raises
     * LoadException.
     */
    public static clModuleAbstract CreateFromXML(final Element element, final DefaultEnsemble ensemble, final List<Exception> warnings)
        throws LoadException
    {
        clModuleAbstract module = null;

        if ("message".equals(element.getNodeName()) ) {
            if ("module".equals(element.getAttribute("type"))) {
                long id = 0;
                try {
                    id = Long.parseLong(element.getAttribute("idmodule"));
                } catch (Exception ex) {
                    throw new LoadException("Cannot find a correct value for the \"id\" attribute for message module", ex);
                }

                try {
                    // An IndexOutOfBoundsException from the lookup is treated the same as not
                    // found.
                    module = ensemble.modules.getById(id);
                } catch (IndexOutOfBoundsException ex) {
                }
                if (module == null) {
                    // A referenced module not loaded yet is built from its element in the same
                    // document. getElementById only finds attributes the DOM treats as ID type.
                    final Element elModule = element.getOwnerDocument().getElementById(Long.toString(id));
                    if (elModule != null) {
                        module = clModuleAbstract.CreateFromXML(elModule, ensemble, warnings);
                    }
                    if (module == null) {
                        throw new LoadException("Cannot find a module with id " + id);
                    }
                    // The element is removed after loading, so a later pass over the document does
                    // not build the same module a second time.
                    elModule.getParentNode().removeChild(elModule);
                }
                return module;
            } else {
                throw new LoadException("Cannot create a module based on a <Message type=\"" + element.getAttribute("type") + "\">");
            }
        } else if ("module".equals(element.getNodeName()) ) {
            int type = 0;
            long id = 0;
            try {
                type = Integer.parseInt(element.getAttribute("type"));
            } catch (Exception ex) {
                throw new LoadException("Cannot find a correct value for the \"type\" attribute for module", ex);
            }
            try {
                id = Long.parseLong(element.getAttribute("id"));
            } catch (Exception ex) {
                throw new LoadException("Cannot find a correct value for the \"id\" attribute for message module", ex);
            }

            try {
                // Any creation failure, including an id conflict, becomes a LoadException.
                module = clModuleAbstract.CreateModule(type, ensemble.modules, id);
            } catch (Exception ex) {
                throw new LoadException("Failed to load module", ex);
            }
            try {
                // An id already in use is ignored here. The module is added before FillFromXML, so
                // it is already in ensemble.modules while its out message and parameters load.
                ensemble.modules.add(module);
            } catch (AlreadyUsedIdException ex) {
            }
            
            module.FillFromXML(element, ensemble, warnings);
            
            return module;
        }
        throw new LoadException("Cannot load a module based on a <" + element.getNodeName() + "> xml node");
    }

    /**
     * Errors are collected in warnings rather than thrown, so one bad part does not stop the rest
     * loading.
     */
    protected void FillFromXML(final Element elModule, final DefaultEnsemble ensemble, final List<Exception> warnings)
        throws LoadException
    {
        try {
            final String name = elModule.getAttribute("name");
            if (name != null && !"".equals(name)) {
                this.setName(name);
            }
        } catch (Exception ex) {
            warnings.add(new LoadException(this.toString() + ": Cannot set the name for message module", ex));
        }

        if (this instanceof itOutable) {
            // getElementsByTagName matches descendants at any depth in document order, and only
            // the first "outs" and its first "message" are used.
            Element elOut = (Element)elModule.getElementsByTagName("outs").item(0);
            try {
                if (elOut != null) {
                    final Element elMessage = (Element)elOut.getElementsByTagName("message").item(0);
                    final itOutMsg message = (itOutMsg)clModuleAbstract.GetMessageFromXML(DefaultMessageConstructor.CONTEXTOUT, elMessage, ensemble, warnings);
                    this.setProducedMsg(message);
                } else {
                    // Without an outs element any current out message is removed.
                    this.setProducedMsg(null);
                }
            } catch (Exception ex) {
                warnings.add(new LoadException(this.toString() + ": Cannot add out message", ex));
            }

            // Applied after setProducedMsg. While exporting is still true the message is
            // registered, then setExporting(false) unregisters it. Boolean.valueOf gives false for
            // any text other than "true", ignoring case.
            elOut = (Element)elModule.getElementsByTagName("export").item(0);
            if (elOut != null) {
                try {
                    this.setExporting(Boolean.valueOf(elOut.getTextContent()));
                } catch (Exception ex) {
                    warnings.add(new LoadException(this.toString() + ": Cannot set export mode", ex));
                }
            }
        }

        // As above, this matches "param" elements at any depth under the module element, not only
        // direct children.
        final NodeList pp = elModule.getElementsByTagName("param");
        for (int i=0; i<pp.getLength(); ++i) {
            final Element elParam = (Element)pp.item(i);
            try {
                clParamAbstract.CreateFromXML(elParam, this, warnings);
            } catch (LoadException ex) {
                warnings.add(ex);
            }
        }
    }


    /**
     * Short reference form, read back by the "message" branch of CreateFromXML.
     */
    public Node DescribeAsXML(final Document doc)
    {
        final Element element = doc.createElement("message");
        element.setAttribute("type", "module");
        element.setAttribute("idmodule", Long.toString(this.getId()));
        return element;
    }

    /**
     * Full form read by the "module" branch. Elements are written as attributes type, id and
     * optional name, then outs, export and the params. Every outable module gets an export
     * element, even without an out message.
     */
    public Node DescribeAsXML_Full(final Document doc)
    {
        final Element elModule = doc.createElement("module");
        elModule.setAttribute("type", Integer.toString(this.Type()));
        elModule.setAttribute("id", Long.toString(this.getId()));
        if (this.name != null) {
            elModule.setAttribute("name", this.name);
        }

        if (this instanceof itOutable) {
            final itOutMsg out = this.getProducedMsg();
            if (out != null) {
                final Element elOut = doc.createElement("outs");
                elOut.appendChild(out.DescribeAsXML(doc));
                elModule.appendChild(elOut);
            }
            final Element elExport = doc.createElement("export");
            elExport.setTextContent(Boolean.toString(this.isExporting));
            elModule.appendChild(elExport);
        }

        final clParamAbstract[] params = this.Params();
        for (int i=0; i<params.length; ++i) {
            elModule.appendChild(params[i].DescribeAsXML(doc));
        }

        return elModule;
    }


    /**
     * The message class is chosen from the context and the element. Its public static
     * CreateFromXML(Element, DefaultEnsemble, List) is then called by reflection; invoking with a
     * null target requires that method to be static.
     */
    public static itMessage GetMessageFromXML(final int context, final Element elMessage, final DefaultEnsemble ensemble, final List<Exception> warnings)
        throws LoadException
    {
        itMessage message = null;

        final Class<? extends itMessage> messageClass = ATVSTECentral.MessageConstructor().getClassForType(context, elMessage);
        final Class[] ctParamLookup = { Element.class, DefaultEnsemble.class, List.class };
        Method method = null;
        try {
            method = messageClass.getMethod("CreateFromXML", ctParamLookup);
        } catch (Exception ex) {
            throw new LoadException("Error while getting CreateFromXML", ex);
        }
        final Object[] ctParamInit = { elMessage, ensemble, warnings };
        try {
            message = (itMessage)method.invoke(null, ctParamInit);
            return message;
        } catch (InvocationTargetException ex) {
            // The wrapper is unwrapped, so the LoadException's cause is the exception thrown
            // inside CreateFromXML.
            throw new LoadException("Error while calling CreateFromXML", ex.getTargetException());
        } catch (Exception ex) {
            throw new LoadException("Error while calling CreateFromXML", ex);
        }
    }


    public void addPropertyChangeListener(final PropertyChangeListener listener)
    {
        this.propertyChange.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener)
    {
        this.propertyChange.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener)
    {
        this.propertyChange.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener)
    {
        this.propertyChange.removePropertyChangeListener(propertyName, listener);
    }

    public PropertyChangeListener[] getPropertyChangeListeners()
    {
        return this.propertyChange.getPropertyChangeListeners();
    }

    public PropertyChangeListener[] getPropertyChangeListeners(final String propertyName)
    {
        return this.propertyChange.getPropertyChangeListeners(propertyName);
    }

    /**
     * PropertyChangeSupport sends no event when the old and new values are equal and both
     * non-null.
     */
    protected void firePropertyChange(final String Name, final Object oldValue, final Object newValue)
    {
        this.propertyChange.firePropertyChange(Name, oldValue, newValue);
    }

    protected void firePropertyChange(final PropertyChangeEvent event)
    {
        this.propertyChange.firePropertyChange(event);
    }






    /**
     * A runtime message is compatible only if it is a module with the same id.
     */
    public boolean _isCompatible(itRuntimeMsg msg)
    {
        if (!(msg instanceof clModuleAbstract)) {
            return false;
        }
        return ((clModuleAbstract)msg).getId() == this.getId();
    }





    /**
     * Value giver tied to a module, whose availability follows the module's _isAvailable.
     */
    public static abstract class clAbstractModuleValueGiver extends clAbstractValueGiver
    {
        /**
         * Package-private copy of the module passed to the constructor, kept for _isAvailable.
         */
        clModuleAbstract parent;
        public clAbstractModuleValueGiver(final clModuleAbstract trigger, final int type)
        {
            super(trigger, type);
            parent = trigger;
        }


        @Override
        public boolean _isAvailable(final long now)
        {
            return parent._isAvailable(now);
        }
    }

}
