package Velbevik.ECIES;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;

import org.junit.Test;

public class ECIESTest {

	private static final BigInteger M = BigInteger.valueOf(3627902);

	@Test
	public void everyNamedCurveEncryptsAndDecrypts() {
		for (String curve : new String[] {"secp112r1", "secp112r2", "secp128r1", "secp128r2",
				"secp160k1", "secp160r1", "secp160r2", "secp192k1"}) {
			ECIES keys = new ECIES(curve);
			assertEquals(curve, M, keys.Decrypt(keys.getCypher().Encrypt(M)));
		}
	}

	@Test
	public void anUnknownNameGivesSecp112r1() {
		assertEquals(new ECIESParameters("secp112r1").getOrder(), new ECIES("no-such-curve").getOrder());
	}

	@Test
	public void noRoundTripLosesALeadingDigit() {
		ECIES keys = new ECIES("secp160r1");
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		try {
			// about one in 256 encryptions draws a zero top digit
			for (int i = 0; i < 1000; i++)
				assertEquals(M, keys.Decrypt(keys.getCypher().Encrypt(M)));
		} finally {
			System.setOut(stdout);
		}
	}
}
