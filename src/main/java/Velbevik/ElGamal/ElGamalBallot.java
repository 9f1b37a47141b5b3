package Velbevik.ElGamal;

import java.io.Serializable;
import java.math.BigInteger;

public class ElGamalBallot implements Serializable {

    private BigInteger gPart;
    private BigInteger mgPart;

    public ElGamalBallot() {
        
    }
    
    public ElGamalBallot(BigInteger g_r, BigInteger g_a_r) {
        this.gPart = g_r;
        this.mgPart = g_a_r;
    }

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
        byte[] onebytearray = this.gPart.toByteArray();
        byte[] robytearray = this.mgPart.toByteArray();
        byte[] res = new byte[onebytearray.length + robytearray.length + 1];
        int j = 0;
        Integer py = onebytearray.length;
        res[0] = py.byteValue();
        for (int i = 1; i <= py; ++i) {
            res[i] = onebytearray[j];
            ++j;
        }
        j = 0;
        for (int i = py + 1; i <= py + robytearray.length; ++i) {
            res[i] = robytearray[j];
            ++j;
        }
        return res;
    }
    
}
