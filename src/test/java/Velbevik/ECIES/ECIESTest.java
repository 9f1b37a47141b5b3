/*
 * Tests the ECIES parts. It checks round trips on each listed named curve, the fallback for an
 * unknown curve name, and many repeated round trips. It also checks the RC4 keystream, the digit
 * layout IntArray.join gives the hash, point arithmetic at infinity, and Java serialization of the
 * parameters.
 */
package Velbevik.ECIES;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import LordeLin.IntArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.spec.ECPoint;

import org.junit.Test;

public class ECIESTest {

	private static final BigInteger M = BigInteger.valueOf(3627902);

	@Test
	public void everyNamedCurveEncryptsAndDecrypts() {
		// The curve name is the assertion message, so a failure names its curve.
		for (String curve : new String[] {"secp112r1", "secp112r2", "secp128r1", "secp128r2",
				"secp160k1", "secp160r1", "secp160r2", "secp192k1"}) {
			ECIES keys = new ECIES(curve);
			assertEquals(curve, M, keys.Decrypt(keys.getCypher().Encrypt(M)));
		}
	}

	@Test
	public void anUnknownNameGivesSecp112r1() {
		// The curves are compared by their order.
		assertEquals(new ECIESParameters("secp112r1").getOrder(), new ECIES("no-such-curve").getOrder());
	}

	@Test
	public void noRoundTripLosesALeadingDigit() {
		ECIES keys = new ECIES("secp160r1");
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		// 1000 trips at about 1/256 each give roughly 4 such draws per run; output is silenced
		// meanwhile.
		try {
			// about one in 256 encryptions draws a zero top digit
			for (int i = 0; i < 1000; i++)
				assertEquals(M, keys.Decrypt(keys.getCypher().Encrypt(M)));
		} finally {
			System.setOut(stdout);
		}
	}

	private static IntArray bytes(String s) {
		IntArray a = new IntArray(s.length());
		for (int i = 0; i < s.length(); i++)
			a.array[i] = s.charAt(i);
		return a;
	}

	@Test
	public void rc4GivesItsKnownKeystream() {
		// Nine outputs, one for each plaintext character.
		assertArrayEquals(new int[] {0xBB, 0xF3, 0x16, 0xE8, 0xD9, 0x40, 0xAF, 0x0A, 0xD3},
				new ECIESCypher().RC4(bytes("Key"), bytes("Plaintext")).array);
	}

	@Test
	public void theHashCoversEveryDigitOfCAndRx() {
		// as ECIESBallot.createHashCode: c = 21 in digits 0-1, Rx = 43 in 2-3, Ry = 3 last
		IntArray A = new IntArray(5);
		A.join(2, BigInteger.valueOf(21), BigInteger.valueOf(43), 3);
		// Reading index 0 as the lowest digit, 34321 holds 1,2 | 3,4 | 3, so 21 and 43 each go in
		// lowest digit first, with 3 on top.
		assertEquals(BigInteger.valueOf(34321), A.getBigNum(10));
	}

	@Test
	public void theOrderTimesThePointIsInfinityAndInfinityAddsNothing() {
		ECIESParameters par = new ECIESParameters("secp112r1");
		// The base point times the group order must be the point at infinity, and adding infinity
		// must give back the same point.
		ECIESPoint infinity = par.getPoint().multiply(par.getOrder());
		assertEquals(ECPoint.POINT_INFINITY, infinity.getPoint());
		assertTrue(par.getPoint().add(infinity).isEqual(par.getPoint()));
	}

	@Test
	public void parametersComeBackFromSerializationWithAnEqualPoint() throws Exception {
		ECIESParameters par = new ECIESParameters("secp160r1");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(par);
		out.close();
		ECIESParameters back = (ECIESParameters) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// Compared with isEqual, not equals.
		assertTrue(back.getPoint().isEqual(par.getPoint()));
		assertEquals(par.getOrder(), back.getOrder());
	}
}
