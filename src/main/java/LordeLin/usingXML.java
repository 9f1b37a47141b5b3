/*
 * Saves and loads cipher keys and ElGamal ballots as XML via DOM, storing every number as decimal
 * text. saveKeys writes a Keys document with an ECIES section (EC with p, a and b; P with XP and
 * YP; n; Q with XQ and YQ) and an ElGamal section (p, q, g, y, n), and loadKeys reads that layout
 * back into a new Cyphers. savePrivateKey and loadPrivKey do the same for one number under
 * PrivKey/Key. The methods are static and share no state; they are linked only by the files and
 * element names they agree on.
 */
package LordeLin;

import Velbevik.ECIES.ECIES;
import Velbevik.ElGamal.ElGamal;
import Velbevik.ElGamal.ElGamalBallot;

import java.io.File;
import java.math.BigInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Has no fields, so calls can run in any order as long as a file has been written before it is
 * read.
 */
public class usingXML {
    /**
     * Reads the ECIES and ElGamal public parameters from the layout saveKeys writes, and stores
     * them in a new Cyphers. Any failure (missing element, non-numeric text, I/O) is thrown as a
     * RuntimeException, so no caller gets a Cyphers that was set only in part.
     */
    public static Cyphers loadKeys(String XMLFilePath)
    {
        // The ECIES values are passed on only after all eight parse.
        BigInteger pEC,aEC,bEC,XpEC,YpEC,nEC,XqEC,YqEC;
        // nEG is an int, narrowed from the parsed BigInteger by intValue at the end of the ElGamal
        // section.
        BigInteger pEG,qEG,gEG,yEG;
        int nEG;
        
        // Created before parsing, with its ecC and egC set in place as each section is read; the
        // caller gets it only if no exception escapes the try.
        Cyphers c=new Cyphers();
        
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // reject DTDs so external entities cannot be resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(XMLFilePath);
            // Merging adjacent text nodes means item(0) of each element's children holds the whole
            // run of digits rather than a fragment.
            doc.getDocumentElement().normalize();
            Element rootNode = doc.getDocumentElement();
            // The root name is only printed and never checked, so any root containing ECIES and
            // ElGamal descendants loads.
            System.out.println("Root element of the document is " +"\"" + rootNode.getNodeName()+"\"");
            
            // Searches the whole document and takes the first match in document order. If there is
            // none, item(0) is null and the next call throws a NullPointerException, which the
            // catch wraps.
            NodeList nodeL=doc.getElementsByTagName("ECIES");
            Element node= (Element)nodeL.item(0);
            System.out.println("Llegim el node " +"\"" + node.getNodeName()+"\"");
            
            // Scoped to the ECIES element. getElementsByTagName matches descendants at any depth,
            // not just direct children.
            NodeList node2L=node.getElementsByTagName("EC");
            Element node2= (Element)node2L.item(0);
            NodeList node3L=node2.getElementsByTagName("p");
            Element node3= (Element)node3L.item(0);
            NodeList text3L=node3.getChildNodes();
            // trim is needed because BigInteger's constructor rejects surrounding whitespace. An
            // empty element has no child node, so item(0) is null and this throws.
            pEC=new BigInteger(text3L.item(0).getNodeValue().trim());
            System.out.println("p="+pEC);
            
            node3L=node2.getElementsByTagName("a");
            node3= (Element)node3L.item(0);
            text3L=node3.getChildNodes();
            aEC=new BigInteger(text3L.item(0).getNodeValue().trim());
            System.out.println("a="+aEC);

            node3L=node2.getElementsByTagName("b");
            node3= (Element)node3L.item(0);
            text3L=node3.getChildNodes();
            bEC=new BigInteger(text3L.item(0).getNodeValue().trim());              
            System.out.println("b="+bEC);
            
            // XML names are case-sensitive, so this point element "P" is never confused with the
            // field prime "p" under EC.
            node2L=node.getElementsByTagName("P");
            node2= (Element)node2L.item(0);
            node3L=node2.getElementsByTagName("XP");
            node3= (Element)node3L.item(0);
            text3L=node3.getChildNodes();
            XpEC=new BigInteger(text3L.item(0).getNodeValue().trim());  
            System.out.println("Xp="+XpEC);

            node3L=node2.getElementsByTagName("YP");
            node3= (Element)node3L.item(0);
            text3L=node3.getChildNodes();
            YpEC=new BigInteger(text3L.item(0).getNodeValue().trim());              
            System.out.println("Yp="+YpEC);

            // n sits directly under ECIES, outside EC, and is the only n inside ECIES, so item(0)
            // is unambiguous.
            node2L=node.getElementsByTagName("n");
            node2= (Element)node2L.item(0);
            NodeList text2L=node2.getChildNodes();
            nEC=new BigInteger(text2L.item(0).getNodeValue().trim());            
            System.out.println("n="+nEC);
            
            node2L=node.getElementsByTagName("Q");
            node2= (Element)node2L.item(0);
            node3L=node2.getElementsByTagName("XQ");
            node3= (Element)node3L.item(0);
            text3L=node3.getChildNodes();
            XqEC=new BigInteger(text3L.item(0).getNodeValue().trim());
            System.out.println("Xq="+XqEC);

            node3L=node2.getElementsByTagName("YQ");
            node3= (Element)node3L.item(0);
            text3L=node3.getChildNodes();
            YqEC=new BigInteger(text3L.item(0).getNodeValue().trim());                     
            System.out.println("Yq="+YqEC);
            
            // Set before ElGamal is read; a failure in the ElGamal section throws all the same.
            c.ecC.setCypher(pEC, aEC, bEC, XpEC, YpEC, nEC, XqEC, YqEC);
            
            // Every lookup below is scoped to this element, which is why the p and n under ECIES
            // are not picked up again here.
            nodeL=doc.getElementsByTagName("ElGamal");
            node= (Element)nodeL.item(0);
            System.out.println("Llegim el node " +"\"" + node.getNodeName()+"\"");
            
            node2L=node.getElementsByTagName("p");
            node2= (Element)node2L.item(0);
            text2L=node2.getChildNodes();
            // The text is printed before it is parsed, so a non-numeric entry shows up in the
            // output just before the exception.
            System.out.println("p="+(text2L.item(0).getNodeValue().trim()));
            pEG=new BigInteger(text2L.item(0).getNodeValue().trim());            
            
            node2L=node.getElementsByTagName("q");
            node2= (Element)node2L.item(0);
            text2L=node2.getChildNodes();
            System.out.println("q="+(text2L.item(0).getNodeValue().trim()));
            qEG=new BigInteger(text2L.item(0).getNodeValue().trim());

            node2L=node.getElementsByTagName("g");
            node2= (Element)node2L.item(0);
            text2L=node2.getChildNodes();
            System.out.println("g="+(text2L.item(0).getNodeValue().trim()));
            gEG=new BigInteger(text2L.item(0).getNodeValue().trim());

            node2L=node.getElementsByTagName("y");
            node2= (Element)node2L.item(0);
            text2L=node2.getChildNodes();
            System.out.println("y="+(text2L.item(0).getNodeValue().trim()));
            yEG=new BigInteger(text2L.item(0).getNodeValue().trim());
            
            node2L=node.getElementsByTagName("n");
            node2= (Element)node2L.item(0);
            text2L=node2.getChildNodes();
            System.out.println("n="+(text2L.item(0).getNodeValue().trim()));
            // intValue keeps only the low 32 bits. For example, 4294967301 (2^32 + 5) becomes 5,
            // while values up to 2147483647 pass unchanged.
            nEG=new BigInteger(text2L.item(0).getNodeValue().trim()).intValue();
            
            // Reaching this call means both sections parsed, since any earlier failure jumps to
            // the catch.
            c.egC.setCypher(pEG, qEG, gEG, yEG, nEG);
            
        } catch (Exception e) {
            // Wrapping lets checked parser and I/O exceptions leave a method that declares none.
            throw new RuntimeException(e);
         }
         return(c);   
    }
    
    /**
     * Writes the layout loadKeys reads, so element names and nesting here must match the lookups
     * there. An existing file at the path is replaced, and errors are thrown as a RuntimeException.
     */
    public static void saveKeys(String XMLFilePath, ECIES eC, ElGamal eG)
    {
        try {
            File file = new File(XMLFilePath);
            
            //create the parser of the document
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Builds an empty in-memory tree; nothing touches the disk until the transform at the
            // end.
            Document doc = db.newDocument();

            //create the output of the document
            Element rootNode = doc.createElement("Keys");
            doc.appendChild(rootNode);
            // The child order written here (EC, P, n, Q, then ElGamal) does not matter to
            // loadKeys, which finds each element by name.
            Element node1 = doc.createElement("ECIES");
            rootNode.appendChild(node1);
            Element node21 = doc.createElement("EC");
            node1.appendChild(node21);
            Element node31 = doc.createElement("p");
            node31.appendChild(doc.createTextNode(eC.getField().getP().toString()));
            node21.appendChild(node31);
            node31 = doc.createElement("a");
            node31.appendChild(doc.createTextNode(eC.getA().toString()));
            node21.appendChild(node31);
            node31 = doc.createElement("b");
            node31.appendChild(doc.createTextNode(eC.getB().toString()));
            node21.appendChild(node31);
            // node21 and node31 are reused as cursors. Elements already appended stay in the tree
            // after the variables move on.
            node21 = doc.createElement("P");
            node1.appendChild(node21);
            node31 = doc.createElement("XP");
            node31.appendChild(doc.createTextNode(eC.getPoint().getX().toString()));
            node21.appendChild(node31);
            node31 = doc.createElement("YP");
            node31.appendChild(doc.createTextNode(eC.getPoint().getY().toString()));
            node21.appendChild(node31);            
            node21 = doc.createElement("n");
            node21.appendChild(doc.createTextNode(eC.getOrder().toString()));
            node1.appendChild(node21);
            node21 = doc.createElement("Q");
            node1.appendChild(node21);
            node31 = doc.createElement("XQ");
            node31.appendChild(doc.createTextNode(eC.getPubKey().getX().toString()));
            node21.appendChild(node31);
            node31 = doc.createElement("YQ");
            node31.appendChild(doc.createTextNode(eC.getPubKey().getY().toString()));
            node21.appendChild(node31);
            
            node1 = doc.createElement("ElGamal");
            rootNode.appendChild(node1);
            node21 = doc.createElement("p");
            node21.appendChild(doc.createTextNode(eG.getP().toString()));
            node1.appendChild(node21);
            node21 = doc.createElement("q");
            // q is read from the parameters object's field, while the other ElGamal values come
            // from getters.
            node21.appendChild(doc.createTextNode(eG.getParameters().q.toString()));
            node1.appendChild(node21);
            node21 = doc.createElement("g");
            node21.appendChild(doc.createTextNode(eG.getG().toString()));
            node1.appendChild(node21);
            node21 = doc.createElement("y");
            node21.appendChild(doc.createTextNode(eG.getPubKey().toString()));
            node1.appendChild(node21);
            node21 = doc.createElement("n");
            // getN is written through BigInteger.valueOf(long) as decimal. loadKeys narrows it
            // back with intValue, so a value within int range round-trips unchanged.
            node21.appendChild(doc.createTextNode(BigInteger.valueOf(eG.getN()).toString()));
            node1.appendChild(node21);
            
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer t = tf.newTransformer();
            // Indentation adds whitespace only between elements. The readers look elements up by
            // name and trim their text, so the indented output still loads.
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            DOMSource source = new DOMSource(doc);
            // Writing a StreamResult on a File creates the file or truncates an existing one.
            StreamResult result = new StreamResult(file);
            t.transform(source, result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Writes x as decimal text under PrivKey/Key, replacing any existing file. loadPrivKey reads
     * the same Key element back. If it cannot be written, a RuntimeException is thrown.
     */
    public static void savePrivateKey(String XMLFilePath, BigInteger x)
    {
        try {
            // Only the path is logged, not the key value.
            System.out.println("Guardo la clau privada a "+XMLFilePath);
            
            File file = new File(XMLFilePath);
            
            //create the parser of the document
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();

            //create the output of the document
            Element rootNode = doc.createElement("PrivKey");
            doc.appendChild(rootNode);
            Element node1 = doc.createElement("Key");
            // toString gives base-10 digits with a leading minus for negatives, which BigInteger's
            // string constructor accepts back.
            node1.appendChild(doc.createTextNode(x.toString()));
            rootNode.appendChild(node1);

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer t = tf.newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(file);
            t.transform(source, result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Throws a RuntimeException if the file is missing or unreadable or has no Key element.
     */
    public static BigInteger loadPrivKey(String XMLFilePath)
    {
        BigInteger x;
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // reject DTDs so external entities cannot be resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(XMLFilePath);
            doc.getDocumentElement().normalize();
            Element rootNode = doc.getDocumentElement();
            System.out.println("Root element of the document is " +"\"" + rootNode.getNodeName()+"\"");
            
            // Searches the whole document, so a Key element under any root is found; if several
            // exist, the first in document order wins.
            NodeList nodeL=doc.getElementsByTagName("Key");
            Element node= (Element)nodeL.item(0);
            NodeList textL=node.getChildNodes();
            // An empty Key element has no child node, so item(0) is null and this throws inside
            // the try.
            x=new BigInteger(textL.item(0).getNodeValue().trim());
            
        } catch (Exception e) {
            throw new RuntimeException(e);
         }
        return(x);
    }

    /**
     * Reads the ballots telnorix.Main archives (votes/ballot/vote with g and mg), in file order.
     * A missing or unreadable file gives an empty array.
     */
    public static ElGamalBallot[] loadVotes(String XMLFilePath)
    {
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // reject DTDs so external entities cannot be resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(XMLFilePath);
            doc.getDocumentElement().normalize();
            
            // Collects every vote element at any depth below the root, in document order. The root
            // name itself is not checked.
            NodeList nodeL=doc.getDocumentElement().getElementsByTagName("vote");
            // Sized from the match count, so a file with no vote elements yields an empty array
            // without error.
            ElGamalBallot[] votes=new ElGamalBallot[nodeL.getLength()];
            for(int i=0;i<votes.length;i++)
            {
                Element node= (Element)nodeL.item(i);
                // getTextContent joins all text under the first g in this vote, so it does not
                // depend on normalize having merged the text nodes.
                BigInteger g=new BigInteger(node.getElementsByTagName("g").item(0).getTextContent().trim());
                BigInteger mg=new BigInteger(node.getElementsByTagName("mg").item(0).getTextContent().trim());
                votes[i]=new ElGamalBallot(g, mg);
            }
            return(votes);
        } catch (Exception e) {
            // One bad entry discards the whole result. For example, if there are three votes and
            // the second lacks mg, the NullPointerException lands here and the caller gets an
            // empty array, not a partial one.
            System.err.println(e.getMessage());
         }
        return(new ElGamalBallot[0]);
    }

    static void addVotes(String XMLFilePath)
    				throws ParserConfigurationException
    {
        try {
             File file = new File(XMLFilePath);
            
            //create the parser of the document
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // reject DTDs so external entities cannot be resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            
            if(file.exists())
            {
            	db.parse(XMLFilePath);
                
            }
            else
            {
            	Document doc = db.newDocument();
            	//create the output of the document
            	Element rootNode = doc.createElement("vots");
            	doc.appendChild(rootNode);
                Element votSignat = doc.createElement("votSignat");
            }
            return;
	        
        } catch (Exception e) {
            // Failures, including a malformed existing file, are only printed to stderr and are
            // not passed on to the caller.
            System.err.println(e.getMessage());
        }
    }
}
