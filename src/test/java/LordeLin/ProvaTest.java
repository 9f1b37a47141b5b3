/*
 * Runs prova against the fixed paths its code uses: a folder it writes to, and a PKCS#12 keystore
 * holding one RSA key pair under both aliases 1 and 2. The first test captures standard output and
 * expects the signature check message, with a decrypted m=8100019 at the very end. The second
 * calls the private server2 by reflection with a ballot that has a 256-byte empty signature and no
 * certificate. It expects the refusal message and no decrypted value.
 */
package LordeLin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Signatures.Ballot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.math.BigInteger;

import org.junit.Test;

public class ProvaTest {

	private static final String KEYSTORE = "/home/user/Certificats/client.p12";
	private static final String PASSWORD = "KEYSTORE_PASSWORD";

	/**
	 * Prepends the running JDK's keytool, and throws on a nonzero exit.
	 */
	private static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		if (p.waitFor() != 0)
			throw new IllegalStateException("keytool " + String.join(" ", args));
	}

	// prova's fixed paths: its folder, and entries "1" and "2" of one key pair
	private static void makeFixedPaths() throws Exception {
		new File("/home/usuari/Escriptori").mkdirs();
		// An existing keystore is reused as it is; only the folder is always made.
		if (new File(KEYSTORE).exists())
			return;
		new File(KEYSTORE).getParentFile().mkdirs();
		// Creating and then deleting the temporary file gives a path with no file, so keytool
		// makes a new store there rather than opening an empty file.
		File copy = File.createTempFile("copia", ".p12");
		copy.delete();
		keytool("-genkeypair", "-alias", "1", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=prova",
				"-storetype", "PKCS12", "-keystore", KEYSTORE, "-storepass", PASSWORD);
		// Copies entry 1 into the temporary store under alias 2, with the same key and
		// certificate.
		keytool("-importkeystore", "-srckeystore", KEYSTORE, "-srcstorepass", PASSWORD, "-srcalias", "1",
				"-destalias", "2", "-destkeystore", copy.getPath(), "-deststorepass", PASSWORD);
		// Importing the whole copy adds alias 2 beside 1 in the keystore.
		keytool("-importkeystore", "-srckeystore", copy.getPath(), "-srcstorepass", PASSWORD,
				"-destkeystore", KEYSTORE, "-deststorepass", PASSWORD);
		copy.delete();
	}

	@Test
	public void signsEncryptsAndDecryptsItsMessage() throws Exception {
		makeFixedPaths();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Autoflush is on, and the finally block restores the real output even when main throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			prova.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String printed = out.toString("UTF-8");
		assertTrue(printed.contains("La signatura és correcta"));
		assertTrue(printed.trim().endsWith("m=8100019"));
	}

	@Test
	public void aBallotWhoseSignatureFailsIsNotDecrypted() throws Exception {
		makeFixedPaths();
		// server() runs first, before the keys are loaded from prova.xml in its folder.
		prova.server();
		Cyphers cypher = usingXML.loadKeys("/home/usuari/Escriptori/prova.xml");
		// The same 8100019, encrypted with ECIES and then ElGamal as in main, so only the
		// signature and certificate differ.
		Ballot unsigned = new Ballot(cypher.egC.Encrypt(cypher.ecC.Encrypt(BigInteger.valueOf(8100019L))), new byte[256], null);
		// server2 is private and static, so it is reached by reflection and invoked on null.
		Method server2 = prova.class.getDeclaredMethod("server2", Ballot.class);
		server2.setAccessible(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			server2.invoke(null, unsigned);
		} finally {
			System.setOut(stdout);
		}
		String printed = out.toString("UTF-8");
		assertTrue(printed.contains("L'has liat!"));
		assertFalse(printed.contains("m=8100019"));
	}
}
