/*
 * Checks ElGamal string and long round trips and that two new instances differ in public key. It
 * also saves parameters to a file and loads them into a bare ElGamalCypher, whose encryptions the
 * original key must still decrypt.
 */
package Velbevik.ElGamal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;

import org.junit.Test;

public class ElGamalTest {

	@Test
	public void aStringComesBackThroughDecryptS() {
		ElGamal eG = new ElGamal();
		assertEquals("Vot secret", eG.DecryptS(eG.getCypher().Encrypt("Vot secret")));
		assertEquals("a", eG.DecryptS(eG.getCypher().Encrypt("a")));
	}

	@Test
	public void eachKeyInTheFixedGroupIsNew() {
		assertNotEquals(new ElGamal().getPubKey(), new ElGamal().getPubKey());
	}

	@Test
	public void aLongComesBackThroughDecryptLUnderANewGroupAndSavedParameters() throws Exception {
		new File("/home/user/Escriptori").mkdirs(); // where ElGamal(n) saves its private key
		ElGamal eG = new ElGamal(64);
		File saved = File.createTempFile("elgamal", ".ser");
		saved.deleteOnExit();
		eG.getParameters().Save(saved.getPath());
		ElGamalCypher loaded = new ElGamalCypher();
		ElGamalParameters par = ElGamalParameters.Load(saved.getPath());
		// The loaded cypher holds only the public values p, q, g, y and n, so decryption needs
		// eG's private key.
		loaded.setCypher(par.p, par.q, par.g, par.y, par.n);
		assertEquals(8100019L, eG.DecryptL(loaded.Encrypt(8100019L)));
	}
}
