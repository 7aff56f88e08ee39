/*
 * Represents one MIDI short message, or a pattern for one, as four numbers (status, amount, note,
 * channel), where negative PARAM_ constants act as placeholders for wildcard or absent fields.
 * Every constructor and setter sends candidate values through isValidDefinition. By default that
 * calls CanCast, which checks which fields the status needs and the 0..127 and 0..15 ranges, and
 * only then are the fields committed and the full flag recomputed. Only full messages, holding no
 * ANY or VALUE placeholder, can be packed into bytes by getVSTByte or into a javax ShortMessage by
 * export. Patterns are instead matched against concrete messages by _isCompatible. The class also
 * renders HTML labels for display and saves and loads itself as a "message" XML element.
 */
package Weldedex.Common.Compute;

import Weldedex.Common.Misc.ATVSTECentral;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.ShortMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class clMidiMsg implements itMessage, itMessageCreatableFromScratch {
    
    // -128 to -131: strings are shown instead
    public static final int PARAM_ANY = -128;
    public static final int PARAM_UNUSED = -129;
    public static final int PARAM_VALUE = -130;
    public static final int PARAM_TRIGGER = -131;
    /**
     * Status-only pseudo value just outside the range named above; as a status it lets a pattern
     * match both NOTE_ON and NOTE_OFF, and it never counts as full, so such a pattern cannot be
     * exported.
     */
    public static final int PARAM_STATUS_NOTEONOFF = -132;

    /**
     * Indexed directly by controller number through cc2String, so the array keeps 128 entries in
     * CC order; for example, index 7 reads "#7: Volume".
     */
    public static final String[] ControlNames = new String[]{
         "#0: Banksel",         "#1: Modulation",
         "#2: Breath",          "#3",
         "#4: Foot",            "#5: Portamento",
         "#6: DataEntry",       "#7: Volume",
         "#8: Balance",         "#9",
         "#10: Pan",            "#11: Expression",
         "#12: GenPurp1",       "#13: GenPurp2",
         "#14: GenPurp3",       "#15: GenPurp4",
         "#16",                 "#17",
         "#18",                 "#19",
         "#20",                 "#21",
         "#22",                 "#23",
         "#24",                 "#25",
         "#26",                 "#27",
         "#28",                 "#29",
         "#30",                 "#31",
         "#32: BankSelLSB",     "#33: Mod LSB",
         "#34: BreathLSB",      "#35: FootLSB",
         "#36: PortaLSB",       "#37: DataEntLSB",
         "#38: VolumeLSB",      "#39: BalanceLSB",
         "#40",                 "#41: Pan LSB",
         "#42: Expr LSB",       "#43",
         "#44",                 "#45",
         "#46",                 "#47",
         "#48",                 "#49",
         "#50",                 "#51",
         "#52",                 "#53",
         "#54",                 "#55",
         "#56",                 "#57",
         "#58",                 "#59",
         "#60",                 "#61",
         "#62",                 "#63",
         // switch CCs
         "#64: Sustain",        "#65: Porta On/Off",
         "#66: Sostenuto",      "#67: Soft pedal",
         "#68: Legato fs",      "#69: Hold 2",
         "#70: Sound var",      "#71: Harmonique",
         "#72: Release time",   "#73: Attack time",
         "#74: Cut-off",        "#75",
         "#76",                 "#77",
         "#78",                 "#79",
         "#80: GenPurp5",       "#81: GenPurp6",
         "#82: GenPurp7",       "#83: GenPurp8",
         "#84: Porta ",         "#85",
         "#86",                 "#87",
         "#88",                 "#89",
         "#90",                 "#91: ExtFx1 Depth",
         "#92: ExtFx2 Depth",   "#93: ExtFx3 Depth",
         "#94: ExtFx4 Depth",   "#95: ExtFx5 Depth",
         "#96: Data inc",       "#97: Data dec",
         "#98: Nrpn LSB",       "#99: Nrpn MSB",
        "#100: Rpn LSB",       "#101: Rpn MSB",
        "#102",                "#103",
        "#104",                "#105",
        "#106",                "#107",
        "#108",                "#109",
        "#110",                "#111",
        "#112",                "#113",
        "#114",                "#115",
        "#116",                "#117",
        "#118",                "#119",
       // ChMode
        "#120: AllSound off",  "#121: Reset ",
        "#122: Local ",        "#123: AllNotes off",
        "#124: Omni ON",       "#125: Omni OFF",
        "#126: Mono ON",       "#127: Poly ON"
        };
    /**
     * Twelve pitch classes starting at C, indexed by note % 12 in note2String.
     */
    public static final String[] NotesNames = new String[]{"C","C#","D","D#","E","F","F#","G","G#","A","A#","B"};
    /**
     * Maps status values, plus the PARAM_STATUS_NOTEONOFF pseudo status, to display names;
     * iteration follows insertion order, and a missing key is how toString and status2String
     * detect an unknown status.
     */
    public static final Map<Integer,String> StatusNames;
    static {
        StatusNames = new LinkedHashMap<>();
        StatusNames.put(ShortMessage.START, "Start");
        StatusNames.put(ShortMessage.CONTINUE, "Continue");
        StatusNames.put(ShortMessage.STOP, "Stop");

        StatusNames.put(ShortMessage.NOTE_ON, "Note On");
        StatusNames.put(ShortMessage.NOTE_OFF, "Note Off");
        StatusNames.put(PARAM_STATUS_NOTEONOFF, "Note On/Off");

        StatusNames.put(ShortMessage.POLY_PRESSURE, "Polyphonic aftertouch");
        StatusNames.put(ShortMessage.CONTROL_CHANGE, "CC");
        StatusNames.put(ShortMessage.PROGRAM_CHANGE, "Program Change");
        StatusNames.put(ShortMessage.CHANNEL_PRESSURE, "Channel aftertouch");
        StatusNames.put(ShortMessage.PITCH_BEND, "Pitch Bend");
    }

    /**
     * midi values; negative values are the PARAM_ placeholders
     */
    protected int status = PARAM_UNUSED,
                  channel = PARAM_UNUSED,
                  note = PARAM_UNUSED;

    /**
     * parameter
     * note velocity for NOTE_ON
     * control amount for CC
     * aftertouch pressure
     * pitch bend
     * etc
     */
    protected float amount = PARAM_UNUSED;

    /**
     * Recomputed by CheckIsFullMessage after every successful change; getVSTByte and export refuse
     * to run while it is false.
     */
    protected boolean full; // no parameter is PARAM_ANY or PARAM_VALUE

                             /**
                              * Static, so shared by all instances: CanCast logs a stack trace only
                              * for the first layout failure, and ReInitialize turns that logging
                              * back on.
                              */
                             static boolean printNextStackTrace = true;

    /**
     * Parses a four-byte array: the first byte is the status with the channel in its low nibble,
     * and the next two are the data bytes; the fourth byte is length-checked but never read.
     * START, CONTINUE and STOP keep their whole byte and leave channel, note and amount at
     * PARAM_UNUSED.
     */
    public clMidiMsg(byte msg[]) throws MidiDefinitionParseException {
        // check
        if (msg.length > 4) {
            throw new MidiDefinitionParseException("Message should not have more than four bytes (" + msg.length + " bytes)");
        }
        else if (msg.length < 4) {
            throw new MidiDefinitionParseException("Message should have four bytes (" + msg.length + " bytes)");
        }
        // The & 0xFF turns the signed Java byte into 0..255 before it is compared with the
        // realtime status values.
        if ((msg[0] & 0xFF) == ShortMessage.START || (msg[0] & 0xFF) == ShortMessage.CONTINUE || (msg[0] & 0xFF) == ShortMessage.STOP) {
            status = msg[0] & 0xFF;
        }
        else {
            // Channel messages split the byte: 0x93 gives status 0x90 (NOTE_ON) and channel 3.
            status = msg[0] & 0xF0; // la status
            channel = msg[0] & 0x0F; // la channel
            if (status == ShortMessage.NOTE_ON || status == ShortMessage.NOTE_OFF) {
                amount = msg[2] & 0x7F; // velocity *** Note On avec velocity a 0 = Note Off
                // Example: 0x93 0x3C 0x00 becomes NOTE_OFF on channel 3, note 60. The velocity is
                // then reset to PARAM_UNUSED so the result has the NOTE_OFF layout that CanCast
                // demands.
                if (status == ShortMessage.NOTE_ON && amount == 0) {
                    status = ShortMessage.NOTE_OFF;
                }
                note = msg[1] & 0x7F; // note numero
                if (status == ShortMessage.NOTE_OFF) {
                    amount = PARAM_UNUSED; // velocity inutile
                }
            }
            else if (status == ShortMessage.POLY_PRESSURE) {
                note = msg[1] & 0x7F; // note numero
                amount = msg[2] & 0x7F; // pressure
            }
            else if (status == ShortMessage.CONTROL_CHANGE) {
                note = msg[1] & 0x7F; // control numéro !!
                amount = msg[2] & 0x7F; // valeur du CC
            }
            else if (status == ShortMessage.PROGRAM_CHANGE) {
                amount = msg[1] & 0x7F; // program numero
            }
            else if (status == ShortMessage.CHANNEL_PRESSURE) {
                amount = msg[1] & 0x7F; // pressure
            }
            else if (status == ShortMessage.PITCH_BEND) {
                // Pitch bend is 14 bits, LSB in byte 1 and MSB in byte 2, giving 0..16383.
                // Dividing by 64.5 and subtracting 127 maps this to -127..127: 0 gives -127, 16383
                // gives exactly 127, and the centre 0x00 0x40 (8192) gives about 0.008.
                int iAmount = ((msg[2] & 0x7F) * 128) + (msg[1] & 0x7F);

                amount = (iAmount / 64.5f) - 127; // 2 bytes!
            }
            else {
                // Any other command is rejected; the message text holds the status and the high
                // nibble of each byte.
                StringBuffer sb = new StringBuffer(status+ ": ");
                for (int i = 0; i < msg.length; i++) {
                    if (i > 0) {
                        sb.append(" - ");
                    }
                    sb.append(msg[i] & 0xF0);
                }
                throw new MidiDefinitionParseException("Unsupported or misformated message (" + sb.toString() + ")");
            }
        }
        // The parsed fields still go through the overridable check, so a subclass can reject a
        // well-formed MIDI message that does not fit its own rules.
        if (!isValidDefinition(status,amount,note,channel)) {
            throw new MidiDefinitionParseException("Cannot parse this data into a valid midi définition", status, amount, note, channel);
        }
        full = CheckIsFullMessage(status, amount, note, channel);
    }
    /**
     * Builds a message or pattern from raw field values, any of which may be a PARAM_ placeholder.
     * A NOTE_ON with amount 0 is stored as NOTE_OFF with amount PARAM_UNUSED, but validation runs
     * on the arguments as given. For example, (NOTE_ON, 0, 60, 0) passes the NOTE_ON layout check
     * and is kept as (NOTE_OFF, PARAM_UNUSED, 60, 0).
     */
    public clMidiMsg(int statusS, float amountS, int noteS, int channelS) throws MidiDefinitionParseException {
        status = statusS;
        amount = amountS;
        channel = channelS;
        note = noteS;
        if (status == ShortMessage.NOTE_ON && amount == 0) { //  Note On avec velocity a 0 = Note Off
            status = ShortMessage.NOTE_OFF;
            amount = PARAM_UNUSED;
        }
        if (!isValidDefinition(statusS,amountS,noteS,channelS)) {
            throw new MidiDefinitionParseException("Cannot parse this data into a valid midi définition", statusS, amountS, noteS, channelS);
        }
        full = CheckIsFullMessage(status, amount, note, channel);
    }
    /**
     * Copies through the checking constructor, so the fields are validated again. Because
     * isValidDefinition is virtual, a subclass override is the one called, and a copy that breaks
     * the subclass's rules throws.
     */
    protected clMidiMsg(clMidiMsg msg) throws MidiDefinitionParseException {
        this(msg.status, msg.amount, msg.note, msg.channel);
    }

    /**
     * Index order is 0 status, 1 amount, 2 note, 3 channel, the same as in getBytes and set; int
     * fields are widened to float.
     */
    public float get(int numGet) {
        switch (numGet) {
        	case 0: return status;
        	case 1: return amount;
        	case 2: return note;
        	case 3: return channel;
        }
        throw new IndexOutOfBoundsException("Index should be in the [0..3] range");
    }
    /**
     * Validates a candidate tuple with just one field replaced before it touches the object, so a
     * rejected value leaves every field and full as they were. Indexes 0, 2 and 3 truncate the
     * float to int, so set(2, 60.9f) stores note 60.
     */
    public void set(int numSet, float toSet) throws MidiDefinitionParseException {
        int s = status;
        int n = note;
        float a = amount;
        int c = channel;

        switch (numSet) {
        	case 0: s = (int)toSet; break;
        	case 1: a = toSet; break;
        	case 2: n = (int)toSet; break;
        	case 3: c = (int)toSet; break;
        	default: throw new IndexOutOfBoundsException("Index should be in the [0..3] range");
        }
        // check valid
        if (!isValidDefinition(s, a, n, c)) {
            throw new MidiDefinitionParseException("Cannot parse this data into a valid midi définition", s, a, n, c);
        }

        switch (numSet) {
            case 0: status = s; break;
            case 1: amount = a; break;
            case 2: note = n; break;
            case 3: channel = c; break;
        }
        full = CheckIsFullMessage(status, amount, note, channel);
    }
    /**
     * Returns a new array in the same order as get.
     */
    public float[] getBytes() {
        float values[] = new float[4];
        values[0] = status;
        values[1] = amount;
        values[2] = note;
        values[3] = channel;
        return values;
    }
    /**
     * Packs a full message as [status plus channel, data1, data2, 0]; the fourth byte is never
     * written and stays 0.
     */
    public byte[] getVSTByte() {
        if (!full) {
            throw new MidiRuntimeParseException("Cannot export VSTBytes of a non full midi message");
        }
        byte []vstbytes = new byte[4];
        vstbytes[0] = (byte) status;
        if (status == ShortMessage.START || status == ShortMessage.CONTINUE || status == ShortMessage.STOP) {
            // do nothing
        }
        else {
            // Adds the channel into the low nibble: NOTE_ON 0x90 with channel 3 gives 0x93.
            vstbytes[0] += channel;
            // These three statuses carry the note or controller number in data1 and the velocity,
            // pressure or CC value in data2.
            if (status == ShortMessage.NOTE_ON || status == ShortMessage.POLY_PRESSURE || status == ShortMessage.CONTROL_CHANGE) {
                vstbytes[2] = (byte) ((int) amount);
                vstbytes[1] = (byte) note;
            }
            else if (status == ShortMessage.NOTE_OFF) {
                vstbytes[1] = (byte) note;
                // NOTE_OFF stores PARAM_UNUSED as its amount, so velocity 0 is written in its
                // place.
                vstbytes[2] = 0;
            }
            else if (status == ShortMessage.PITCH_BEND) {
                // Reverses the parsing scale: amount 0 gives round(127 * 64.5) = round(8191.5) =
                // 8192, split into MSB 64 and LSB 0, and amount 127 gives 16383.
                int a2 = Math.round((amount+127) * 64.5f); // 2 bytes!
                vstbytes[2] = (byte) (a2 / 128);
                vstbytes[1] = (byte) (a2 % 128);
            }
            else {
                // Remaining statuses, such as PROGRAM_CHANGE and CHANNEL_PRESSURE, send the amount
                // as their single data byte.
                vstbytes[1] = (byte) ((int) amount); // la valeur
            }
        }
        return vstbytes;
    }
    public int status() { return status; }
    public int note() { return note; }
    public float amount() { return amount; }
    public int channel() { return channel; }

    /**
     * Copies a javax ShortMessage into four bytes ordered status, data1, data2, channel, with the
     * channel nibble stripped from the status. This order differs from get's order of status,
     * amount, note, channel.
     */
    protected static final byte[] MidiBytesToVSTBytes(ShortMessage msg) {
    	byte raw[] = new byte[4]; // [0] = status, [1] = note, [2] = amount, [3] = channel

    	raw[0] = (byte) msg.getCommand();
    	raw[1] = (byte) msg.getData1();
    	raw[2] = (byte) msg.getData2();
    	raw[3] = (byte) msg.getChannel(); // non utilisé
    	return raw;
    }
    /**
     * True when no field is a wildcard. ANY in any field, the NOTEONOFF pseudo status, or VALUE in
     * amount, note or channel makes a message not full; PARAM_UNUSED and PARAM_TRIGGER still count
     * as full.
     */
    protected final static boolean CheckIsFullMessage(int status, float amount, int note, int channel) {
        return (    status != PARAM_ANY
                &&  status != PARAM_STATUS_NOTEONOFF
                &&  amount != PARAM_ANY
                &&  note != PARAM_ANY 
                &&	channel != PARAM_ANY
                &&  amount != PARAM_VALUE
                &&  note != PARAM_VALUE
                &&	channel != PARAM_VALUE);
    }
    /**
     * Applies the same checks to an existing message's four fields.
     */
    public static boolean CanCast(clMidiMsg msg) throws MidiDefinitionParseException {
        return CanCast(msg.status, msg.amount, msg.note, msg.channel);
    }
    /**
     * Returns true or throws; it never returns false. It first checks which fields the status
     * requires or forbids, then checks concrete values: note 0..127, amount 0..127 (-127..127 for
     * PITCH_BEND), channel 0..15. A status not named in the chain, including PARAM_ANY with unused
     * note and amount, gets only the range check.
     */
    public static boolean CanCast(int status, float amount, int note, int channel) throws MidiDefinitionParseException {
        boolean ok = true;
        // check
        if (status == PARAM_UNUSED || status == PARAM_VALUE) {
            throw new MidiDefinitionParseException("Invalid Status value",status, amount, note, channel);
        }
        else if (status == PARAM_ANY && (note != PARAM_UNUSED || amount != PARAM_UNUSED)) {
            throw new MidiDefinitionParseException("If status is undefined, the rest of the message description should be unedfined too",status, amount, note, channel);
        }
        else if (status == ShortMessage.START || status == ShortMessage.CONTINUE || status == ShortMessage.STOP) {
            if (note != PARAM_UNUSED || amount != PARAM_UNUSED || channel != PARAM_UNUSED) {
                ok = false;
            }
        }
        else if (status == ShortMessage.NOTE_ON || status == ShortMessage.POLY_PRESSURE || status == ShortMessage.CONTROL_CHANGE) {
            if (note == PARAM_UNUSED || amount == PARAM_UNUSED || channel == PARAM_UNUSED) {
                ok = false;
            }
        }
        else if (status == ShortMessage.NOTE_OFF || status == PARAM_STATUS_NOTEONOFF) {
            if (note == PARAM_UNUSED || amount != PARAM_UNUSED || channel == PARAM_UNUSED) {
                ok = false;
            }
        }
        else if (status == ShortMessage.PROGRAM_CHANGE || status == ShortMessage.CHANNEL_PRESSURE || status == ShortMessage.PITCH_BEND) {
            if (note != PARAM_UNUSED || amount == PARAM_UNUSED || channel == PARAM_UNUSED) {
                ok = false;
            }
        }
        // Layout failures are logged at most once through the shared flag and then thrown; range
        // failures below are thrown without logging.
        if (!ok) {
            MidiDefinitionParseException ex = new MidiDefinitionParseException("Unsupported or misformated message", status, amount, note, channel);
            if (printNextStackTrace) {
                ex.printStackTrace(ATVSTECentral.logger().log1);
                printNextStackTrace = false;
            }
            throw ex;
        }
        // range check of the concrete values
        if ((   note != PARAM_UNUSED && note != PARAM_VALUE && note != PARAM_ANY && note != PARAM_TRIGGER &&
                    (note < 0 || note > 127)
            ) ||
            (   	amount != PARAM_UNUSED && amount != PARAM_VALUE && amount != PARAM_ANY && amount != PARAM_TRIGGER &&
                    (amount < (status == ShortMessage.PITCH_BEND ? -127 : 0) || amount > 127)
            ) ||
            (   	channel != PARAM_UNUSED && channel != PARAM_ANY && channel != PARAM_TRIGGER &&
                    (channel < 0 || channel > 15)
            )){
            throw new MidiDefinitionParseException("Invalid message values",status, amount, note, channel);
        }
        return true;
    }
    /**
     * Hook used by every constructor and setter; a subclass can override it to narrow what it
     * accepts.
     */
    protected boolean isValidDefinition(int status, float amount, int note, int channel) throws MidiDefinitionParseException {
        return CanCast(status, amount, note, channel);
    }

    /**
     * Each single-field setter validates the whole tuple with the new value first. For example,
     * changing status from CONTROL_CHANGE to PROGRAM_CHANGE fails while note is still set, so such
     * a switch needs a new message built with all four fields.
     */
    public void setStatus(int s) throws MidiDefinitionParseException {
        if (!isValidDefinition(s, amount, note, channel)) {
            throw new MidiDefinitionParseException("Cannot parse this data into a valid midi définition", s, amount, note, channel);
        }
        status = s;
        full = CheckIsFullMessage(status, amount, note, channel);
    }
    public void setNote(int n) throws MidiDefinitionParseException {
        if (!isValidDefinition(status, amount, n, channel)) {
            throw new MidiDefinitionParseException("Cannot parse this data into a valid midi définition", status, amount, n, channel);
        }
        note = n;
        full = CheckIsFullMessage(status, amount, note, channel);
    }
    public void setAmount(float a) throws MidiDefinitionParseException {
        if (!isValidDefinition(status, a, note, channel)) {
            throw new MidiDefinitionParseException("Cannot parse this data into a valid midi définition", status, a, note, channel);
        }
        amount = a;
        full = CheckIsFullMessage(status, amount, note, channel);
    }
    public void setChannel(int c) throws MidiDefinitionParseException {
        if (!isValidDefinition(status, amount, note, c)) {
            throw new MidiDefinitionParseException("Cannot parse this data into a valid midi définition", status, amount, note, c);
        }
        channel = c;
        full = CheckIsFullMessage(status, amount, note, channel);
    }
	/**
	 * Builds the matching NOTE_OFF for the same note and channel, after checking that this message
	 * is a NOTE_ON.
	 */
	public clMidiMsg getOppositeMessage() throws MidiDefinitionParseException {
		checkCanGetOppositeMessage();
		return new clMidiMsg(ShortMessage.NOTE_OFF, PARAM_UNUSED, note, channel);
	}
    /**
     * Returns true or throws; it never returns false.
     */
    public boolean checkCanGetOppositeMessage() throws MidiDefinitionParseException {
		if (status != ShortMessage.NOTE_ON) {
			throw new MidiDefinitionParseException("Can only get NOTE_OFF messages from NOTE_ON messages");
		}
		return true;
	}
    /**
     * Treats this object as a pattern and the argument as a concrete message. ANY, UNUSED and
     * VALUE fields here accept anything, NOTEONOFF accepts both note statuses, and every other
     * value, PARAM_TRIGGER included, must match exactly. For example, the pattern (CONTROL_CHANGE,
     * VALUE, 7, ANY) accepts CC 7 with any value on any channel; null gives false.
     */
    public boolean _isCompatible(itRuntimeMsg t) {
    	if (t == null) {
    		return false;
    	}
        if (!(t instanceof clMidiMsg)) {
            return false;
        }
    	clMidiMsg message = (clMidiMsgFull)t;
                     
        if (status == PARAM_STATUS_NOTEONOFF) {
            if (message.status != ShortMessage.NOTE_ON && message.status != ShortMessage.NOTE_OFF) {
                return false;
            }
        }
        else if (status != PARAM_ANY && status != message.status) {
            return false;
        }
        if (channel != PARAM_ANY && channel != PARAM_UNUSED && channel != PARAM_VALUE && channel != message.channel) {
            return false;
        }
        if (amount != PARAM_ANY && amount != PARAM_UNUSED && amount != PARAM_VALUE && amount != message.amount) {
            return false;
        }
        if (note != PARAM_ANY && note != PARAM_UNUSED && note != PARAM_VALUE && note != message.note) {
            return false;
        }
    	return true;
    }
    /**
     * Compares the four fields exactly, placeholders included, and also requires the argument to
     * implement itComparable.
     */
    @Override
    public boolean equals(Object o) throws ClassCastException {
    	if (o == null) {
    		return false;
    	}
    	if (!(o instanceof itComparable)) {
    		return false;
    	}
    	
    	if (!(o instanceof clMidiMsg)) {
            return false;
    	}
    	
    	clMidiMsg m = (clMidiMsg)o;
    	
    	if (status != m.status ||
    		amount != m.amount ||
    		note != m.note ||
    		channel != m.channel) {
    		return false;
    	}
    	return true;
    }
    /**
     * Combines the same four fields that equals compares, with amount truncated to int, so equal
     * messages get equal hashes.
     */
    @Override
    public int hashCode() {
    	return ((status * 31 + (int) amount) * 31 + note) * 31 + channel;
    }
    /**
     * Orders by status, then channel, note and amount. Objects of other classes are ordered by
     * class name, and null sorts before this one.
     */
    public int compareTo(itComparable t) throws ClassCastException {
        if (t == null) {
            return 1;
        }
    	if (!(t instanceof clMidiMsg)) {
    		return getClass().getName().compareTo(t.getClass().getName());
    	}
    	clMidiMsg m = (clMidiMsg)t;
    	
    	if (status != m.status) {
    		return status < m.status ? -1 : 1;
    	}
    	if (channel != m.channel) {
    		return channel < m.channel ? -1 : 1;
    	}
    	if (note != m.note) {
    		return note < m.note ? -1 : 1;
    	}
    	if (amount != m.amount) {
    		return amount < m.amount ? -1 : 1;
    	}
    	return 0;
    }
    @Override
    public String toString() {
    	return toString(this);
    }

    /**
     * Builds an HTML label wrapped in html and nobr tags. For example, NOTE_ON with note 60,
     * velocity 100 and channel 0 reads "Note On C3, Vel 100.0, Ch 1".
     */
    public static String toString(clMidiMsg msg) {
        StringBuffer desc = new StringBuffer("<html><nobr>");
        
        try {
            if (msg.status != PARAM_ANY) {
                // requireNonNull turns an unmapped status into an exception, so the catch writes
                // the raw number instead.
                desc.append(Objects.requireNonNull(StatusNames.get(new Integer(msg.status)))).append(" ");
            }
            else {
                desc.append("Any ");
            }
        }
        catch (Exception ex) {
           desc.append("Unknown message: ").append(msg.status);
        }
        if (msg.status == ShortMessage.NOTE_ON) {
            desc.append(note2String(msg.note)).append(", Vel ").append(value2String(msg.amount)).append(", Ch ").append(channel2String(msg.channel));
        }
        else if (msg.status == ShortMessage.NOTE_OFF || msg.status == PARAM_STATUS_NOTEONOFF) {
            desc.append(note2String(msg.note)).append(", Ch ").append(channel2String(msg.channel));
        }
        else if (msg.status == ShortMessage.POLY_PRESSURE) {
            desc.append(note2String(msg.note)).append(", Am ").append(value2String(msg.amount)).append(", Ch ").append(channel2String(msg.channel));
        }
        else if (msg.status == ShortMessage.CONTROL_CHANGE) {
            desc.append(cc2String(msg.note)+", Am ").append(value2String(msg.amount)).append(", Ch ").append(channel2String(msg.channel));
        }
        else if (msg.status == ShortMessage.PROGRAM_CHANGE) {
            desc.append(value2String(msg.amount)).append(", Ch ").append(channel2String(msg.channel));
        }
        else if (msg.status == ShortMessage.CHANNEL_PRESSURE) {
            desc.append(value2String(msg.amount)).append(", Ch ").append(channel2String(msg.channel));
        }
        else if (msg.status == ShortMessage.PITCH_BEND) {
            desc.append(value2String(msg.amount)).append(", Ch ").append(channel2String(msg.channel));
        }
        else if (msg.status == ShortMessage.START || msg.status == ShortMessage.CONTINUE || msg.status == ShortMessage.STOP) {
        }
        else if (msg.status == PARAM_ANY) { // PARAM_ANY
        	// A wildcard status shows only its channel; realtime statuses in the empty branch
        	// above print just their name.
        	desc.append(", Ch ").append(channel2String(msg.channel));
        }
        else {
            // Statuses without their own branch still show all raw fields.
            desc.append(", Note ").append(value2String(msg.note)).append(", Am ").append(value2String(msg.amount)).append(", Ch "+channel2String(msg.channel));
        }
        desc.append("</nobr></html>");
        return desc.toString();
    }
    /**
     * Falls back to a fixed label when the status is not in StatusNames.
     */
    public static String status2String(int st) {
        String s = StatusNames.get(new Integer(st));
        if (s == null) {
            s = "Invalid Status";
        }
        return s;
    }
    /**
     * Placeholders are compared as floats, so an amount of -129.0 prints "--". Other values print
     * with a decimal point, for example 100.0.
     */
    public static String value2String(float value) {
    	if (value == PARAM_ANY) {
    		return "<i>Any</i>";
    	}
    	else if (value == PARAM_UNUSED) {
    		return "--";
    	}
    	else if (value == PARAM_VALUE) {
    		return "<i>Value</i>";
    	}
    	else if (value == PARAM_TRIGGER) {
    		return "<i>Trigger</i>";
    	}
    	else {
    		return String.valueOf(value);
    	}
    }
    public static String value2String(int value) {
        switch (value) {
            case PARAM_ANY: return "<i>Any</i>";
            case PARAM_UNUSED: return "--";
            case PARAM_VALUE: return "<i>Value</i>";
            case PARAM_TRIGGER: return "<i>Trigger</i>";
            default: return String.valueOf(value);
        }
    }
    /**
     * Channels are shown one-based: channel 0 reads "1".
     */
    public static String channel2String(int value) {
        switch (value) {
            case PARAM_ANY : return "<i>Any</i>";
            case PARAM_UNUSED: return "--";
            case PARAM_VALUE: return "<i>Value</i>";
            case PARAM_TRIGGER: return "<i>Trigger</i>";
            default: return String.valueOf(value + 1);
        }
    }
    /**
     * Octaves are numbered so that note 60 reads C3 and note 0 reads C-2: 60 % 12 = 0 gives C, and
     * 60 / 12 - 2 = 3.
     */
    public static String note2String(int note) {
    	if (note == PARAM_ANY) {
    		return "<i>Any</i>";
    	}
    	else if (note == PARAM_UNUSED) {
    		return "--";
    	}
    	else if (note == PARAM_VALUE) {
    		return "<i>Value</i>";
    	}
    	else if (note == PARAM_TRIGGER) {
    		return "<i>Trigger</i>";
    	}
    	else {
            int nNote = note % 12;
            int nOctave = note / 12;
            return NotesNames[nNote] + (nOctave - 2);
    	}
    }
    /**
     * Any other value indexes ControlNames directly, so it must be 0..127.
     */
    public static String cc2String(int cc) {
        switch (cc) {
            case PARAM_ANY: return "<i>Any</i>";
            case PARAM_UNUSED: return "--";
            case PARAM_VALUE: return "<i>Value</i>";
            case PARAM_TRIGGER: return "<i>Trigger</i>";
            default: return ControlNames[cc];
        }
    }

    /**
     * Returns this when it already has the requested class. Otherwise it builds a new object from
     * this one, of the class matching the requested interface; three of the interfaces map to
     * clMidiMsgReceivable, and an unlisted interface throws.
     */
    public clMidiMsg CastToInterface(Class T_IT) throws ClassCastException, MidiDefinitionParseException {
		// cast if necessary
		if (getClass().equals(T_IT)) {
			return this;
		}
		else if (T_IT.equals(itValueGiver.class)) {
			return new clMidiMsgAutomation(this);
		}
		else if (T_IT.equals(itOutMsg.class)) {
			return new clMidiMsgOut(this);
		}
		else if (T_IT.equals(itTriggerMsg.class)) {
			return new clMidiMsgReceivable(this);
		}
		else if (T_IT.equals(itReleaseMsg.class)) {
			return new clMidiMsgReceivable(this);
		}
		else if (T_IT.equals(itReceivableAtRuntime.class)) {
			return new clMidiMsgReceivable(this);
		}
		else {
			throw new ClassCastException("A midi message cannot be casted to " + T_IT.getName());
		}
	}
    /**
     * Converts a full message into a javax ShortMessage, choosing the form by which fields are
     * unused.
     */
    public ShortMessage export() throws InvalidMidiDataException, MidiDefinitionParseException {
        if (!full) {
            throw new MidiDefinitionParseException("Cannot export incomplete Midi messages",status,amount,note,channel);
        }
        ShortMessage msg = new ShortMessage();
        // Realtime messages leave channel unused and go out as a single status byte.
        if (channel == PARAM_UNUSED) {
            msg.setMessage(status); // not so portable ?
        }
        else if (status == ShortMessage.PITCH_BEND) {
            // Uses the same 14-bit split as getVSTByte: amount 0 becomes 8192, sent as LSB 0 and
            // MSB 64.
            int msg1 = Math.round((amount+127) * 64.5f); // 2 bytes !
            int msg2 = msg1/128;
            msg1 %= 128;
            msg.setMessage(status,channel,msg1,msg2);
        }
        else if (note == PARAM_UNUSED) {
            // PROGRAM_CHANGE and CHANNEL_PRESSURE have no note, so the rounded amount becomes
            // data1 and data2 is 0.
            msg.setMessage(status, channel, Math.round(amount),0);
        }
        else {
            // Note-based messages; NOTE_OFF has no stored velocity, so it sends 0.
            msg.setMessage(status, channel, note, amount != PARAM_UNUSED ? Math.round(amount) : 0);
        }
        return msg;
    }
	/**
	 * Only rearms the shared stack-trace logging; the time argument is ignored.
	 */
	public void ReInitialize(long now) {
        printNextStackTrace = true;
	}
	/**
	 * Starting or stopping this message produces no events.
	 */
	public Collection<clMidiEvent> _Start(long now) {
        return Collections.emptyList();
    }
    public Collection<clMidiEvent> _Stop(long now) {
        return Collections.emptyList();
    }
    /**
     * No parameter is driven by a value giver: this returns an empty array, and the per-index
     * lookup returns null.
     */
    public itValueGiver[] getTriggerValueGivers() {
        return itValueGiver.noGivers;
    }
    public itValueGiver getTriggerValueGiver(int paramIndex) {
        return null;
    }

    /**
     * Writes each field as a decimal attribute, placeholders included, so an unused amount is
     * saved as -129.0.
     */
    public Node DescribeAsXML(Document doc) {
		Element elMessage = doc.createElement("message");
		elMessage.setAttribute("type", "midi");
		elMessage.setAttribute("status", Integer.toString(status));
		elMessage.setAttribute("amount", Float.toString(amount));
		elMessage.setAttribute("note", Integer.toString(note));
		elMessage.setAttribute("channel", Integer.toString(channel));
		return elMessage;
	}
	/**
	 * Rebuilds the message through the checking constructor, so saved values that fail validation
	 * become a LoadException; the ensemble and warnings arguments are not used.
	 */
	public static itStorable CreateFromXML(Element elMessage, DefaultEnsemble ensemble, List<Exception> warnings) throws LoadException {
		float ind[] = StoreString2Individuals(elMessage);
		try {
			return new clMidiMsg((int) ind[0], ind[1], (int) ind[2], (int) ind[3]);
		}
		catch (MidiDefinitionParseException ex) {
			throw new LoadException(ex);
		}
	}
	/**
	 * Checks that the element is a message of type midi, then parses its attributes in the order
	 * status, amount, note, channel. Status, note and channel need integer text, so "60.0" fails
	 * for them, while amount accepts it.
	 */
	protected final static float[] StoreString2Individuals(Element elMessage)  throws LoadException {
		float ind[] = new float[4];
		if (    !"message".equals(elMessage.getTagName()) ||
				!"midi".equals(elMessage.getAttribute("type"))) {
			throw new LoadException("This message cannot be loaded as a midi message");
		}
		try {
			ind[0] = Integer.parseInt(elMessage.getAttribute("status"));
		}
		catch (NumberFormatException ex) {
			throw new LoadException("Cannot read status from the midi message", ex);
		}
		try {
			ind[1] = Float.parseFloat(elMessage.getAttribute("amount"));
		}
		catch (NumberFormatException ex) {
			throw new LoadException("Cannot read amount from the midi message", ex);
		}
		try {
			ind[2] = Integer.parseInt(elMessage.getAttribute("note"));
		}
		catch (NumberFormatException ex) {
			throw new LoadException("Cannot read note from the midi message", ex);
		}
		try {
			ind[3] = Integer.parseInt(elMessage.getAttribute("channel"));
		}
		catch (NumberFormatException ex) {
			throw new LoadException("Cannot read channel from the midi message", ex);
		}
		return ind;
	}
}
