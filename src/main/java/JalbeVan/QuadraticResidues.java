package JalbeVan;

import java.math.BigInteger;
import java.util.Random;

public class QuadraticResidues {
  
  /**
   * Metode que donat un nombre qualsevol a i un nombre primer p 
   * torna l'arrel quadrada de a mod p
   * @param a
   * @param p
   * @return 
   */
  public static BigInteger getSquareRoot(BigInteger a, BigInteger p){
    
    BigInteger b;

    //si el jacobiSymbol es -1, no es poden calcular les arrels quadratiques
    if (getJacobiSymbol(a, p) == -1)
      throw new ArithmeticException("a no \u00e9s un residu quadr\u00e0tic m\u00f2dul p");

    //busquem un no-residu quadratic b mod p, partint d'un nombre aleatori
    for (b = getRandomNum(p); 
         getJacobiSymbol(b, p) != -1; 
         b = b.add(BigInteger.ONE));

    //podem expressar p-1 = 2^s * t, amb t senar
    BigInteger s = getE(p.subtract(BigInteger.ONE));
    BigInteger t = (p.subtract(BigInteger.ONE)).divide(BigInteger.valueOf(2).pow(s.intValue()));

    //definim l'invers de a mod p
    BigInteger aInv=a.modInverse(p);
    //definim c en funcio de t mod p
    BigInteger c=b.modPow(t,p);
    //definim r en funcio de t mod p
    BigInteger r=a.modPow((t.add(BigInteger.ONE)).divide(BigInteger.valueOf(2)),p);

    //algorisme de tonelli-shanks fins a s
    for(int i = 1; i < s.intValue(); i++){
      BigInteger exp = BigInteger.valueOf(2).pow(s.intValue()-i-1);
      BigInteger d = (r.pow(2).multiply(aInv)).modPow(exp, p);
      if (isCongruent(d,BigInteger.ONE.negate(), p))
        r = r.multiply(c).mod(p);

      c = c.modPow(BigInteger.valueOf(2), p);
    }
    return r;
  }
    
  /**
   * 
   * @param a
   * @param n
   * @return 
   */
  public static int getJacobiSymbol(BigInteger a, BigInteger n){
    int sym;
    
    //1.si a = 0 => (a|n) = 0
    if (a.compareTo(BigInteger.ZERO) == 0)
      return 0;
    //2.si a = 1 => (a|n) = 1
    if (a.compareTo(BigInteger.ONE) == 0)
      return 1;

    // a=2^e * a1
    BigInteger e = getE(a);
    //a1 es la part senar de a
    BigInteger a1 = a.divide(BigInteger.valueOf(2).pow(e.intValue()));
    //si e es parell
    if(e.mod(BigInteger.valueOf(2)).equals(BigInteger.ZERO))
      sym = 1;
    //si e es imparell 
    else {
      //si n = [1,7] mod 8
      if(isCongruent(n, BigInteger.ONE, BigInteger.valueOf(8)) || 
         isCongruent(n, BigInteger.valueOf(7), BigInteger.valueOf(8)))
        sym = 1;
      else
        sym = -1;
    }

    //reciprocitat
    if (isCongruent(n, BigInteger.valueOf(3), BigInteger.valueOf(4)) &&
        isCongruent(a1, BigInteger.valueOf(3), BigInteger.valueOf(4)))
      sym *= -1;

    // n1 = n mod a1
    BigInteger n1 = n.mod(a1);
    // si a1 = 1 => (1|n)=1
    if(a1.equals(BigInteger.ONE))
      return sym;
    
    //(a2|a1)=(a1|a2)
    sym *= getJacobiSymbol(n1, a1);
    return sym;
  }
  
  /**
   * retorna el nombre de vegades que el paramtre pot ser dividit per 2
   * @param a
   * @return 
   */
  public static BigInteger getE(BigInteger a){
    
    BigInteger e = BigInteger.ZERO;
      while(isEven(a)){
        a = a.divide(BigInteger.valueOf(2));
        e = e.add(BigInteger.ONE);
      }
      return e;
  }
  /**
   * si a es congruent a b mod m
   * @param a
   * @param b
   * @param m
   * @return 
   */
  public static boolean isCongruent(BigInteger a, BigInteger b, BigInteger m){
 
    if ((a.subtract(b)).mod(m).equals(BigInteger.ZERO))
      return true;
    else return false;
  }
  
  /**
   * Metode que retorna un nombre aleatori no nul mod p
   * @return R = rand(p) mod p.
   */
  public static BigInteger getRandomNum(BigInteger p) {
    Random r = new Random();
    BigInteger aux;
    aux = (new BigInteger(p.bitLength(), r)).mod(p);
    while(aux.equals(BigInteger.ZERO))
      aux = (new BigInteger(p.bitLength(), r)).mod(p);
    
    return aux;
  }
  /**
   * metode que veu si un nombre x es parell, és a dir := x mod 2 = 0
   * @param a
   * @return 
   */
  public static boolean isEven(BigInteger a){
    if (a.mod(BigInteger.valueOf(2)).equals(BigInteger.ZERO))
      return true;
    else return false;
  }
}
