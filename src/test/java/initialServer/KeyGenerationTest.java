/*
 * initialServer.Main writes the public keys to pubKeyPath and the private keys into the working
 * folder. The first test encrypts 17 as the client does, then decrypts it as the final server
 * does, and checks the private ElGamal key is not printed. The second checks that an XML file with
 * no keys, or a save into a missing folder, throws RuntimeException.
 */
package initialServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import Velbevik.ECIES.ECIES;
import Velbevik.ElGamal.ElGamal;
import Velbevik.ElGamal.ElGamalBallot;

import LordeLin.Cyphers;
import LordeLin.usingXML;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.math.BigInteger;

import org.junit.Test;

public class KeyGenerationTest {

	@Test
	public void generatedKeysEncryptAndDecryptAVote() throws Exception {
		File pub = File.createTempFile("pubKeys", ".xml");
		pub.deleteOnExit();
		// Set before main, which reads the static field.
		Main.pubKeyPath = pub.getPath();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Main.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		assertFalse(out.toString("UTF-8").contains(usingXML.loadPrivKey("./privKeyElGamal.xml").toString()));

		// as MenuItemChooser.votant
		Cyphers cypher = usingXML.loadKeys(pub.getPath());
		BigInteger m = BigInteger.valueOf(17);
		ElGamalBallot b = cypher.egC.Encrypt(cypher.ecC.Encrypt(m));

		// as finalserver.Main.voteTreatment
		ECIES eC = new ECIES(cypher.ecC.getParameters(), usingXML.loadPrivKey("./privKeyECIES.xml"), cypher.ecC);
		ElGamal eG = new ElGamal(cypher.egC.getParameters(), usingXML.loadPrivKey("./privKeyElGamal.xml"), cypher.egC);
		// mask comes first. ElGamal Decrypt takes the mg part before the g part, and ECIES then
		// gives back m.
		cypher.egC.mask(b);
		assertEquals(m, eC.Decrypt(eG.Decrypt(b.getmgPart(), b.getgPart())));
	}

	@Test
	public void keyFilesThatCannotBeReadOrWrittenThrow() throws Exception {
		File noKeys = File.createTempFile("keys", ".xml");
		noKeys.deleteOnExit();
		try (FileWriter w = new FileWriter(noKeys)) {
			// Well-formed XML with an empty Keys element and no keys inside.
			w.write("<Keys/>");
		}
		assertThrows(RuntimeException.class, () -> usingXML.loadKeys(noKeys.getPath()));
		assertThrows(RuntimeException.class, () -> usingXML.loadPrivKey(noKeys.getPath()));
		// The parent folder does not exist, so the write cannot happen.
		assertThrows(RuntimeException.class, () -> usingXML.savePrivateKey("no-such-folder/privKey.xml", BigInteger.TEN));
	}
}
