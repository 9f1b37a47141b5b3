/*
 * Stores a vote's id, name and minimum and maximum choice counts, filled from arguments, setters
 * or a DOM node's child elements, and exported as a vote element. checkInfo throws
 * NullPointerException when any field is null or min is negative. Nothing here clears the changed
 * flag, so every getter, import, export and createVote runs all checks again. No relation between
 * min and max is checked, so min 5 with max 2 passes.
 */
package Election;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Clase votació
 * @atribut id
 * @atribut name
 * @atribut min: Minim de vots que es poden elegir.
 * @atribut max: Maxim de vots que es poden elegir.
 */
public class VoteDefinition {
    private Integer id = null;
    private String name = null;
    private Integer min = null;
    private Integer max = null;
    private Boolean changed = true;

    protected void checkInfo() {
        if (changed) {
            if (id == null)
                throw new NullPointerException();
            if (name == null)
                throw new NullPointerException();
            if (min == null)
                throw new NullPointerException();
            if (max == null)
                throw new NullPointerException();
            // A negative minimum such as -1 also fails with NullPointerException even though no
            // field is null; zero passes.
            if (min < 0)
                throw new NullPointerException();
        }
    }
    
    /**
     * Leaves all fields null, so every getter throws until id, name, min and max are all set.
     */
    public VoteDefinition() {}
    public VoteDefinition(Node source) {
        importNode(source);
    }
    public VoteDefinition(Integer newId, String newName, Integer newMinVotes, Integer newMaxVotes) {
        createVote(newId, newName, newMinVotes, newMaxVotes);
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

    public Integer getMinVotes() {
        checkInfo();
        return min;
    }

    public void setMinVotes(Integer newMin) {
        min = newMin;
        changed = true;
    }

    public Integer getMaxVotes() {
        checkInfo();
        return max;
    }

    public void setMaxVotes(Integer newMax) {
        max = newMax;
        changed = true;
    }

    /**
     * Reads the direct children of source case-insensitively; other names, including whitespace
     * text nodes, are skipped, and a repeated tag keeps its last value.
     */
    public void importNode(Node source) {
        NodeList vote = source.getChildNodes();
        
        for (int i = 0; i < vote.getLength(); i++) {
            Node curNode = vote.item(i);

            // The id, min and max text must parse as integers: "2" gives 2, while non-numeric or
            // padded text throws NumberFormatException.
            if (curNode.getNodeName().equalsIgnoreCase("id"))
                id = new Integer(curNode.getTextContent());
            else if (curNode.getNodeName().equalsIgnoreCase("name"))
                name = curNode.getTextContent();
            else if (curNode.getNodeName().equalsIgnoreCase("min"))
                min = new Integer(curNode.getTextContent());
            else if (curNode.getNodeName().equalsIgnoreCase("max"))
                max = new Integer(curNode.getTextContent());
        }
        // Throws if any of the four children was absent or min was negative, with the fields read
        // so far left set.
        checkInfo();
    }
    /**
     * Builds a detached vote element with id, name, min and max children in that order.
     */
    public Element exportNode(Document doc) {
        checkInfo();
        Element node = doc.createElement("vote");
        Element auxNode;
        
        auxNode = doc.createElement("id");
        auxNode.appendChild(doc.createTextNode(id.toString()));
        node.appendChild(auxNode);
        
        auxNode = doc.createElement("name");
        auxNode.appendChild(doc.createTextNode(name));
        node.appendChild(auxNode);
        
        auxNode = doc.createElement("min");
        auxNode.appendChild(doc.createTextNode(min.toString()));
        node.appendChild(auxNode);
        
        auxNode = doc.createElement("max");
        auxNode.appendChild(doc.createTextNode(max.toString()));
        node.appendChild(auxNode);
        return node;
    }

    /**
     * All four values are assigned before validation, so a rejected call still leaves them stored.
     */
    public void createVote(Integer newId, String newName, Integer newMinVotes, Integer newMaxVotes) {
        id = newId;
        name = newName;
        min = newMinVotes;
        max = newMaxVotes;
        checkInfo();
    }
}
