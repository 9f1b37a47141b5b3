package LordeLin;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

/**
 * Plain holder; protected fields reach only this package and subclasses.
 */
public class SignedBallot{
    protected BigInteger EncryptedBallot;// este es el voto entero
    protected BigInteger Signature;
    protected X509Certificate cert;
}
