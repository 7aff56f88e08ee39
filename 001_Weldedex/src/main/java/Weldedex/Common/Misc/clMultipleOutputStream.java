/*
 * A Writer that passes each write, flush and close on to every Writer in its list, in the order
 * they were added. An IOException from one target is caught and dropped, so the loop still reaches
 * the remaining targets and callers never see the failure. Targets are managed with addWriter,
 * removeWriter and containsWriter. The list accepts duplicates, and a duplicate receives each call
 * once per entry.
 */
package Weldedex.Common.Misc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

class clMultipleOutputStream extends java.io.Writer {

    private ArrayList<java.io.Writer> outs = new ArrayList<java.io.Writer>();

    @Override
    public void write(char[] buff, int off, int len) {
        for (Iterator i = outs.listIterator(); i.hasNext();) {
            try {
                ((java.io.Writer) i.next()).write(buff, off, len);
            } catch (IOException ex) {
            }
        }
    }

    @Override
    public void flush() {
        for (Iterator i = outs.listIterator(); i.hasNext();) {
            try {
                ((java.io.Writer) i.next()).flush();
            } catch (IOException ex) {
            }
        }
    }

    @Override
    public void close() {
        for (Iterator i = outs.listIterator(); i.hasNext();) {
            try {
                ((java.io.Writer) i.next()).close();
            } catch (IOException ex) {
            }
        }
    }

    void addWriter(java.io.Writer writer) {
        outs.add(writer);
    }

    void removeWriter(java.io.Writer writer) {
        // ArrayList.remove(Object) drops only the first entry equal to writer; an absent writer
        // leaves the list unchanged.
        outs.remove(writer);
    }

    boolean containsWriter(java.io.Writer writer) {
        return outs.contains(writer);
    }
}
