/*
 * Holds an ElGamal key pair modulo p. The public values p, q, g, n and y live in one
 * ElGamalParameters object, and the private exponent x stays here. Both key-building constructors
 * fill the parameters, draw x, save it through usingXML and set y = g^x mod p. They then hand
 * those parameters to the ElGamalCypher, which encrypts with y, while Decrypt undoes it with x.
 */
package Velbevik.ElGamal;

import LordeLin.Tools;
import LordeLin.usingXML;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class ElGamal implements Serializable
{
    private ElGamalParameters publicParams;
    private BigInteger privateExp;
    private ElGamalCypher cypher;
    
    public ElGamal() {
    	this.publicParams = new ElGamalParameters();
    	this.cypher = new ElGamalCypher();
    	publicParams.n = 1024;
    	publicParams.q = new BigInteger("161870764698459086438430340336025549208165496331410906689892436196303702642768499960121560975860021049011423459007406631548756756023233271656374687856611875790907408559935797122808746922175763773343966815460532091118030591962647586525995715244921737842716992768198872800193469415566399834970095244502942480099", 10);
    	publicParams.p = new BigInteger("323741529396918172876860680672051098416330992662821813379784872392607405285536999920243121951720042098022846918014813263097513512046466543312749375713223751581814817119871594245617493844351527546687933630921064182236061183925295173051991430489843475685433985536397745600386938831132799669940190489005884960199",10);
    	publicParams.g = new BigInteger("158242873939503646565654274166967289425956953939473830120361445611217631501962448385905965762612816639923235733836415861285586072275181293626269906564483130759966799666959098310486294814471787711786421446005513453405359078070044947415669653701233729702783551570219339574625702768913294579049622896882114766973",10);
    	// createExp reads n and q, so they must be set before this call, and y can be derived only
    	// after it.
    	this.privateExp = this.createExp();
    	usingXML.savePrivateKey("./privKeyElGamal.xml", this.privateExp);
    	System.out.println("p=" + publicParams.p);
    	System.out.println("q=" + publicParams.q);
    	System.out.println("<g>=" + publicParams.g);
    	System.out.println("He creat una clau privada");
    	publicParams.y = publicParams.g.modPow(this.privateExp, publicParams.p);
    	// getParameters returns the field itself, so the cypher and this object share one
    	// parameters instance.
    	cypher.params = this.getParameters();
    }

    public ElGamal(int n) 
        throws FileNotFoundException, IOException
    {
        this.publicParams = new ElGamalParameters();
    	this.cypher = new ElGamalCypher();
        this.publicParams.n = n;
        final Random rng = new SecureRandom();
        // safe prime: p = 2q + 1 with q prime
        do {
            // This yields an n-bit probable prime q. For example, q = 11 gives p = 23, which is
            // kept, while q = 13 gives 27, so q is redrawn.
            this.publicParams.q = new BigInteger(this.publicParams.n, this.publicParams.n, rng);
            this.publicParams.p = this.publicParams.q.shiftLeft(1).add(BigInteger.ONE);
        }
        while (!this.publicParams.p.isProbablePrime(this.publicParams.n));
        this.publicParams.g = this.createGenerator();
        for (this.privateExp = this.createExp(); this.privateExp.compareTo(BigInteger.ONE) == -1; this.privateExp = this.createExp()) {}
        usingXML.savePrivateKey("/home/user/Escriptori/privKeyElGamal.xml", this.privateExp);
        this.publicParams.y = this.publicParams.g.modPow(this.privateExp, this.publicParams.p);
        cypher.params = this.getParameters();
    }
    
    public ElGamal(final ElGamalParameters param, final BigInteger x, final ElGamalCypher c) {
        // These are fresh objects, so here this object and its cypher hold separate parameter
        // instances.
        this.publicParams = new ElGamalParameters(param);
        this.privateExp = x;
        this.cypher = new ElGamalCypher(c);
    }

    // squaring a random element yields a generator of the order-q subgroup
    private BigInteger createGenerator() {
        Random rng = new SecureRandom();
        // Candidates are n-bit probable primes, redrawn until they lie in [3, p - 2]. For p = 23,
        // a draw of 5 gives 25 mod 23 = 2.
        BigInteger g = new BigInteger(this.publicParams.n, this.publicParams.n, rng);
        final BigInteger two = BigInteger.valueOf(2L);
        final BigInteger three = BigInteger.valueOf(3L);
        while (g.compareTo(three) == -1 || g.compareTo(this.publicParams.p.subtract(two)) == 1) {
            rng = new SecureRandom();
            g = new BigInteger(this.publicParams.n, this.publicParams.n, rng);
        }
        return g.modPow(two, this.publicParams.p);
    }

    public BigInteger createExp() {
    	final Random rng = new SecureRandom();
    	// x is an n-bit probable prime reduced mod q. Residues 0 and 1 are rejected, so the result
    	// lies in [2, q - 1].
    	BigInteger x = new BigInteger(this.publicParams.n, this.publicParams.n, rng);
    	while (x.mod(this.publicParams.q).compareTo(BigInteger.ZERO) == 0 || x.mod(this.publicParams.q).compareTo(BigInteger.ONE) == 0) {
    		x = new BigInteger(this.publicParams.n, this.publicParams.n, rng);
    	}
    	return x.mod(this.publicParams.q);
    }

    public String DecryptS(final ElGamalBallot eB) {
    	final BigInteger bi = this.Decrypt(eB.getmgPart(), eB.getgPart());
		return Tools.bi2st(bi);        
    }
    
    public long DecryptL(final ElGamalBallot eB) {
    	final BigInteger bi = this.Decrypt(eB.getmgPart(), eB.getgPart());
		// longValue keeps only the low 64 bits of the recovered value.
		return bi.longValue();        
    }
    
    public BigInteger Decrypt(final BigInteger mgPart, final BigInteger gPart) {
    	// Computes mgPart * (gPart^x)^-1 mod p. With p = 23, g = 4 and x = 3, the ballot (16, 10)
    	// gives 16^3 mod 23 = 2, whose inverse is 12, and 12 * 10 mod 23 = 5.
    	BigInteger res = gPart.modPow(this.getPrivKey(),this.publicParams.p);
        res = res.modInverse(this.publicParams.p);
        res = res.multiply(mgPart);
        res = res.mod(this.publicParams.p);
        return res;
    }
    
    public BigInteger getPubKey() {
        // Recomputes g^x mod p on each call, which matches y as set by the first two constructors.
        return this.publicParams.g.modPow(this.privateExp,this.publicParams.p);
    }

    private BigInteger getPrivKey() {
        return this.privateExp;
    }

    public BigInteger getP() {
        return this.publicParams.p;
    }

    public BigInteger getG() {
        return this.publicParams.g;
    }

    public int getN() {
        return this.publicParams.n;
    }
    
    public ElGamalParameters getParameters() {
    	return this.publicParams;
    }

    public ElGamalCypher getCypher() {
        return this.cypher;
    }

}
