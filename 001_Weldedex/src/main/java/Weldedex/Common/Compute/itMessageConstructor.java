package Weldedex.Common.Compute;

import org.w3c.dom.Element;

/**
 * An object implementing this class holds a way to generate messages when
 * restoring a module. In fact this class will deliver the class corresponding
 * to the type.
 * 
 */
public interface itMessageConstructor {

    /**
     * Declared to throw IllegalArgumentException, which callers must expect for a type it cannot
     * map.
     */
    public Class<? extends itMessage> getClassForType(int superType, String type) throws IllegalArgumentException;

    public Class<? extends itMessage> getClassForType(int superType, Element elMessage) throws IllegalArgumentException;
}
