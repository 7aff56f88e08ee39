/*
 * Keeps the ordered list of an ensemble's modules alongside a map from id to module, and keeps the
 * two in step when modules are added, removed, replaced or moved. Adding checks the module's id
 * against the map before inserting it. Removing first unregisters the module from the ensemble's
 * outs, triggers, automations and releasers, then drops it from both collections and terminates
 * it. Add, remove and move call ensemble.IndicateStateChanged() after changing the list. Loading
 * hands each "module" XML element to clModuleAbstract.CreateFromXML and keeps failures as
 * warnings, while saving writes each module's full description in list order.
 */
package Weldedex.Common.Compute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class clModules implements Iterable<clModuleAbstract>, itStorable {
    
    /**
     * List order is the order used for iteration, index access and XML output; moduleIds holds the
     * same modules keyed by getId().
     */
    private List<clModuleAbstract> modules = new ArrayList<clModuleAbstract>(8);
    private Map<Long, clModuleAbstract> moduleIds = new HashMap<Long, clModuleAbstract>(8);
    public final DefaultEnsemble ensemble;
    
    /**
     * An id of 0 asks for a fresh random id. A nonzero id already in the map is rejected, and any
     * other id is returned as given. The id is not reserved until a module carrying it is added.
     */
    public long buildUniqueId(long id) throws AlreadyUsedIdException {
        if(id==0) return buildUniqueId();
        else if(moduleIds.containsKey(id)) throw new AlreadyUsedIdException("Id already in use");
        else return id;
    }
    
    public long buildUniqueId() {
        long id;
        do {
            // Math.random() lies in [0,1), so the rounded product is 0..10000 and the result is
            // 1..10001. It is never 0, the value that buildUniqueId(long) treats as a request for
            // a new id.
            id = Math.round(10000*Math.random())+1;
        } while (moduleIds.containsKey(id));
        return id;
    }
    
    public clModules(DefaultEnsemble e) {
        ensemble=e;
    }
    
    public clModuleAbstract add(int moduleType) throws Exception {
        return add(clModuleAbstract.CreateModule(moduleType, this));
    }

    public clModuleAbstract add(Class<? extends clModuleAbstract> menuClass) throws Exception {
        return this.add(modules.size(), menuClass);
    }
    
    public clModuleAbstract add(int index, Class<? extends clModuleAbstract> menuClass) throws Exception {
        return this.add(index, clModuleAbstract.CreateModule(menuClass, this));
    }
    
    public clModuleAbstract add(int index, int moduleType) throws Exception {
        return this.add(index, clModuleAbstract.CreateModule(moduleType, this));
    }
    
    public clModuleAbstract add(clModuleAbstract module) throws AlreadyUsedIdException {
        this.add(modules.size(), module);
        return module;
    }

    public clModuleAbstract add(int index, clModuleAbstract module) throws AlreadyUsedIdException {
        // The duplicate check runs before any change. A bad index makes modules.add throw before
        // the map is touched, so a failed add leaves both collections as they were.
        if(moduleIds.containsKey(module.getId())) throw new AlreadyUsedIdException("Cannot add this module to the list, beacuse a module with the same id is already in the list");
        modules.add(index, module);
        moduleIds.put(module.getId(), module);
        ensemble.IndicateStateChanged();
        return module;
    }
    
    /** Remove a module of the ensemble
     * It is removed to the list of modules.
     * All messages from and to this module are unregistered.
     * Messages from and to others modules, which are using this module, are unregistered too.
     * This module is also Terminated (modulenoint more functional)
     */
    public boolean remove(clModuleAbstract module) {
        // Unregistering runs first so the module's produced message can still be read and cleared
        // from other modules' sources. The returned flag reflects only automation links removed by
        // unregister.
        boolean bool = unregister(module);
        modules.remove(module);
        module.Terminate();
        moduleIds.remove(module.getId());
        ensemble.IndicateStateChanged();
        return bool;
    }
    
    public clModuleAbstract set(clModuleAbstract moduleOld, int moduleType) throws RegisteringException, AlreadyUsedIdException {
        clModuleAbstract moduleNew = null;
        try {
            moduleNew = clModuleAbstract.CreateModule(moduleType, this);
        } catch(NullPointerException e) { throw new RegisteringException("Cannot create the new module", e); }
        return set(moduleOld, moduleNew);
    }
    
    public clModuleAbstract set(clModuleAbstract moduleOld, Class<? extends clModuleAbstract> classModule) throws RegisteringException, AlreadyUsedIdException {
        clModuleAbstract moduleNew = null;
        try {
            moduleNew = clModuleAbstract.CreateModule(classModule, this);
        } catch(NullPointerException e) { throw new RegisteringException("Cannot create the new module", e); }
        return set(moduleOld, moduleNew);
    }

    public clModuleAbstract set(clModuleAbstract moduleOld, clModuleAbstract moduleNew) throws AlreadyUsedIdException, IndexOutOfBoundsException {
        // The new module is inserted at the old one's index, which shifts the old one right before
        // it is removed, so the new module takes its place. If moduleOld is absent, indexOf gives
        // -1 and add throws before anything changes.
        add(modules.indexOf(moduleOld), moduleNew);
        remove(moduleOld);
        moduleOld.Terminate();
        return moduleNew;
    }
    
    public clModuleAbstract set(int i, int moduleType) throws Exception {
        return set(modules.get(i),moduleType);
    }
    
    public clModuleAbstract get(int i) throws IndexOutOfBoundsException {
        return modules.get(i);
    }
    
    public clModuleAbstract getById(long id) throws IndexOutOfBoundsException {
        clModuleAbstract module = moduleIds.get(id);
        if(module==null) throw new IndexOutOfBoundsException("No module found with this Id");
        else return module;
    }
    
    public boolean move(clModuleAbstract moduleDe, clModuleAbstract moduleA) throws IndexOutOfBoundsException {
        if(moduleDe.equals(moduleA)) return true;
        // The index of moduleA is looked up after moduleDe is taken out, so moduleDe lands just
        // before moduleA. For example, moving A to C in [A,B,C,D] gives [B,C,D] and then
        // [B,A,C,D]. A null target appends to the end.
        modules.remove(moduleDe);
        if(moduleA!=null) {
            modules.add(modules.indexOf(moduleA), moduleDe);
        } else {
            modules.add(moduleDe);
        }
        ensemble.IndicateStateChanged();
        return true;
    }
    
    public boolean move(int idxModuleDe, int idxModuleA) throws IndexOutOfBoundsException {
        // A target index at or beyond size means move to the end. For example, move(0,4) on four
        // modules passes null and appends the first module.
        return move(modules.get(idxModuleDe),  idxModuleA<modules.size() ?  modules.get(idxModuleA) : null);
    }
    
    private boolean unregister(clModuleAbstract module) {
        boolean ret = false;
        // The produced message is captured before outs.unregister so that modules still using it
        // as a source can be found afterwards.
        itOutMsg oldOut = null;
        
        if(module instanceof itOutable) {
            oldOut = ((itOutable)module).getProducedMsg();
            ensemble.outs.unregister((itOutable)module);
        }
        
        if(module instanceof itTriggerable) ensemble.triggers.unregister((itTriggerable)module);
        if(module instanceof itTriggerMsg) ensemble.triggers.unregister((itTriggerMsg)module);
        
        for(itValueGiver giver : module.getTriggerValueGivers()) {
            // Non-short-circuit | makes every trigger value giver get unregistered even after one
            // has already returned true.
            ret = ret | ensemble.automations.unregister(giver);
        }
        
        clParamAbstract[] p = module.Params();
        if(p!=null) {
            for(int i=0; i<p.length; i++) {
                if (p[i] instanceof itAutomatable) ensemble.automations.unregister((itAutomatable)p[i]);
            }
        }
        
        if(module instanceof itReleaseMsg) {
            ensemble.releasers.unregister((itReleaseMsg) module);
        }
        if(p!=null) {
            for(int i=0; i<p.length; i++) {
                if (p[i] instanceof itReleasable) ensemble.releasers.unregister((itReleasable)p[i]);
            }
        }
        //Try to set a null input for any messages which was using this module as source
        if(oldOut!=null) {
            for(clModuleAbstract m: modules) {
                // Exceptions from setSource(null) are swallowed, so one module that refuses a null
                // source does not stop the rest from being cleared.
                if(m instanceof clModuleAbstractMidiTool) if(oldOut.equals(((clModuleAbstractMidiTool)m).getSource())) try {
                    ((clModuleAbstractMidiTool)m).setSource(null);
                } catch (Exception ex) {}
            }
        }
        return ret;
    }
    
    /** Re-initialize all module states and their sources
     */
    public void ReInitializeAll(long now) {
        for(clModuleAbstract module: modules)
                module.ReInitialize(now);
    }
    
    public Object[] toArray() {
        return modules.toArray();
    }
    
    public Iterator<clModuleAbstract> iterator() {
        return modules.iterator();
    }
    
    public int size() {
        return modules.size();
    }
    
    public int indexOf(clModuleAbstract module) {
        return modules.indexOf(module);
    }
    
    public static itStorable CreateFromXML(Element xml, DefaultEnsemble ensemble, List<Exception> warnings) throws LoadException {
        // getElementsByTagName matches "module" elements at any depth below xml. Each failure is
        // added to warnings and the loop goes on.
        NodeList enfants = xml.getElementsByTagName("module");
        for (int i = 0; i < enfants.getLength(); i++) {
            try {
                clModuleAbstract.CreateFromXML((Element) enfants.item(i), ensemble, warnings);
            } catch (Exception ex) {
                warnings.add(ex);
            }
        }
        // The ensemble's existing collection is returned rather than a new instance.
        return ensemble.modules;
    }
    
    public Node DescribeAsXML(Document doc) {
        Element element = doc.createElement("modules");
        Iterator<clModuleAbstract> it = modules.iterator();
        while(it.hasNext()) {
            element.appendChild(it.next().DescribeAsXML_Full(doc));
        }
        return element;
    }
    
    @Override
    public void finalize() {
        for (Iterator i = modules.iterator(); i.hasNext();) {
            clModuleAbstract module = (clModuleAbstract) i.next();
            // The module is taken off the list before unregister runs, so unregister's scan of
            // modules no longer includes it.
            i.remove();
            unregister(module);
            module.Terminate();
        }
    }
    
}
