/*
 * Holds elliptic-curve domain parameters: a point together with its curve, stored as one
 * ECIESPoint, plus a BigInteger order. An instance comes from an explicit point and order, a copy
 * of another instance, or a curve name that selects one of the hardcoded setup methods. Each setup
 * method builds the prime field and the coefficients a and b first. It then recovers the point's
 * y-coordinate from its x-coordinate through createY, which reads the curve already stored in P,
 * so the curve must be assigned before the point. The getters expose the point, curve, field and
 * order to the rest of the package.
 */
package Velbevik.ECIES;

import JalbeVan.QuadraticResidues;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

public class ECIESParameters implements Serializable
{
	/**
	 * Each constructor and setup method replaces this with a new ECIESPoint, except the
	 * two-argument constructor, which keeps the caller's instance, so later changes through that
	 * reference are seen here.
	 */
	protected ECIESPoint P;
	/**
	 * Kept beside P; the no-argument constructor leaves it at one.
	 */
	protected BigInteger order;
	
	public ECIESParameters()
	{
		// Placeholder values: the default ECIESPoint's point and curve, and an order of one.
		this.P = new ECIESPoint();
		this.order = BigInteger.ONE;
	}
	
	public ECIESParameters(ECIESPoint p, BigInteger o)
	{
		this.P = p;
		this.order = o;
	}
	
	public ECIESParameters(ECPoint p, EllipticCurve c, BigInteger o)
	{
		// The new ECIESPoint starts with its own default point and curve, which the next two lines
		// overwrite with the caller's objects.
		this.P = new ECIESPoint();
		this.P.point = p;
		this.P.curve = c;
		this.order = o;
	}
	
	public ECIESParameters(ECIESParameters par)
	{
		// The new ECIESPoint shares the source's ECPoint and EllipticCurve objects, but
		// reassigning P here leaves the source's own P field unchanged.
		this.P = new ECIESPoint(par.P);
		this.order = par.getOrder();
	}

	public ECIESParameters(String s)
	{
		// Names are matched ignoring case, so "SECP160K1" selects the same setup. Any unrecognized
		// name falls back to secp112r1, and a null name throws NullPointerException from
		// compareToIgnoreCase.
		if (s.compareToIgnoreCase("secp112r1") == 0)
		{
			ECIESParameterssecp112r1();
		}
		else if (s.compareToIgnoreCase("secp112r2") == 0)
		{
			ECIESParameterssecp112r2();
		}
		else if (s.compareToIgnoreCase("secp128r1") == 0)
		{
			ECIESParameterssecp128r1();
		}
		else if (s.compareToIgnoreCase("secp128r2") == 0)
		{
			ECIESParameterssecp128r2();
		}
		else if (s.compareToIgnoreCase("secp160k1") == 0)
		{
			ECIESParameterssecp160k1();
		}
		else if (s.compareToIgnoreCase("secp160r1") == 0)
		{
			ECIESParameterssecp160r1();
		}
		else if (s.compareToIgnoreCase("secp160r2") == 0)
		{
			ECIESParameterssecp160r2();
		}
		else if (s.compareToIgnoreCase("secp192k1") == 0)
		{
			ECIESParameterssecp192k1();
		}
		else if (s.compareToIgnoreCase("deProva") == 0)
		{
			ECIESParametersDeProva();
		}
		else
		{
			ECIESParameterssecp112r1();
		}
	}
	
	private void ECIESParametersDeProva()
	{
		this.P = new ECIESPoint();
		// Uses small values: field prime 13 with a = b = 1. For x = 10, createY computes 1000 + 10
		// + 1 = 1011 ≡ 10 (mod 13), whose roots are 6 and 7 because 36 and 49 are both 10 mod 13.
		// Parity 0 then selects y = 6.
		this.P.curve = new EllipticCurve(new ECFieldFp(new BigInteger("D",16)),new BigInteger("1",16),new BigInteger("1",16));
		
		BigInteger X = new BigInteger("A",16);
		this.P.point = new ECPoint(X,createY(X,0));
			
		this.order = new BigInteger("3",16);
	}
	
	private void ECIESParameterssecp112r1()
	{
		this.P = new ECIESPoint();
		// Every named setup follows the same steps: field prime, then a and b, then an
		// x-coordinate and a parity bit passed to createY, then the order. The curve line must
		// come first because createY reads this.P.curve.
		this.P.curve = new EllipticCurve(new ECFieldFp(new BigInteger("DB7C2ABF62E35E668076BEAD208B", 16)),new BigInteger("DB7C2ABF62E35E668076BEAD2088", 16),new BigInteger("659EF8BA043916EEDE8911702B22", 16));
		
		BigInteger X = new BigInteger("09487239995A5EE76B55F9C2F098", 16);
		this.P.point = new ECPoint(X,createY(X,0));
		
		this.order = new BigInteger("DB7C2ABF62E35E7628DFAC6561C5", 16);
	}
	
	private void ECIESParameterssecp112r2()
	{
		this.P = new ECIESPoint();
		this.P.curve = new EllipticCurve(new ECFieldFp(new BigInteger("DB7C2ABF62E35E668076BEAD208B", 16)),new BigInteger("6127C24C05F38A0AAAF65C0EF02C", 16),new BigInteger("51DEF1815DB5ED74FCC34C85D709", 16));
		
		BigInteger X = new BigInteger("4BA30AB5E892B4E1649DD0928643", 16);
		this.P.point = new ECPoint(X,createY(X,1));
		
		this.order = new BigInteger("36DF0AAFD8B8D7597CA10520D04B", 16);
	}
	
	private void ECIESParameterssecp128r1()
	{
		this.P = new ECIESPoint();
		this.P.curve = new EllipticCurve(new ECFieldFp(new BigInteger("FFFFFFFDFFFFFFFFFFFFFFFFFFFFFFFF", 16)),new BigInteger("FFFFFFFDFFFFFFFFFFFFFFFFFFFFFFFC", 16),new BigInteger("E87579C11079F43DD824993C2CEE5ED3", 16));
		
		BigInteger X = new BigInteger("161FF7528B899B2D0C28607CA52C5B86", 16);
		this.P.point = new ECPoint(X,createY(X,1));

		this.order = new BigInteger("FFFFFFFE0000000075A30D1B9038A115", 16);
	}
	
	private void ECIESParameterssecp128r2()
	{
		this.P = new ECIESPoint();
		this.P.curve = new EllipticCurve(new ECFieldFp(new BigInteger("FFFFFFFDFFFFFFFFFFFFFFFFFFFFFFFF", 16)),new BigInteger("D6031998D1B3BBFEBF59CC9BBFF9AEE1", 16),new BigInteger("5EEEFCA380D02919DC2C6558BB6D8A5D", 16));
		
		BigInteger X = new BigInteger("7B6AA5D85E572983E6FB32A7CDEBC140", 16);
		this.P.point = new ECPoint(X,createY(X,0));
		
		this.order = new BigInteger("3FFFFFFF7FFFFFFFBE0024720613B5A3", 16);
	}
	
	private void ECIESParameterssecp160k1()
	{
		this.P = new ECIESPoint();
		this.P.curve = new EllipticCurve(new ECFieldFp(new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFAC73", 16)),new BigInteger("0000000000000000000000000000000000000000", 16),new BigInteger("0000000000000000000000000000000000000007", 16));
		
		BigInteger X = new BigInteger("3B4C382CE37AA192A4019E763036F4F5DD4D7EBB", 16);
		this.P.point = new ECPoint(X,createY(X,0));
		
		this.order = new BigInteger("0100000000000000000001B8FA16DFAB9ACA16B6B3", 16);
	}
	
	private void ECIESParameterssecp160r1()
	{
		this.P = new ECIESPoint();
		this.P.curve = new EllipticCurve(new ECFieldFp(new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF7FFFFFFF", 16)),new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF7FFFFFFC", 16),new BigInteger("1C97BEFC54BD7A8B65ACF89F81D4D4ADC565FA45", 16));
		
		BigInteger X = new BigInteger("4A96B5688EF573284664698968C38BB913CBFC82", 16);
		this.P.point = new ECPoint(X,createY(X,0));
		
		this.order = new BigInteger("0100000000000000000001F4C8F927AED3CA752257", 16);
	}
	
	private void ECIESParameterssecp160r2()
	{
		this.P = new ECIESPoint();
		this.P.curve = new EllipticCurve(new ECFieldFp(new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFAC73", 16)),new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFAC70", 16),new BigInteger("B4E134D3FB59EB8BAB57274904664D5AF50388BA", 16));
		
		BigInteger X = new BigInteger("52DCB034293A117E1F4FF11B30F7199D3144CE6D", 16);
		this.P.point = new ECPoint(X,createY(X,0));
		
		this.order = new BigInteger("0100000000000000000000351EE786A818F3A1A16B", 16);
	}
	
	private void ECIESParameterssecp192k1()
	{
		this.P = new ECIESPoint();
		this.P.curve = new EllipticCurve(new ECFieldFp(new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFEE37", 16)),new BigInteger("000000000000000000000000000000000000000000000000", 16),new BigInteger("000000000000000000000000000000000000000000000003", 16));
		
		BigInteger X = new BigInteger("DB4FF10EC057E9AE26B07D0280B7F4341DA5D1B1EAE06C7D", 16);
		this.P.point = new ECPoint(X,createY(X,1));
		
		this.order = new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFE26F2FC170F69466A74DEFD8D", 16);
	}
	
	// Returns the square root of X^3 + aX + b whose parity is m
	public BigInteger createY(BigInteger X, int m)
	{
		// Reduces x³ + ax + b modulo the field prime before taking the root. The parity test below
		// makes the result independent of which of the two roots QuadraticResidues returns.
		BigInteger y2 = X.pow(3).add(this.P.curve.getA().multiply(X)).add(this.P.curve.getB()).mod(this.P.getP());
		BigInteger y = QuadraticResidues.getSquareRoot(y2, this.P.getP());
		// y mod 2 is always 0 or 1, so any other m never matches and the negated root is returned.
		// For odd p and nonzero y, p − y has the opposite parity to y, so negating switches the
		// parity.
		if(y.mod(BigInteger.valueOf(2)).equals(BigInteger.valueOf(m)))
		{
			return y;
		}
		else
		{
			return y.negate().mod(this.P.getP());
		}
	}
	
	public BigInteger getOrder(){return order;}
	public ECIESPoint getPoint() {return P;}
	/**
	 * Casts to ECFieldFp, so a curve built over a different field type throws ClassCastException.
	 */
	public ECFieldFp getField() {return (ECFieldFp)P.curve.getField();}
	public EllipticCurve getCurve() {return P.getCurve();}
	
	/**
	 * Package-private: takes the other instance's order and wraps its point and curve in a new
	 * ECIESPoint, so later reassignment of the source's P does not affect this one.
	 */
	void setParams(ECIESParameters params)
	{
		this.P = new ECIESPoint(params.P);
		this.order = params.order;
	}
}
