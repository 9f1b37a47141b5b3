/*
 * Drives the ElectionApplet voting client end to end through AppletHost. tokenAndKeys, run once,
 * makes a SoftHSM token holding an RSA key whose certificate carries DNI, then runs
 * initialServer.Main and loads its keys for decryption. Each test plays the user by clicking
 * buttons and choosing combo entries found by their text, and answers the PKCS#11 dialog. It also
 * plays the ballot box by listening on port 8085 and reading one serialized Ballot, whose
 * certificate, signature and decrypted value are checked. Windows are disposed after every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Velbevik.ECIES.ECIES;
import Velbevik.ElGamal.ElGamal;
import Velbevik.ElGamal.ElGamalBallot;

import Election.Election_2;

import LordeLin.Cyphers;
import LordeLin.usingXML;

import Signatures.Ballot;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The voting client through AppletHost, driven as a user would, signing with a SoftHSM token.
 */
public class ElectionAppletTest {

	/**
	 * Needs SoftHSM installed at this path, and the SOFTHSM2_CONF environment variable set.
	 */
	static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";
	static final String PIN = "1234";
	static final String DNI = "12345678Z";
	/**
	 * An absolute file URI, because the client is given its config as a URL string.
	 */
	static final String ELECTION = new File("../eleccio/election.xml").getAbsoluteFile().toURI().toString();
	static Cyphers cypher;
	static ECIES eC;
	static ElGamal eG;

	/**
	 * Output goes to the console, and any nonzero exit throws IllegalStateException naming the
	 * command.
	 */
	static void run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		if (p.waitFor() != 0)
			throw new IllegalStateException(String.join(" ", cmd));
	}

	@BeforeClass
	public static void tokenAndKeys() throws Exception {
		File tokens = new File("softhsm-tokens").getAbsoluteFile();
		// The token folder is emptied so that --init-token --free starts each run with no token.
		run("rm", "-rf", tokens.getPath());
		tokens.mkdirs();
		try (FileWriter w = new FileWriter(System.getenv("SOFTHSM2_CONF"))) {
			w.write("directories.tokendir = " + tokens + "\n");
		}
		// The SunPKCS11 configuration that keytool uses below to reach the token.
		try (FileWriter w = new FileWriter("pkcs11.cfg")) {
			w.write("name = SoftHSM\nlibrary = " + LIBRARY + "\n");
		}
		run("softhsm2-util", "--init-token", "--free", "--label", "votant", "--pin", PIN, "--so-pin", "123456");
		// With keystore NONE and store type PKCS11, the key pair is made on the token, and the
		// store password is the token PIN. The SERIALNUMBER in the subject is what the tests look
		// for in the received certificate.
		run(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "votant", "-keyalg", "RSA",
				"-keysize", "2048", "-dname", "SERIALNUMBER=" + DNI + ", CN=Votant", "-keystore", "NONE",
				"-storetype", "PKCS11", "-addprovider", "SunPKCS11", "-providerArg", "pkcs11.cfg", "-storepass", PIN);

		// initialServer.Main writes pubKeys.xml and the private key files into the working folder,
		// and they are loaded right after.
		initialServer.Main.main(new String[0]);
		cypher = usingXML.loadKeys("./pubKeys.xml");
		eC = new ECIES(cypher.ecC.getParameters(), usingXML.loadPrivKey("./privKeyECIES.xml"), cypher.ecC);
		eG = new ElGamal(cypher.egC.getParameters(), usingXML.loadPrivKey("./privKeyElGamal.xml"), cypher.egC);
	}

	@After
	public void closeWindows() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	static Container startClient(String config) throws Exception {
		// server=localhost makes the client send to this process, where the tests listen on 8085.
		// Because AppletHost.main waits for the frame, the loop finds it at once.
		AppletHost.main(new String[] {"ElectionApplet", "config=" + config, "claus=pubKeys.xml", "server=localhost"});
		for (Window w : Window.getWindows())
			if (w.isShowing())
				return w;
		throw new AssertionError("no window");
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null
					|| text.equals(child instanceof JLabel ? ((JLabel) child).getText() : ((AbstractButton) child).getText())))
				return (T) child;
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * invokeLater, because the click may open the modal PKCS#11 dialog, which blocks until
	 * answered. Waiting here would stall the test before answer could fill the dialog in.
	 */
	static void click(Container window, String button) {
		final AbstractButton b = find(window, AbstractButton.class, button);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	/**
	 * invokeAndWait, so the first combo box has its new selection before the next click.
	 */
	static void select(final Container window, final int index) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				find(window, JComboBox.class, null).setSelectedIndex(index);
			}
		});
	}

	/**
	 * Writes a changed election to a temporary file and returns its URI for the config parameter.
	 */
	static String saved(Election_2 e) throws Exception {
		File file = File.createTempFile("election", ".xml");
		file.deleteOnExit();
		e.saveSettings(file.getPath());
		return file.toURI().toString();
	}

	// fills in and confirms the PKCS#11 dialog
	static void sign() throws Exception {
		answer("Signar");
	}

	/**
	 * Polls up to 300 times, 100 ms apart (about 30 s), for a showing dialog. It then fills in
	 * library and PIN and clicks the named button on the event thread.
	 */
	static void answer(final String button) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (final Window w : Window.getWindows()) {
				if (w instanceof PKCS11LibraryFileAndPINCodeDialog && w.isShowing()) {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							find(w, JTextField.class, null).setText(LIBRARY);
							find(w, JPasswordField.class, null).setText(PIN);
							find(w, AbstractButton.class, button).doClick();
						}
					});
					return;
				}
			}
			Thread.sleep(100);
		}
		fail("no PKCS#11 dialog");
	}

	/**
	 * Blocks until the client connects or the socket timeout passes, then reads one object.
	 */
	static Ballot receive(ServerSocket ss) throws Exception {
		try (Socket s = ss.accept()) {
			return (Ballot) new ObjectInputStream(s.getInputStream()).readObject();
		}
	}

	/**
	 * The client encrypts with ECIES and then ElGamal (see KeyGenerationTest), so the ElGamal
	 * layer comes off first, after mask.
	 */
	static BigInteger decrypt(ElGamalBallot b) {
		cypher.egC.mask(b);
		return eC.Decrypt(eG.Decrypt(b.getmgPart(), b.getgPart()));
	}

	static void waitForLabel(Container window, String text) throws Exception {
		for (int i = 0; i < 300 && find(window, JLabel.class, text) == null; i++)
			Thread.sleep(100);
		assertTrue(text, find(window, JLabel.class, text) != null);
	}

	@Test
	public void aVoteForCandidate1ArrivesSignedAndEncrypted() throws Exception {
		// The port is bound before the client starts so that its send finds a listener.
		// try-with-resources frees it for the next test.
		try (ServerSocket ss = new ServerSocket(8085)) {
			ss.setSoTimeout(60000);
			final Container window = startClient(ELECTION);
			click(window, "Següent");
			select(window, 0);
			click(window, "Votar");
			sign();
			Ballot b = receive(ss);

			assertTrue(b.getCertificate().toString().contains("SERIALNUMBER=" + DNI));
			assertTrue(telnorix.Main.verifySign(b.getElGamalBallot().pack(), b.getSignedData(),
					b.getCertificate().getPublicKey()));
			// 17 = 1 + (0+1)·3^0 + (1+1)·3^1 + (0+1)·3^2 = 1 + 1 + 6 + 9, where the doubled term
			// at position 1 marks candidate 1.
			assertEquals(BigInteger.valueOf(17), decrypt(b.getElGamalBallot()));
			waitForLabel(window, "Vot enviat!");
		}
	}

	@Test
	public void aBlankVoteSendsOne() throws Exception {
		try (ServerSocket ss = new ServerSocket(8085)) {
			ss.setSoTimeout(60000);
			click(startClient(ELECTION), "Votar en blanc");
			sign();
			// A blank vote decrypts to 1, with no other term.
			assertEquals(BigInteger.ONE, decrypt(receive(ss).getElGamalBallot()));
		}
	}

	@Test
	public void noChoiceIsRefusedAndNothingIsSent() throws Exception {
		try (ServerSocket ss = new ServerSocket(8085)) {
			// No ballot is expected, so a short timeout is enough, and the SocketTimeoutException
			// is the passing outcome.
			ss.setSoTimeout(2000);
			Container window = startClient(ELECTION);
			click(window, "Votar");
			waitForLabel(window, "Nombre incorrecte de vots!");
			try {
				ss.accept().close();
				fail("a ballot was sent");
			} catch (SocketTimeoutException expected) {
			}
		}
	}

	@Test
	public void anElectionPastItsEndIsClosed() throws Exception {
		Election_2 e = new Election_2(ELECTION);
		// Begun two hours (7200000 ms) and ended one hour (3600000 ms) before now.
		e.setBeginDate(new Date(System.currentTimeMillis() - 7200000));
		e.setEndDate(new Date(System.currentTimeMillis() - 3600000));
		waitForLabel(startClient(saved(e)), "Elecció Tancada");
	}

	@Test
	public void aVoteAbove32BitsArrivesWhole() throws Exception {
		Election_2 e = new Election_2(ELECTION);
		e.addVote(2000, "Preferent", 0, 1);
		try (ServerSocket ss = new ServerSocket(8085)) {
			ss.setSoTimeout(60000);
			Container window = startClient(saved(e));
			click(window, "Següent");
			click(window, "Següent");
			select(window, 1);
			click(window, "Votar");
			sign();
			// 1 + (0 + 1)·2002^0 + (0 + 1)·2002^1 + (2000 + 1)·2002^2
			BigInteger b = BigInteger.valueOf(2002);
			// 2002² = 4008004, and 2001·4008004 = 8020016004, so the total is 8020018008, above
			// 2^32 = 4294967296.
			assertEquals(BigInteger.valueOf(2).add(b).add(BigInteger.valueOf(2001).multiply(b.pow(2))),
					decrypt(receive(ss).getElGamalBallot()));
		}
	}

	@Test
	public void aVoteTypeWithAMinimumCanBeChosen() throws Exception {
		Election_2 e = new Election_2(ELECTION);
		e.setMaxVotes(2);
		e.setMinVotes(2);
		// Vote type 1 gets min and max 2 to match the election's new min and max of 2.
		e.changeVote(1, null, 2, 2);
		try (ServerSocket ss = new ServerSocket(8085)) {
			ss.setSoTimeout(60000);
			Container window = startClient(saved(e));
			select(window, 0);
			click(window, "Següent");
			select(window, 0);
			click(window, "Votar");
			sign();
			// 1 + (1 + 1)·3^0 + (1 + 1)·3^1 + (0 + 1)·3^2
			assertEquals(BigInteger.valueOf(18), decrypt(receive(ss).getElGamalBallot()));
		}
	}

	@Test
	public void aCancelledSignatureSendsNothingAndTheVoterCanVoteAgain() throws Exception {
		try (ServerSocket ss = new ServerSocket(8085)) {
			ss.setSoTimeout(60000);
			Container window = startClient(ELECTION);
			click(window, "Votar en blanc");
			// Cancelling must send nothing. The second blank vote is then the only ballot that
			// reaches the socket.
			answer("Cancel·lar");
			waitForLabel(window, "Vot no enviat!");
			click(window, "Votar en blanc");
			sign();
			assertEquals(BigInteger.ONE, decrypt(receive(ss).getElGamalBallot()));
		}
	}

	@Test
	public void aBallotNoBoxTakesIsReportedUnsent() throws Exception {
		// Nothing listens on 8085 in this test, so the client cannot deliver and must report it.
		Container window = startClient(ELECTION);
		click(window, "Votar en blanc");
		sign();
		waitForLabel(window, "Vot no enviat!");
	}
}
