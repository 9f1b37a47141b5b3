package Velbevik.ECIES;

import LordeLin.IntArray;
import LordeLin.usingXML;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.spec.ECFieldFp;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

public class ECIES 
{
	private ECIESParameters ECParams;
	private ECIESCypher c;
	private BigInteger d;
	
	/**
	 * Constructor per defecte.
	 *
	 */
	public ECIES()
	{	
		
	}

	/**
	 * Constructor de l'objecte que cri/descriu segons un ECIES.
	 * 
	 * @param String curveName: nom de la corba el·líptica
	 * 						 (secp160r1, deProva...).
	 *
	 */
	public ECIES(String curveName)
	{	
		ECParams=new ECIESParameters(curveName);
		
		System.out.println("primer="+ECParams.P.getP());
		System.out.println("a="+ECParams.P.getA());
		System.out.println("b="+ECParams.P.getB());
		System.out.println("P=("+ECParams.P.getX()+", "+ECParams.P.getY()+")");
		System.out.println("ordre="+ECParams.order);
		
		c= new ECIESCypher();
		c.params=getParams();
		
		d=createPrivKey();
		System.out.println("He creat una clau privada");
		usingXML.savePrivateKey("./privKeyECIES.xml",d);

		c.pubKey=createPubKey();
		System.out.println("He creat una clau p\u00fablica Q=("+c.pubKey.getX()+", "+c.pubKey.getY()+")");
		
	}
	
	/**
	 * Constructor de l'objecte que cri/descriu segons un ECIES.
	 * 
	 * @param ECIESParameters par: parametres de la corba el·liptica.
	 * @param BigInteger privKey: valor de la clau privada.
	 * @param ECIESCypher cy: parametres de la corba el·liptica i
	 *						  el valor de la clau publica.
	 *
	 */
	public ECIES(ECIESParameters par, BigInteger privKey, ECIESCypher cy)
	{
		ECParams=new ECIESParameters(par);
		d=privKey;
		c=new ECIESCypher(cy);
	}
	
	/**
	 * Crea el valor de la clau privada d.
	 * 
	 * @return el valor de d
	 */
	private BigInteger createPrivKey()
	{
		
		BigInteger aux;
		SecureRandom sc = new SecureRandom();
		int length=getOrder().bitLength();

		// valor aleatori diferent de zero modul l'ordre
		for(aux=(new BigInteger(length,sc)).mod(getOrder());aux.compareTo(BigInteger.ZERO)==0;
			aux=(new BigInteger(length,sc)).mod(getOrder()));

	    return aux;
	}
	
	/**
	 * Crea la clau publica Q. Q=d*P
	 * 
	 * @return elliptic curve point
	 */
	private ECIESPoint createPubKey()
	{
		return (ECParams.P.multiply(d));
	}
	
	/**
	 * Decriptar un BigInteger encriptat segons un ECIES.
	 * 
	 * @param BigInteger num: missatge a decriptar.
	 *  
	 * @return BigInteger missatge desencriptat.
	 */
	public BigInteger Decrypt(BigInteger num)
	{
		IntArray A = new IntArray(num,10);
		System.out.print("A ");A.Print();
		
	    // obtenint la informacio de A
	    int k=A.array[0]+A.array[1]*10+A.array[2]*100;
	    int j=A.array[3]+A.array[4]*10+A.array[5]*100;
	    // agafar R de A
	    ECIESPoint P=A.getPoint(k+1,j,getParams());
	    // agafar c de A
	    BigInteger C=A.getMessage(k);
	    
		ECIESBallot eB=new ECIESBallot(P,C);
		
	    System.out.println("hash="+A.getHash(j));
		
	    return (Decrypt(eB));
	}
	
	
	/**
	 * Decriptar una Ballot segons un ECIES.
	 * 
	 * @param ECIESBallot eB: Ballot a decriptar.
	 *  
	 * @return BigInteger missatge desencriptat.
	 */
	private BigInteger Decrypt(ECIESBallot eB)
	{
		ECIESPoint Z=eB.getR().multiply(d);// Z=(Xz,Yz) <- d*R
				
		if (Z.point.equals(ECPoint.POINT_INFINITY))
		{
			throw new ArithmeticException();
		}

		BigInteger sharedKey=c.KDF(eB.getR(), Z.getX()); // sharedKey <- KDF(R, Xz)
		
		IntArray sk=new IntArray(sharedKey,10); // adaptant-ho a base 10
		IntArray C=new IntArray(eB.getC(),256); // adaptant-ho a base 256
		System.out.print("c ");C.Print();
		IntArray M=c.RC4(sk,C);
		System.out.print("M ");M.Print();
		return (M.getBigNum(10));
	}
	
	
	/**
	 * Obtenir els parametres de l'objecte.
	 * 
	 * @return ECIESParameters parametres de l'objecte.
	 */
	public ECIESParameters getParams()
	{	
		return ECParams;
	}
	
	/**
	 * Obtenir EllipticCurve que representa el mateix objecte.
	 * 
	 * @return EllipticCurve parametres de l'objecte.
	 */
	public EllipticCurve getCurve()
	{	return ECParams.getCurve();
	}
	
	/**
	 * Obtenir ECFieldFp que representa el mateix objecte.
	 * 
	 * @return ECFieldFp parametres de l'objecte.
	 */
	public ECFieldFp getField()
	{
		return ECParams.getField();
	}
	
	/**
	 * Obtenir ECIESCypher que representa el mateix objecte.
	 * 
	 * @return ECIESCypher parametres de l'objecte.
	 */
	public ECIESCypher getCypher()
	{
		return c;
	}
	
	/**
	 * Assignar a l'objecte actual els parametres de l'objecte cypher pasat per parametre.
	 * 
	 */
	public void setCypher(ECIESCypher cypher)
	{
		c.params.setParams(cypher.params);
		c.pubKey.setPubKey(cypher.pubKey);
	}
	
	/**
	 * Obtenir valor variable P de l'objecte.
	 * 
	 * @return ECIESPoint valor de P.
	 */
	public ECIESPoint getPoint()
	{
		return ECParams.getPoint();
	}
	
	/**
	 * Obtenir valor variable order de l'objecte.
	 * 
	 * @return BigInteger valor de order.
	 */
	public BigInteger getOrder()
	{
		return ECParams.getOrder();
	}

	/**
	 * Obtenir valor variable A de l'objecte.
	 * 
	 * @return BigInteger valor de A.
	 */
	public BigInteger getA()
	{
		return ECParams.getPoint().getA();
	}
	
	/**
	 * Obtenir valor variable B de l'objecte.
	 * 
	 * @return BigInteger valor de B.
	 */
	public BigInteger getB()
	{
		return ECParams.getPoint().getB();
	}
	
	/**
	 * Obtenir valor variable Q de l'objecte.
	 * 
	 * @return ECIESPoint amb el punt de la corba que representa a la clau publica.
	 */
	public ECIESPoint getPubKey()
	{
		return c.getPubKey();
	}
	
}
