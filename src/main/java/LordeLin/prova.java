/*
 * Runs a full demo of one vote in a single process. server creates ECIES and ElGamal keys and
 * saves the public parts to XML. votant loads those keys, encrypts a number with ECIES, encrypts
 * that ciphertext with ElGamal, signs the packed ballot and passes it to server2. server2 reloads
 * the public and private keys, checks the signature, masks the ballot, and removes the two layers
 * in reverse order. The calls must run in this order, because votant and server2 read the files
 * that server writes.
 */
package LordeLin;

import Velbevik.ECIES.ECIES;
import Velbevik.ElGamal.ElGamal;
import Velbevik.ElGamal.ElGamalBallot;

import Signatures.Ballot;
import Signatures.Signer;
import Signatures.Verifier;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

public class prova{
    public static void main(String args[]) throws KeyStoreException, FileNotFoundException, NoSuchAlgorithmException, InvalidKeyException, IOException, CertificateException, UnrecoverableKeyException, InvalidKeySpecException, SignatureException{
        server();
        votant();
    }

    public static void server(){
        System.out.println("+++++++++++++++++++++++++++++++++++Creem els paràmetres+++++++++++++++++++++++++++++++++++++++++++++");
        System.out.println("Corba el·líptica de 160 bits!!!!!");
        // secp160r1 is a standard named 160-bit elliptic curve.
        ECIES eC = new ECIES("secp160r1");

        System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");System.out.println();System.out.println();
        System.out.println("Xifrat ElGamal****************************");
        System.out.println("ElGamal de 1024 bits!!!!!");
        ElGamal eG = new ElGamal();
        System.out.println("Guardo claus públiques****************************");
        // Only public keys go here; the constructors above wrote the private keys to
        // ./privKeyECIES.xml and ./privKeyElGamal.xml, where server2 reads them.
        usingXML.saveKeys("/home/usuari/Escriptori/prova.xml", eC, eG);
        System.out.println();System.out.println();
    }

    private static void votant() throws KeyStoreException, FileNotFoundException, NoSuchAlgorithmException,
            InvalidKeyException, IOException, CertificateException, UnrecoverableKeyException, InvalidKeySpecException, SignatureException{

        System.out.println();System.out.println();
        System.out.println("Llegeixo claus públiques****************************");
        // Reads back the file server just wrote.
        Cyphers cypher = usingXML.loadKeys("/home/usuari/Escriptori/prova.xml");
        System.out.println();System.out.println();

        System.out.println("+++++++++++++++++++++++++++++++++++Prova de xifrat++++++++++++++++++++++++++++++++++++++++++++++++++");
        // The plaintext is a number, since both cyphers take and return BigInteger values.
        BigInteger m=BigInteger.valueOf(8100019L);

        System.out.println("m="+m);System.out.println();System.out.println();
        System.out.println("Xifrat ECIES******************************");System.out.println();
        // ECIES runs first, and its ciphertext c becomes the ElGamal plaintext; server2 removes
        // the layers in the opposite order.
        BigInteger c = cypher.ecC.Encrypt(m);
        
        System.out.println("c="+c);System.out.println();System.out.println();
        
        ElGamalBallot gB = cypher.egC.Encrypt(c);
        System.out.println();System.out.println();
        System.out.println("c=("+gB.getgPart()+", "+gB.getmgPart()+")");
        System.out.println();System.out.println();
        System.out.println("Empaqueto*********************************");        
        // These are the bytes signed below. server2 calls pack again on the ballot's ElGamal part
        // instead of keeping this array, so verification depends on pack giving the same bytes for
        // the same ballot.
        byte[] data = gB.pack();

        System.out.println();System.out.println();
        System.out.println("Signo i envio*********************************");
        Signer S = new Signer("KEYSTORE_PASSWORD");
        byte[] signedData = S.signData(data);
        // The ballot carries the ElGamal ciphertext and its signature, and its third argument is
        // null here.
        Ballot ballot = new Ballot(gB, signedData, null);

        System.out.println();System.out.println();
        // server2 is called directly, so the ballot is handed over in memory.
        server2(ballot);
    }

    private static void server2(Ballot ballot) throws KeyStoreException, FileNotFoundException, IOException, NoSuchAlgorithmException,
            CertificateException, UnrecoverableKeyException, InvalidKeySpecException, InvalidKeyException, SignatureException{
        System.out.println("Recupero les claus****************************");
        Cyphers cypher = usingXML.loadKeys("/home/usuari/Escriptori/prova.xml");
        // The private keys come from the files that the ECIES and ElGamal constructors wrote
        // during server, not from the public XML.
        BigInteger a = usingXML.loadPrivKey("./privKeyElGamal.xml");
        BigInteger d = usingXML.loadPrivKey("./privKeyECIES.xml");

        System.out.println();System.out.println();
        System.out.println("Recupero els criptosistemes****************************");
        // Each cryptosystem is rebuilt from the loaded public parameters, the matching private key
        // and the loaded cypher.
        ECIES eC = new ECIES(cypher.ecC.getParameters(), d, cypher.ecC);
        ElGamal eG = new ElGamal(cypher.egC.getParameters(), a, cypher.egC);

        System.out.println();System.out.println();
        System.out.println("Comprovo la signatura*********************************");
        Verifier V = new Verifier("KEYSTORE_PASSWORD");
        byte[] data2 = ballot.getElGamalBallot().pack();
        byte[] signedData = ballot.getSignedData();
        System.out.println();System.out.println();
        // A failed check prints a message and the ballot is neither masked nor decrypted.
        if (V.verifySign(data2, signedData))
            System.out.println("La signatura és correcta");
        else {
            System.out.println("L'has liat!");
            return;
        }

        System.out.println();System.out.println();
        System.out.println("Emmascaro*********************************");
        ElGamalBallot gB2 = ballot.getElGamalBallot();
        // The return value of mask is not used; the parts printed and decrypted next are read from
        // the same gB2 object.
        cypher.egC.mask(gB2);
        System.out.println("c(mask)=("+gB2.getgPart()+", "+gB2.getmgPart()+")");
        System.out.println();System.out.println();
        System.out.println("Desxifrat ElGamal*************************");
        // Decrypt takes mgPart first and gPart second, the reverse of the order printed above.
        BigInteger c = eG.Decrypt(gB2.getmgPart(), gB2.getgPart());

        System.out.println("c="+c);System.out.println();System.out.println();
        System.out.println("Desxifrat ECIES***************************");
        // Removes the ECIES layer from the ElGamal output c, using the private key d.
        BigInteger m = eC.Decrypt(c);
        System.out.println("m="+m);
    }
}
