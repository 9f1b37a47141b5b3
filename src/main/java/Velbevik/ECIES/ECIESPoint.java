/*
 * Represents a point on a curve y² = x³ + ax + b over a prime field, pairing a JDK ECPoint with
 * its EllipticCurve and implementing the group law in affine coordinates. add handles the point at
 * infinity, inverse points, doubling and the general chord case, then checks that the result lies
 * on the curve. mul2 and the recursive multiply are built on add. Serialization stores the
 * coordinates, prime and coefficients as five BigIntegers in a fixed order that readObject reads
 * back.
 */
package Velbevik.ECIES;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

public class ECIESPoint implements Serializable
{
	// ECPoint i EllipticCurve no són serialitzables: writeObject i readObject en desen els valors
	protected transient ECPoint point;
	protected transient EllipticCurve curve;
	
	public ECIESPoint()
	{
		// Placeholder point (1, 1) with coefficients a = b = 1 over the field of 7. add and
		// multiply create one and then overwrite its fields.
		this.point = new ECPoint(BigInteger.ONE,BigInteger.ONE);
		this.curve = new EllipticCurve(new ECFieldFp(BigInteger.valueOf(7)),BigInteger.ONE,BigInteger.ONE);
	}
	
	public ECIESPoint(ECIESPoint p)
	{
		// Shares the source's ECPoint and EllipticCurve references rather than rebuilding them.
		this.point = p.point;
		this.curve = p.curve;
	}
	
	public ECIESPoint(BigInteger X, BigInteger Y, BigInteger a, BigInteger b, ECFieldFp f)
	{
		this.point = new ECPoint(X,Y);
		this.curve = new EllipticCurve(f,a,b);
	}
	
	// Recursive double-and-add scalar multiplication
	public ECIESPoint multiply(BigInteger m)
	{
		ECIESPoint aux = new ECIESPoint();
		if(m.compareTo(BigInteger.ONE) == 0)
		{
			aux.point = this.point;
			aux.curve = this.curve;
			return aux;
		}
		else if(m.compareTo(BigInteger.ZERO) == 0)
		{
			aux.point = ECPoint.POINT_INFINITY;
			aux.curve = this.curve;
			return aux;
		}
		else
		{
			// m is halved with integer division. For example, with m = 5, 5 is odd, so the result
			// is P + 2·(2P), and 2P comes from doubling 1·P. Recursion depth grows with the bit
			// length of m.
			if(m.mod(BigInteger.valueOf(2)).compareTo(BigInteger.ZERO) == 0)
			{
				return (this.multiply(m.divide(BigInteger.valueOf(2)))).mul2();
			}
			else
			{
				return this.add((this.multiply(m.divide(BigInteger.valueOf(2)))).mul2());
			}
		}
	}
	
	public ECIESPoint mul2()
	{
		// Doubling goes through add's equal-x branch, which applies the tangent slope.
		return this.add(this);
	}
	
	public ECIESPoint add(ECIESPoint P)
	{
		ECIESPoint aux = new ECIESPoint();
		BigInteger cnt, num, denom, X, Y;
		BigInteger p = this.getP();
		
		// el punt a l'infinit és el neutre de la suma
		if(P.point.equals(ECPoint.POINT_INFINITY)) {return new ECIESPoint(this);}
		if(this.point.equals(ECPoint.POINT_INFINITY)) {return new ECIESPoint(P);}
		
		// For points on the curve, equal x-coordinates mean the points are either negatives of
		// each other or the same point.
		if(P.getX().compareTo(this.getX()) == 0)
		{
			// This branch also catches y = 0, where y equals its own negation, so the doubling
			// below never inverts a zero denominator.
			if(P.getY().compareTo(this.getY().negate().mod(p)) == 0)
			{
				aux.point = ECPoint.POINT_INFINITY;
			}
			else
			{
				// Tangent slope (3x² + a)/(2y) mod p. The new x is slope² − x1 − x2 and the new y
				// is slope·(x1 − x3) − y1, both reduced mod p.
				num = this.getX().pow(2).multiply(BigInteger.valueOf(3)).add(curve.getA()).mod(p);
				denom = this.getY().multiply(BigInteger.valueOf(2)).mod(p);
				cnt = num.multiply(denom.modInverse(p));
				X = cnt.modPow(BigInteger.valueOf(2), p).subtract(this.getX()).subtract(P.getX()).mod(p);
				Y = (cnt.multiply((this.getX()).subtract(X))).subtract(this.getY()).mod(p);
				aux.point = new ECPoint(X,Y);
			}
		}
		else
		{
			// Chord slope (y1 − y2)/(x1 − x2). The x-coordinates differ here, so for coordinates
			// reduced mod p the denominator is nonzero and modInverse succeeds.
			num = (this.getY().subtract(P.getY())).mod(p);
			denom = (this.getX().subtract(P.getX())).mod(p);
			cnt = num.multiply(denom.modInverse(p));
			X = cnt.modPow(BigInteger.valueOf(2), p).subtract(this.getX()).subtract(P.getX()).mod(p);
			Y = (cnt.multiply((this.getX()).subtract(X))).subtract(this.getY()).mod(p);
			aux.point = new ECPoint(X,Y);
		}
		
		// The infinity case is tested first because belongsTo reads the affine coordinates, which
		// are null for the point at infinity. A finite result off the curve raises
		// ArithmeticException.
		if (aux.point.equals(ECPoint.POINT_INFINITY) || aux.belongsTo(curve))
		{
			aux.curve = this.curve;
			return aux;
		}
		else 
		{
			throw new ArithmeticException("El punt no pertany a la corba");
		}
	}
	
	public boolean belongsTo(EllipticCurve c)
	{
		// Tests y² ≡ x³ + ax + b (mod p) against the given curve. mod and modPow both return
		// values in [0, p), so equals compares reduced values.
		BigInteger p = ((ECFieldFp)c.getField()).getP(); 
		BigInteger z = (this.getX().pow(3).add(this.getX().multiply(c.getA())).add(c.getB())).mod(p);
		if(z.equals(this.getY().modPow(BigInteger.valueOf(2),p))){return true;}
		else {return false;}
	}
	
	public boolean isEqual(ECIESPoint Q)
	{
		// Uses the JDK equals methods, so two points match only when their coordinates and their
		// curves both agree.
		if(this.point.equals(Q.point) && this.curve.equals(Q.curve)){return true;}
		else{return false;}
	}
	
	public BigInteger getX() {return this.point.getAffineX();}
	public BigInteger getY() {return this.point.getAffineY();}
	public BigInteger getP() {return ((ECFieldFp)this.curve.getField()).getP();}
	public BigInteger getA() {return this.curve.getA();}
	public BigInteger getB() {return this.curve.getB();}
	public EllipticCurve getCurve() {return curve;}
	public ECPoint getPoint() {return this.point;}
	
	void setPubKey(ECIESPoint pubKey)
	{
		// Builds fresh point and curve objects from the other point's values instead of sharing
		// its references.
		this.point = new ECPoint(pubKey.getX(),pubKey.getY());
		this.curve = new EllipticCurve(new ECFieldFp(pubKey.getP()), pubKey.getA(), pubKey.getB());
	}	
	
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// readObject expects exactly this order: X, Y, p, a, b.
		out.writeObject(getX()); // null per al punt a l'infinit
		out.writeObject(getY());
		out.writeObject(getP());
		out.writeObject(getA());
		out.writeObject(getB());
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		BigInteger X = (BigInteger)in.readObject();
		BigInteger Y = (BigInteger)in.readObject();
		// A null X marks the point at infinity; in that case the stored Y is also null and is
		// ignored.
		this.point = (X == null) ? ECPoint.POINT_INFINITY : new ECPoint(X,Y);
		// Java evaluates arguments left to right, so the three reads take the prime, a and b in
		// the order writeObject wrote them.
		this.curve = new EllipticCurve(new ECFieldFp((BigInteger)in.readObject()), (BigInteger)in.readObject(), (BigInteger)in.readObject());
	}
	
}
