package Velbevik.ECIES;

import LordeLin.IntArray;

import java.math.BigInteger;

public class ECIESBallot 
{

	protected ECIESPoint R=new ECIESPoint();
	protected BigInteger c;
	
	/*
	 * Constructor
	 */
	public ECIESBallot()
	{
		c=BigInteger.ONE;
	}
	
	/*
	 * Constructor
	 */
	public ECIESBallot(ECIESPoint P,BigInteger C)
	{
		R=P;
		c=C;
	}
	
	/*
	 * Retorna un BigInteger (base 10) que concatena: k j c R.x Ry hash
	 * 		k - posicio final de c (3 digits)
	 *	 	j - posicio final de R.x (3 digits)
	 *		Ry - (R.y % 2) + 2
	 *		hash - hash de c, R.x i Ry
	 *@return BigInteger
	 */
	public BigInteger getMessage()
	{
		int cl= getLength(c,10);
		int rxl= getLength(R.getX(),10);
		int length=1+rxl+cl; // calcular longitud 
		int hash= createHashCode(length);
		System.out.println("hash="+hash);
		int hl= getLength(BigInteger.valueOf(hash),10);
		length=length+6+hl;
		IntArray A=new IntArray(length);
		BigInteger k=BigInteger.valueOf(6+cl-1);
		BigInteger j=k.add(BigInteger.valueOf(rxl));
		int Ry=R.getY().mod(BigInteger.valueOf(2)).intValue()+2;
		A.concat(k,j,c,R.getX(),Ry,BigInteger.valueOf(hash));
		
		return (A.getBigNum(10));
	}
	
	public int createHashCode(int length)
	{
		int clength= getLength(c,10);
		int Ry=R.getY().mod(BigInteger.valueOf(2)).intValue()+2;
		IntArray A= new IntArray(length);
		A.join(clength,c,R.getX(),Ry);
		
		BigInteger a= A.getBigNum(10);
		
		int hash=a.hashCode();//hash c + R.x + R.y
		if(hash<0)
			return hash*-1;
		else return hash;
	}
	
	public ECIESPoint getR()
	{
		return R;
	}
	
	public BigInteger getC()
	{
		return c;
	}
	
	/**
	 * Calcula quants "digits" (en base) te un BigInteger.
	 * 
	 * @param BigInteger num: nombre BigInteger a calcular
	 * @param int base: base nombre
	 * @return longitud del nombre segons la base corresponent.
	 */
	private int getLength(BigInteger num,int base)
	{
		int i=0;
		
		while (!num.equals(BigInteger.ZERO))
		{
			i++;
			num=num.divide(BigInteger.valueOf(base));
		}
		
		
		return (i);
	}
}
