/*
 * Runs the ballot box: it accepts one connection at a time on TCP port 8085, deserializes a
 * Ballot, and archives it only if three checks pass. The checks are that its SHA1withRSA signature
 * over the packed ElGamal ballot verifies with the certificate's key, that the certificate's
 * SERIALNUMBER appears in the election census, and that no archived ballot carries that
 * SERIALNUMBER. The archive file recivedBallots.xml is the shared state: initializeXML creates it
 * with an empty votes root, hasVoted reads it, and archiveBallot rewrites it whole on every
 * accepted vote. main must set ec before canVote runs, since the census comes from it.
 */
package telnorix;

import Velbevik.ElGamal.ElGamalBallot;

import Election.Election_2;

import Signatures.Ballot;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Main {
	public static String pubKeyPath = "./pubKeys.xml";
	public static String urlXML = "./election.xml";
	/**
	 * Same relative path the final server reads ballots from, so accepted votes here become its
	 * input.
	 */
	public static String recivedBallotsPath = "../recivedBallots.xml";
	/**
	 * Assigned at the start of main; canVote reads the census location from it.
	 */
	public static Election_2 ec;
	
	//Verifica la signatura
	public static boolean verifySign(byte[] data, byte[] sign, PublicKey pk) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		// The signature must be RSA over SHA-1 of data; a mismatch returns false, while a key
		// unsuited to RSA throws InvalidKeyException.
		Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initVerify(pk);
        signer.update(data);
        
        return signer.verify(sign);
	}
	
	//Classes que pot contenir un Ballot rebut pel socket
	private static boolean isBallotClass(String name) {
		// Names arrive in Class.getName form, for example "[[Ljava.math.BigInteger;" is stripped
		// to "Ljava.math.BigInteger;", then to "java.math.BigInteger", which passes the java.
		// prefix; "[I" reduces to the single letter "I", a primitive element, and is accepted.
		String n = name;
		if (n.startsWith("[")) {
			while (n.startsWith("["))
				n = n.substring(1);
			if (n.length() == 1)
				return true;
			if (n.startsWith("L") && n.endsWith(";"))
				n = n.substring(1, n.length() - 1);
		}
		// Any class outside these package prefixes makes resolveClass throw InvalidClassException
		// before it loads, ending that connection's handling.
		return n.startsWith("java.") || n.startsWith("Signatures.")
				|| n.startsWith("Velbevik.") || n.startsWith("LordeLin.")
				|| n.startsWith("Election.");
	}

	//Obtenir el dni del Certificate
	private static String getDNI(Certificate c) {
		// The DNI is read from the certificate's text form, the same text archiveBallot stores, so
		// live and archived certificates compare alike.
		return getDNI(c.toString());
	}

	//Obtenir el dni del text d'un certificat, tal com s'arxiva
	private static String getDNI(String cert) {
		// Keeps the text after the first "SERIALNUMBER=" up to the next ", ", so "CN=A,
		// SERIALNUMBER=X1, C=B" gives "X1"; text without that marker throws
		// ArrayIndexOutOfBoundsException.
		String dni = cert.split("SERIALNUMBER=")[1];
		dni = dni.split(", ")[0];
		return dni;
	}

	//Comproba si el ciutadà pot votar
	public static Boolean canVote(String dni) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        Document doc = db.parse(ec.getCensus());
	        
	        Node rootNode = doc.getDocumentElement();
	        // Only a root named cens (any case) is searched, and only its direct dni children; the
	        // match is exact, so surrounding whitespace in the text would not match.
	        if (rootNode.getNodeName().equalsIgnoreCase("cens")) {
	        	NodeList nodeLst = rootNode.getChildNodes();
	        	for (int i = 0; i < nodeLst.getLength(); i++) {
	        		Node curNode = nodeLst.item(i);
	        		
	        		if (curNode.getNodeName().equalsIgnoreCase("dni") && curNode.getTextContent().equals(dni))
	        			return true;
	        	}
	        }
		} catch (Exception e) {
	        // Any parse failure is printed and the method returns false, so the ballot is rejected
	        // rather than accepted.
	        System.err.println(e.getMessage());
	        }
		return false;	
	}
	
	//Comprova si el ciutadà ja té un vot arxivat
	public static Boolean hasVoted(String dni) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = dbf.newDocumentBuilder().parse(recivedBallotsPath);
			// Every cert element in the archive is checked; if the archive cannot be parsed the
			// method returns false, meaning not yet voted.
			NodeList certs = doc.getElementsByTagName("cert");
			for (int i = 0; i < certs.getLength(); i++)
				if (getDNI(certs.item(i).getTextContent()).equals(dni))
					return true;
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
		return false;
	}
	
	public static void main(String[] args) {

		Ballot b = null;
		ElGamalBallot eb = null;
		ec = new Election_2(urlXML);
		
		// Passing false keeps an existing archive and only creates one when the file is missing; a
		// failure here is thrown out of main before the loop starts.
		initializeXML(false); //~ si recivedBallots.xml no existeix, el creem
		
		ServerSocket ss = null;
		Socket s = null;
		InputStream is = null;
		try {
			while (true) {
				//Creem i conectem el socket
				ss = new ServerSocket(8085);
				s = ss.accept();
				is = s.getInputStream();
				try {
					// Overriding resolveClass checks every class named in the stream, including
					// nested field types, before any of them is loaded.
					ObjectInputStream ois = new ObjectInputStream(is) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							if (!isBallotClass(desc.getName()))
								throw new InvalidClassException(desc.getName(), "classe no permesa");
							return super.resolveClass(desc);
						}
					};
				
					//Recibim i llegim el ballot b
					b = (Ballot) ois.readObject();

					if (b!= null) {
						eb=b.getElGamalBallot();
						System.out.println(eb.getgPart().toString());
					}
					System.out.println(b.getCertificate().getPublicKey().toString());	
				
					//comprovar signatura
					//si la signatura es correcta, canVote(getDNI(b.certificat)) i encara no ha votat:
					//      - afegir el vot al fitxer recivedBallots.xml
					//si no
					//      - reportar error
					if (verifySign(b.getElGamalBallot().pack(), b.getSignedData(), b.getCertificate().getPublicKey())
							&& canVote(getDNI(b.getCertificate())) && !hasVoted(getDNI(b.getCertificate())))
					{
							// The && chain short-circuits, so the census and archive files are
							// read only after the signature verifies, and hasVoted only for census
							// members.
							archiveBallot(b);
							System.out.println("Vot Correcte; Arxivat!");
					}
					else {
							// One message covers all three failed checks, so the log does not say
							// which one failed.
							System.out.println(getDNI(b.getCertificate()) + " no pot votar o el vot ha estat modificat sense autorització durant l'enviament!");
					}
				} catch (Exception e) {
					//un vot il·legible o que no s'arxiva no atura la urna
					e.printStackTrace();
				}

				//Tanquem is, s i ss
				is.close();
				s.close();
				ss.close();
			}
		} catch (Throwable t) {
			// Only failures outside the per-connection catch reach here, such as port binding or
			// closing errors; they end the loop and main returns.
			t.printStackTrace();
		}
	}
	
	/**
	 * With test true the file is overwritten with an empty votes root even if it exists,
	 * discarding every archived ballot.
	 */
	private static void initializeXML(boolean test) {
		try {
			File file = new File(recivedBallotsPath);
			if (!file.exists() || test) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		        DocumentBuilder db = dbf.newDocumentBuilder();
		        Document doc = db.newDocument();
		        
		        Element rootNode = doc.createElement("votes");
		        doc.appendChild(rootNode);
		        
		        // XML Block
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer t = tf.newTransformer();
				t.setOutputProperty(OutputKeys.INDENT,"yes");
				DOMSource source = new DOMSource(doc);
				StreamResult result = new StreamResult(file);
				t.transform(source,result);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
	    }
	}
	
	/**
	 * Appends one ballot element holding cert, sign and vote (with g and mg) to the root and
	 * writes the whole document back; errors are wrapped in RuntimeException.
	 */
	private static void archiveBallot (Ballot b) {
		//Nodes
        Element curNode;
        Element auxNode;
        Element bi;
		
		try {
			//Apertura XML
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        Document doc = db.parse(recivedBallotsPath);

	        // observam el node root
	        Node rootNode = doc.getDocumentElement();
            // If the root is not votes, the file is reset to an empty votes root and the method
            // calls itself once; the second call then finds the votes root.
            if (rootNode.getNodeName().equalsIgnoreCase("votes")) {
                //Nou Ballot
            	curNode = doc.createElement("ballot");
            	
            	//incloure el certificat i la signatura
            	auxNode = doc.createElement("cert");
            	auxNode.appendChild(doc.createTextNode(b.getCertificate().toString()));
            	curNode.appendChild(auxNode);
            	auxNode = doc.createElement("sign");
            	// The signature is stored as Base64 text, since raw bytes cannot be placed in an
            	// XML text node.
            	auxNode.appendChild(doc.createTextNode(Base64Utils.base64Encode(b.getSignedData())));
            	curNode.appendChild(auxNode);
            	
                //Incloure el vot amb els que hi toquen i afegir el vot
            	auxNode = doc.createElement("vote");
            	bi = doc.createElement("g");
            	// BigInteger.toString gives decimal text for both ElGamal parts.
            	bi.appendChild(doc.createTextNode(b.getElGamalBallot().getgPart().toString()));
            	auxNode.appendChild(bi);
            	bi = doc.createElement("mg");
            	bi.appendChild(doc.createTextNode(b.getElGamalBallot().getmgPart().toString()));
            	auxNode.appendChild(bi);
            	curNode.appendChild(auxNode);
            	
            	rootNode.appendChild(curNode);
            	
            	// XML Block
            	File file = new File(recivedBallotsPath);
        		TransformerFactory tf = TransformerFactory.newInstance();
        		Transformer t = tf.newTransformer();
        		t.setOutputProperty(OutputKeys.INDENT,"yes");
        		DOMSource source = new DOMSource(doc);
        		StreamResult result = new StreamResult(file);
        		t.transform(source,result);
            } else {
            	initializeXML(true);
            	archiveBallot(b);
            }
		} catch (Exception e) {
			throw new RuntimeException(e);
	    }
	}	
}
