/*
 * Carries the public ElGamal values p, q, g, y and the bit size n in public fields, and stores
 * them by Java serialization.
 */
package Velbevik.ElGamal;

import LordeLin.Tools;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;

public class ElGamalParameters  implements Serializable {
	
	public BigInteger p;
	public BigInteger q;
	public BigInteger g;
	public BigInteger y;
	public int n;
	
	public ElGamalParameters( ) {
	}
	
	public ElGamalParameters(final BigInteger p, final BigInteger q, final BigInteger g, final BigInteger y, final int n) {
		this.p = p;
		this.q = q;
		this.g = g;
		this.y = y;
		this.n = n;
	}
	
	
	/**
	 * Only the references are copied, so both objects point at the same BigInteger values, though
	 * either can later reassign its own fields.
	 */
	public ElGamalParameters(final ElGamalParameters par) {
		this.p = par.p;
		this.q = par.q;
		this.g = par.g;
		this.y = par.y;
		this.n = par.n;
	}
	
	public void Save(final String s) throws FileNotFoundException, IOException {
		Tools.deleteFile(s);
		// After the existing file is removed, the object is written with ObjectOutputStream. Load
		// expects exactly this format and casts the first object it reads.
		FileOutputStream fos = new FileOutputStream(s, true);	
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		oos.writeObject(this);	
		oos.close();
	}

	public static ElGamalParameters Load(final String s) throws FileNotFoundException, IOException, ClassNotFoundException {
		FileInputStream fis = new FileInputStream(s);
		try {
			ObjectInputStream ois = new ObjectInputStream(fis);
			return (ElGamalParameters) ois.readObject();
		} finally {
			fis.close();
		}
	}
	
}
