/*
 * Encrypts messages under the public values in params, which must be set by ElGamal, the copy
 * constructor or setCypher before any call. String and Long inputs become a BigInteger and go to
 * Encrypt(BigInteger), which draws a fresh exponent for each ballot. mask reuses that path to
 * re-randomize an existing ballot.
 */
package Velbevik.ElGamal;

import LordeLin.Tools;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class ElGamalCypher {
	protected ElGamalParameters params;

	public ElGamalCypher() {
		
	}
	
	public ElGamalCypher(final ElGamalCypher other) {
		this.params = new ElGamalParameters(other.params.p,other.params.q,other.params.g,other.params.y,other.params.n);
	}
	
	public BigInteger createExp() {
    	final Random rng = new SecureRandom();
    	// This is the same draw as in ElGamal: an n-bit probable prime reduced mod q, retried on
    	// residue 0 or 1, giving r in [2, q - 1].
    	BigInteger x = new BigInteger(this.params.n, this.params.n, rng);
    	while (x.mod(this.params.q).compareTo(BigInteger.ZERO) == 0 || x.mod(this.params.q).compareTo(BigInteger.ONE) == 0) {
    		x = new BigInteger(this.params.n, this.params.n, rng);
    	}
    	return x.mod(this.params.q);
    }

	public ElGamalBallot Encrypt(final String s) {
		final BigInteger bi = Tools.st2bi(s);
		return this.Encrypt(bi);
	}

	public ElGamalBallot Encrypt(final Long i) {
		final BigInteger bi = BigInteger.valueOf(i);
		return this.Encrypt(bi);
	}

	public ElGamalBallot Encrypt(final BigInteger m) {
		BigInteger r = this.createExp();
		final BigInteger g_r = this.params.g.modPow(r, this.params.p);
		final BigInteger y_r = this.params.y.modPow(r, this.params.p);
		ElGamalBallot ballot = new ElGamalBallot(g_r, y_r, m, this.params.p);
		return ballot;
	}

	// re-randomizes the ballot by multiplying it with a fresh encryption of 1
	public void mask(ElGamalBallot eB) {
		// With aux = (g^s, y^s), the products give (g^(r+s), m * y^(r+s)), which still decrypts to
		// m.
		final ElGamalBallot aux = this.Encrypt(BigInteger.ONE);
		eB.setgPart(eB.getgPart().multiply(aux.getgPart()).mod(this.params.p));
		eB.setmgPart(eB.getmgPart().multiply(aux.getmgPart()).mod(this.params.p));
	}
	
	public void setCypher(final BigInteger p, final BigInteger q, final BigInteger g, final BigInteger y, final int n) {
		this.params = new ElGamalParameters(p,q,g,y,n);
	}
	
	public ElGamalParameters getParameters() {
		return this.params;
	}
}
