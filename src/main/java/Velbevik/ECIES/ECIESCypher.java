package Velbevik.ECIES;

import JalbeVan.QuadraticResidues;

import LordeLin.IntArray;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.spec.ECFieldFp;
import java.security.spec.ECPoint;

public class ECIESCypher 
{

	protected ECIESParameters params;
	protected ECIESPoint pubKey;
	// comptadors del PRGA, que avancen d'un byte del flux de clau al següent
	private int i, j;
	
	/**
	 * Constructor per defecte
	 */
	public ECIESCypher()
	{
		params=new ECIESParameters();
		pubKey=new ECIESPoint();
	}
	
	/**
	 * Constructor del ECIESCypher
	 * 
	 * @param ECIESParameters par: paràmetres de la corba el·liptica.
	 * @param ECIESPoint key: valors de la clau publica de la corba el·liptica.
	 */
	public ECIESCypher(ECIESParameters par,ECIESPoint key)
	{
		params=par;
		pubKey=key;
	}
	
	/**
	 * Constructor del ECIESCypher
	 * 
	 * @param ECIESCypher cy: contè els paràmetres de la corba el·liptica i la clau publica.
	 */
	public ECIESCypher(ECIESCypher cy)
	{
		params=new ECIESParameters(cy.params);
		pubKey=new ECIESPoint(cy.getPubKey());
	}
	
	/**
	 * Encriptar el missatge m segons protocol ECIES.
	 * 
	 * @param BigInteger m: valor original sense adaptar.
	 * 
	 * @return el missatge del Ballot amb el missatge encriptat.
	 */
	public BigInteger Encrypt(BigInteger m)
	{
		//protocol ECIES
		IntArray M=new IntArray(m,10);
		System.out.print("M ");M.Print();
		
		BigInteger r=createRandomr();
		IntArray c = new IntArray();
		
		ECIESPoint R=params.P.multiply(r); // R <- r*P R=(Xp,Yp)
		ECIESPoint Z=pubKey.multiply(r); // Z=(Xz,Yz) <- r*Q
		
		// es tria una altra r mentre Z sigui el punt a l'infinit o el dígit alt de c sigui 0,
		// que getBigNum perdria, i el missatge amb ell
		for (;;)
		{
			if (!Z.point.equals(ECPoint.POINT_INFINITY))
			{
				BigInteger sharedKey=KDF(R, Z.getX()); // sharedKey <- KDF(R, Xz)
				IntArray sk=new IntArray(sharedKey,10); // adaptant-ho a base 10
				c.copy(RC4(sk,M));
				if (c.length==0 || c.array[c.length-1]!=0)
					break;
			}
			r=createRandomr();
			R=params.P.multiply(r);
			Z=pubKey.multiply(r);
		}

		BigInteger C=c.getBigNum(256); // a base 256
		System.out.println("C="+C);
		return (new ECIESBallot(R,C).getMessage());
	}

	/**
	 * Crea un valor y corresponent a X.
	 */
	public BigInteger createY(BigInteger X, int m)
	{
		BigInteger y2=(X.pow(3).add(params.getCurve().getA().multiply(X)).add(params.getCurve().getB())).mod(params.getField().getP());
		BigInteger y=QuadraticResidues.getSquareRoot(y2, params.getField().getP()); // y=sqrt(y2)
		
		if(y.mod(BigInteger.valueOf(2)).equals(BigInteger.valueOf(m)))
		{
			return y;
		}
		else
		{	
			return ((y.negate()).mod(params.getField().getP()));
		}
		
	}
	
	/**
	 * Retorna el valor de la clau compartida sharedKey.
	 * 
	 * @param ECIESPoint R
	 * @param BigInteger Zx
	 * @return sharedKey
	 */
	public BigInteger KDF(ECIESPoint R, BigInteger Zx)
	{
	
		return R.getX().add(R.getY()).add(Zx).mod(BigInteger.valueOf(2).pow(128));
	}
	
	/**
	 * Retorna missatge encriptat amb algorisme RC4.
	 * 
	 * @param IntArray sk: clau.
	 * @param IntArray M: missatge.
	 * @return M encriptat.
	 */
	public IntArray RC4(IntArray sk, IntArray M)
	{
		 IntArray K= KSA(sk);
		 this.i=this.j=0;
	  	 IntArray aux= new IntArray(M.length);
	  	 int a=0;
	  	 for(int i=0; i<M.length;i++)
	  	 {
	  		 a=PRGA(K);
	  		 aux.array[i]= a ^ M.array[i];
	  	 }
	  	System.out.println();
		 return (aux);
	}
	
	/**
	 * Inicialitza la taula de permutacio a partir de la clau.
	 * 
	 * @param IntArray sk: clau.
	 * @return IntArray taula de permutacio.
	 */
	private IntArray KSA(IntArray sk)
	{
		IntArray Sbox= new IntArray(256);
		int keyLength= sk.getLength();
		int i=0;
		int j=0;
		//incialitzar array
		for(i=0;i<256;i++)// agafar tot el byte
		{
			Sbox.array[i]=i;
		}
		
		for ( i=0;i<256;i++)
		{
			j=(j + sk.array[i % keyLength] + Sbox.array[i]) & 0xff;// RC4 algorithm
			scramble(Sbox,i,j);
		}
		return Sbox;
	}
	
	/**
	 * Genera el seguent valor del flux de clau.
	 * 
	 * @param IntArray K: taula de permutacio.
	 */
	private int PRGA(IntArray K)
	{
		i=(i+1) & 0xff;// RC4 algorithm
		j=(j + K.array[i]) & 0xff;
		scramble(K,i,j);
		return K.array[(K.array[i] + K.array[j]) & 0xff];
	}
	
	private void scramble(IntArray s, int i, int j)
	{
		int aux= s.array[i];
		s.array[i]=(s.array[j]);
		s.array[j]=aux;
	}
	
	/**
	 * Crea el valor aleatori r.
	 * 
	 * @return el valor de r
	 */
	private BigInteger createRandomr()
	{
		
		BigInteger aux;
		SecureRandom sc = new SecureRandom();
		int length=params.getOrder().bitLength();
		System.out.println("l'ordre es="+params.getOrder());
		for(aux=(new BigInteger(length,sc)).mod(params.getOrder());aux.compareTo(BigInteger.ZERO)==0;
			aux=(new BigInteger(length,sc)).mod(params.getOrder()));

	    return aux;
	}
	
	/**
	 * Obtenir la clau publica de la corba el·liptica.
	 * 
	 * @return Clau publica Q.
	 */
	public ECIESPoint getPubKey()
	{
		return pubKey;
	}
	

	/**
	 * assignar els valors a les variables.
	 * 
	 * @param BigInteger p:
	 * @param BigInteger a:
	 * @param BigInteger b:
	 * @param BigInteger Xp:
	 * @param BigInteger Yp:
	 * @param BigInteger n:
	 * @param BigInteger Xq:
	 * @param BigInteger Yq:
	 */
	public void setCypher(BigInteger p, BigInteger a, BigInteger b, BigInteger Xp, BigInteger Yp,
			BigInteger n, BigInteger Xq, BigInteger Yq)
	{
		params.P= new ECIESPoint(Xp,Yp,a,b,new ECFieldFp(p));
		params.order=n;
		pubKey= new ECIESPoint(Xq,Yq,a,b,new ECFieldFp(p));
	}
	
	/**
	 * Obtenir paràmetres des de l'objecte.
	 * 
	 */
	public ECIESParameters getParameters()
	{
		return params;
	}
}
