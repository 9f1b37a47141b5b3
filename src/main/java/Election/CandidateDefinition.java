/*
 * Stores a candidate's id, name and description, filled from arguments, setters or a DOM node's
 * child elements, and exported as a candidate element. Each setter marks a changed flag. The next
 * getter, export or initializer then runs checkInfo, which throws on any null field and clears the
 * flag. So an object from the no-argument constructor rejects getters until all three fields are
 * set.
 */
package Election;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Clase candidat
 * @atribut id
 * @atribut name
 * @atribut description
 */
public class CandidateDefinition {
    private Integer id = null;
    private String name = null;
    private String description = null;
    private Boolean changed = true;
    
    protected void checkInfo() {
        if (changed) {
            if (id == null)
                throw new NullPointerException();
            if (name == null)
                throw new NullPointerException();
            if (description == null)
                throw new NullPointerException();
            // Cleared only after all three checks pass, so a failed check leaves the object dirty
            // and the next access checks again.
            changed = false;
        }
    }
    protected CandidateDefinition(Node source) {
        importNode(source);
    }
    /**
     * Reads only the direct children of source, whatever its own name; other children, such as
     * whitespace text nodes, are skipped, and a repeated tag keeps its last value.
     */
    protected void importNode(Node source) {
        NodeList candidate = source.getChildNodes();
        
        for (int i = 0; i < candidate.getLength(); i++) {
            Node curNode = candidate.item(i);

            // Names match case-insensitively; id text must parse as an integer, so "3" works while
            // " 3" throws NumberFormatException.
            if (curNode.getNodeName().equalsIgnoreCase("id"))
                id = new Integer(curNode.getTextContent());
            else if (curNode.getNodeName().equalsIgnoreCase("name"))
                name = curNode.getTextContent();
            else if (curNode.getNodeName().equalsIgnoreCase("description"))
                description = curNode.getTextContent();
        }
        // Throws if any of the three children was absent, leaving the fields already read in
        // place.
        checkInfo();
    }
    /**
     * Returns a detached candidate element with id, name and description children in that order,
     * for the caller to attach.
     */
    protected Element exportNode(Document doc) {
        checkInfo();
        Element node = doc.createElement("candidate");
        Element auxNode;
        
        auxNode = doc.createElement("id");
        auxNode.appendChild(doc.createTextNode(id.toString()));
        node.appendChild(auxNode);
        
        auxNode = doc.createElement("name");
        auxNode.appendChild(doc.createTextNode(name));
        node.appendChild(auxNode);
        
        auxNode = doc.createElement("description");
        auxNode.appendChild(doc.createTextNode(description));
        node.appendChild(auxNode);
        
        return node;
    }
    
    
    public CandidateDefinition() {}
    public CandidateDefinition(Integer newId, String newName, String newDescription) {
        newCandidate(newId, newName, newDescription);
    }
    public Integer getId() {
        checkInfo();
        return id;
    }

    public void setId(Integer newId) {
        id = newId;
        changed = true;
    }

    public String getName() {
        checkInfo();
        return name;
    }

    public void setName(String newName) {
        name = newName;
        changed = true;
    }

    public String getDescription() {
        checkInfo();
        return description;
    }

    public void setDescription(String newDescription) {
        description = newDescription;
        changed = true;
    }

    public void newCandidate(Integer newId, String newName, String newDescription) {
        id = newId;
        name = newName;
        description = newDescription;
        changed = true;
        checkInfo();
    }
    
    @Override
    public String toString() {
        // Skips checkInfo, so a null id throws NullPointerException, while a null name or
        // description prints as "null".
        return  id.toString() + "  -  " + name + "  -  " + description + "\n";
    }
}
