/*
 * Label used as an activity light. A call to _Trigger shows the on icon and starts or restarts a
 * 100 ms Swing timer; when the timer fires, the off icon comes back and the timer stops. The label
 * implements itTriggerable around a trigger message fixed at construction, and setInactif
 * unregisters it from the application's trigger registry. Listener handling, XML description and
 * loading are empty or return null.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.DefaultEnsemble;
import Weldedex.Common.Compute.DefaultWeldedexApplication;
import Weldedex.Common.Compute.LoadException;
import Weldedex.Common.Compute.TriggerPerformedListener;
import Weldedex.Common.Compute.itComparable;
import Weldedex.Common.Compute.itRuntimeMsg;
import Weldedex.Common.Compute.itStorable;
import Weldedex.Common.Compute.itTriggerMsg;
import Weldedex.Common.Compute.itTriggerable;
import Weldedex.Common.Misc.ATVSTECentral;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Timer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A clPlayingIndicator is a graphic light icon that can be linked to a trigger message
    and will turn on for a few periods to indicate that it is receiving something ...
 */
class clPlayingIndicator extends JLabel implements itTriggerable, ActionListener
{
	/**
	 * Colour codes for the constructor; any value other than GREEN or YELLOW takes the final else
	 * branch.
	 */
	public static int RED=1;
	public static int GREEN=2;
	public static int YELLOW=3;
	
	/**
	 * Milliseconds the light stays on after the latest trigger.
	 */
	private static int DELAY=100; // in ms
	
	private itTriggerMsg trigger;
	private ImageIcon off;
	private ImageIcon on;
	private Timer timer;
	DefaultWeldedexApplication atvste;
	
	
	public clPlayingIndicator(DefaultWeldedexApplication atvste, itTriggerMsg message) throws NullPointerException
	{
		this(atvste, message, RED);
	}
	
	public clPlayingIndicator(DefaultWeldedexApplication atvste, itTriggerMsg message, int color) throws NullPointerException
	{
		// Null arguments are only logged, not rejected, so construction carries on with whatever
		// was passed.
		if (atvste == null || message == null) {ATVSTECentral.logger().log1.println("An ATVSTE and a  trigger message should be both provided for this class" );}
		
		if (off ==null){}
		
		if (color == clPlayingIndicator.GREEN)	
			{if (on ==null){}}
		else if (color == clPlayingIndicator.YELLOW)	
			{if (on ==null){}}
		else
			{if (on ==null){}}
		
		setIcon(off);
		setBorder(BorderFactory.createEtchedBorder());
		
		trigger = message;
		this.atvste = atvste ;

		// The timer calls actionPerformed on this label after DELAY ms.
		timer = new Timer(DELAY, this);
	}

	public void _Trigger(itRuntimeMsg trigger, long now)
	{
		setIcon(on);
			
		// Restarting a running timer extends the lit period, so triggers 50 ms apart keep the
		// light on until 100 ms after the last one.
		if (timer.isRunning()) timer.restart();
		else timer.start();
	}
	
	public void actionPerformed(ActionEvent evt)
	{
		setIcon(off);
		// A Swing timer repeats by default; stopping it here makes it fire once per burst of
		// triggers.
		timer.stop();
	}
	
	public void setTriggerMessage(itTriggerMsg message) throws Exception
	{
		// The trigger message is fixed at construction, so any attempt to change it throws.
		throw new IllegalAccessException("Can not set a triggering message for this indicator");
	}
	
	public itTriggerMsg getTriggerMessage() {return trigger;}
	public void addTriggerPerformedListener(TriggerPerformedListener listener){}
	public void removeTriggerPerformedListener(TriggerPerformedListener listener){}
	public TriggerPerformedListener[] getTriggerPerformedListeners(){return null;}
	
	public int compareTo(itComparable o) 
	{
		// Objects of other classes are ordered by class name.
		if (!(o instanceof clPlayingIndicator)) return getClass().getName().compareTo(o.getClass().getName());
		
		int otherHash = o.hashCode();
		int thisHash = this.hashCode();
		
		// Indicators sort by descending hash code: when this hash is higher the result is -1, and
		// equal hashes give 0.
		return (otherHash < thisHash) ? -1 : (otherHash == thisHash ? 0 : 1);
	}
	
	public void setInactif() {atvste.triggers().unregister(this, trigger);}
	
	public Node DescribeAsXML(Document doc) {return null;}
	
	public static itStorable CreateFromXML(Element elMessage, DefaultEnsemble ensemble, List<Exception> warnings)throws LoadException 
	{return null;}
}
