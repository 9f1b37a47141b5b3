/*
 * Runs the telnorix ballot box on a daemon thread and sends it serialized Ballots on port 8085, as
 * MenuItemChooser does. Its replies are read from captured standard output. The election is a copy
 * whose census holds one DNI, and voters are PKCS#12 keystores made by keytool. Checks cover a
 * signature that does not match its vote, a client that sends nothing, an unwritable archive and a
 * voter outside the census. A valid ballot must be archived with its parts, and a second vote by
 * the same DNI must be refused.
 */
package telnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Velbevik.ECIES.ECIES;
import Velbevik.ElGamal.ElGamal;
import Velbevik.ElGamal.ElGamalBallot;

import Election.Election_2;

import Signatures.Ballot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class BallotBoxTest {

	private static final String PASSWORD = "contrasenya";
	private static File dir;
	/**
	 * Captures all of the box's output for the whole test and is never reset, so seen counts every
	 * reply so far.
	 */
	private static ByteArrayOutputStream out = new ByteArrayOutputStream();

	// a PKCS#12 key and certificate whose subject carries the DNI, made with keytool
	private static KeyStore voter(String dni) throws Exception {
		// Named after the DNI inside dir, which must be set first.
		File store = new File(dir, dni + ".p12");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "votant", "-keyalg", "RSA", "-keysize", "2048", "-dname", "SERIALNUMBER=" + dni + ", CN=Votant",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", PASSWORD).inheritIO().start();
		assertEquals(0, p.waitFor());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		return ks;
	}

	private static byte[] sign(KeyStore ks, ElGamalBallot b) throws Exception {
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign((PrivateKey) ks.getKey("votant", PASSWORD.toCharArray()));
		// Signs the packed vote, the same bytes ElectionAppletTest passes to
		// telnorix.Main.verifySign.
		signer.update(b.pack());
		return signer.sign();
	}

	private static int seen(String reply) throws Exception {
		// The limit of -1 keeps a trailing empty piece, so n occurrences give n+1 pieces even at
		// the end of the output. For example, "a R b R" split on R gives 3 pieces, meaning 2
		// replies. The reply is read as a regular expression.
		return out.toString("UTF-8").split(reply, -1).length - 1;
	}

	// as MenuItemChooser.sendToServer; the box reopens its port after each ballot. With no ballot the
	// client leaves at once; with no reply the box is given a second to reopen its port
	private static void send(Ballot b, String reply) throws Exception {
		// Counted before sending, so the wait below looks for exactly one more.
		int before = reply == null ? 0 : seen(reply);
		// Retries a refused connection up to 100 times, 100 ms apart, while the box starts or
		// reopens its port. The 101st refusal is rethrown.
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("localhost", 8085)) {
				if (b != null)
					new ObjectOutputStream(s.getOutputStream()).writeObject(b);
				break;
			} catch (ConnectException e) {
				if (i == 100)
					throw e;
				Thread.sleep(100);
			}
		}
		if (reply == null) {
			Thread.sleep(1000);
			return;
		}
		// Waits up to 30 s for the count to rise, then requires a rise of exactly one.
		for (int i = 0; i < 300 && seen(reply) == before; i++)
			Thread.sleep(100);
		assertEquals(before + 1, seen(reply));
	}

	@Test
	public void archivesOnlySignedBallotsOfTheCensus() throws Exception {
		dir = Files.createTempDirectory("urna").toFile();
		File census = new File(dir, "cens.xml");
		try (FileWriter w = new FileWriter(census)) {
			w.write("<cens><dni>12345678Z</dni></cens>");
		}
		Election_2 e = new Election_2("../eleccio/election.xml");
		e.setCensus(census.getPath());
		// Both static paths point into dir before the box starts reading them.
		Main.urlXML = new File(dir, "election.xml").getPath();
		e.saveSettings(Main.urlXML);
		Main.recivedBallotsPath = new File(dir, "recivedBallots.xml").getPath();

		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			// A daemon, so the still-listening box does not keep the JVM alive.
			Thread box = new Thread(() -> Main.main(new String[0]));
			box.setDaemon(true);
			box.start();

			ECIES eC = new ECIES("secp160r1");
			ElGamal eG = new ElGamal();
			ElGamalBallot vote = eG.getCypher().Encrypt(eC.getCypher().Encrypt(BigInteger.valueOf(17)));
			KeyStore inCensus = voter("12345678Z");
			Certificate cert = inCensus.getCertificate("votant");
			byte[] signature = sign(inCensus, vote);
			KeyStore outOfCensus = voter("87654321X");

			ElGamalBallot other = eG.getCypher().Encrypt(eC.getCypher().Encrypt(BigInteger.valueOf(23)));
			// The signature was made over vote, not other, so the box must refuse it and name the
			// DNI.
			send(new Ballot(other, signature, cert), "12345678Z no pot votar o el vot ha estat modificat");

			// a client that leaves, then a ballot that cannot be archived: the box goes on, archiving nothing
			send(null, null);
			String archivePath = Main.recivedBallotsPath;
			// A directory path, so the archive cannot be written there, and no reply is awaited.
			Main.recivedBallotsPath = dir.getPath();
			send(new Ballot(vote, signature, cert), null);
			// This signature and certificate match, but the DNI is not in the census.
			send(new Ballot(vote, sign(outOfCensus, vote), outOfCensus.getCertificate("votant")),
					"87654321X no pot votar o el vot ha estat modificat");
			assertEquals(0, seen("Vot Correcte; Arxivat!"));
			Main.recivedBallotsPath = archivePath;

			// The same ballot as the unarchived one above is now accepted, so the failed write did
			// not mark the voter as having voted.
			send(new Ballot(vote, signature, cert), "Vot Correcte; Arxivat!");
			// one vote per citizen
			send(new Ballot(other, sign(inCensus, other), cert), "12345678Z no pot votar o el vot ha estat modificat");

			Document archive = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(Main.recivedBallotsPath);
			// Exactly one ballot holds g and mg as decimal text, the Base64 signature, and a
			// certificate text carrying the DNI.
			assertEquals(1, archive.getElementsByTagName("ballot").getLength());
			assertEquals(vote.getgPart().toString(), archive.getElementsByTagName("g").item(0).getTextContent());
			assertEquals(vote.getmgPart().toString(), archive.getElementsByTagName("mg").item(0).getTextContent());
			assertEquals(Base64.getEncoder().encodeToString(signature),
					archive.getElementsByTagName("sign").item(0).getTextContent());
			assertTrue(archive.getElementsByTagName("cert").item(0).getTextContent().contains("SERIALNUMBER=12345678Z"));
		} finally {
			System.setOut(stdout);
		}
	}
}
