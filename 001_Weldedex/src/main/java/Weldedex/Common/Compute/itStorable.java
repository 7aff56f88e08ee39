package Weldedex.Common.Compute;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Nodes must be created with the given document, because DOM only appends nodes owned by the same
 * document.
 */
public interface itStorable {

    /**
     * Returns the XML describing this object, it should be the export of the
     * object in its current state.
     * 
     * @param doc
     *            The document that is used to create the returned element.
     * @return The node created for this object, ready to be appended to a
     *         document
     */
    public Node DescribeAsXML(Document doc);
}
