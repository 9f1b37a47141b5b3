/*
 * Runs the final count end to end. It makes fresh keys with initialServer.Main, writes an archive
 * of votes encrypted with them in the XML shape shown, and points finalserver.Main at keys,
 * election and archive through its static fields. Checks cover the tallies and private keys left
 * out of the printout. A ballot that cannot be decrypted must throw, and an empty archive must
 * count all zeros.
 */
package finalserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import Velbevik.ElGamal.ElGamalBallot;

import LordeLin.Cyphers;
import LordeLin.usingXML;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.math.BigInteger;

import org.junit.Test;

public class CountingTest {

	// the archive as telnorix.Main writes it, for votes as MenuItemChooser.placeResult encodes them;
	// 0 encodes no vote and stands for a damaged ballot, g = mg = 1
	private static String count(long... votes) throws Exception {
		File pub = File.createTempFile("pubKeys", ".xml");
		pub.deleteOnExit();
		// The static path fields are set before each main reads them. They are shared across
		// tests, so the tests cannot run in parallel.
		initialServer.Main.pubKeyPath = pub.getPath();
		initialServer.Main.main(new String[0]);
		Cyphers cypher = usingXML.loadKeys(pub.getPath());

		File archive = File.createTempFile("recivedBallots", ".xml");
		archive.deleteOnExit();
		try (FileWriter w = new FileWriter(archive)) {
			w.write("<votes>");
			for (long v : votes) {
				ElGamalBallot b = v == 0 ? new ElGamalBallot(BigInteger.ONE, BigInteger.ONE)
						: cypher.egC.Encrypt(cypher.ecC.Encrypt(BigInteger.valueOf(v)));
				w.write("<ballot><cert>c</cert><sign>s</sign><vote><g>" + b.getgPart() + "</g><mg>" + b.getmgPart()
						+ "</mg></vote></ballot>");
			}
			w.write("</votes>");
		}
		Main.pubKeyPath = pub.getPath();
		// A relative path, so the tests must run from the folder beside eleccio.
		Main.urlXML = "../eleccio/election.xml";
		Main.recivedBallotsPath = archive.getPath();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Main.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void talliesEachCandidateAndTheBlankVotes() throws Exception {
		// candidate i: 1 + sum over j of (v_j + 1)·3^j; blank: 1
		String printed = count(15, 23, 15, 1);
		// 15 = 1 + 2·1 + 1·3 + 1·9 marks Vot 0 twice, 23 = 1 + 1 + 3 + 2·9 marks Vot 2, and the
		// blank 1 is counted under Vot 3.
		assertTrue(printed.contains("Recompte final de vots\nVot 0: 2\nVot 1: 0\nVot 2: 1\nVot 3: 1\n"));
		// The printout must not contain either private key.
		assertFalse(printed.contains(usingXML.loadPrivKey(Main.privKeyEGPath).toString()));
		assertFalse(printed.contains(usingXML.loadPrivKey(Main.privKeyECPath).toString()));
	}

	@Test
	public void aBallotThatCannotBeDecryptedStopsTheCount() {
		// The damaged second ballot makes main throw instead of printing a count.
		assertThrows(IllegalStateException.class, () -> count(15, 0));
	}

	@Test
	public void anEmptyArchiveCountsNothing() throws Exception {
		String printed = count();
		// With no ballots, the vector size is reported as 0 and all four tallies stay at 0.
		assertTrue(printed.contains("La mida del vector és 0"));
		assertTrue(printed.contains("Recompte final de vots\nVot 0: 0\nVot 1: 0\nVot 2: 0\nVot 3: 0\n"));
	}
}
