/*
 * Holds one ElGamal ciphertext as the pair (gPart, mgPart) = (g^r, m * y^r mod p) and can flatten
 * it into a byte array.
 */
package Velbevik.ElGamal;

import java.io.Serializable;
import java.math.BigInteger;

public class ElGamalBallot implements Serializable {

    private BigInteger gPart;
    private BigInteger mgPart;

    public ElGamalBallot() {
        
    }
    
    public ElGamalBallot(BigInteger g, BigInteger mg) {
        this.gPart = g;
        this.mgPart = mg;
    }

    /**
     * Multiplies the message by the masking value g_a_r and reduces mod p. g_r is stored
     * unchanged.
     */
    public ElGamalBallot(final BigInteger g_r, final BigInteger g_a_r, final BigInteger m, final BigInteger p) {
        this.gPart = g_r;
        this.mgPart = m.multiply(g_a_r).mod(p);
    }
    
    public BigInteger getgPart() {
        return this.gPart;
    }

    public BigInteger getmgPart() {
        return this.mgPart;
    }
    
    public void setgPart(final BigInteger g) {
        this.gPart = g;
    }
    
    public void setmgPart(final BigInteger mg) {
        this.mgPart = mg;
    }
    
    // layout: [length of gPart bytes][gPart bytes][mgPart bytes]
	public byte[] pack() {
        byte[] gBytes = this.gPart.toByteArray();
        byte[] mgBytes = this.mgPart.toByteArray();
        byte[] res = new byte[gBytes.length + mgBytes.length + 1];
        int j = 0;
        Integer gLength = gBytes.length;
        // byteValue keeps the low eight bits of the length, so a 129-byte gPart is stored as -127
        // in a signed Java byte. The mgPart length is not stored; its bytes run to the end of the
        // array.
        res[0] = gLength.byteValue();
        for (int i = 1; i <= gLength; ++i) {
            res[i] = gBytes[j];
            ++j;
        }
        j = 0;
        for (int i = gLength + 1; i <= gLength + mgBytes.length; ++i) {
            res[i] = mgBytes[j];
            ++j;
        }
        return res;
    }
    
}
