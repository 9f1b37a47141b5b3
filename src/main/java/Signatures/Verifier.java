package Signatures;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Classe per verificar signatures
 * @atribut pubKey
 * @atribut pass
 */
public class Verifier {
  
  private PublicKey pubKey;
  private final char[] pass;
  
  public Verifier(String password) 
  throws KeyStoreException, FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException, InvalidKeySpecException {
    pass = password.toCharArray();
    KeyStore ks = getKeyStore();
    getKey(ks);
  }
  /**
   * Mètode per obtenir el keystore
   * @return
   * @throws KeyStoreException
   * @throws FileNotFoundException
   * @throws IOException
   * @throws NoSuchAlgorithmException
   * @throws CertificateException 
   */
  private KeyStore getKeyStore() 
  throws KeyStoreException, FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException {
    //ruta del certificat
    String pathCert = "/home/user/Certificats/client.p12";
    //keystore de tipus pkcs12
    KeyStore ks = KeyStore.getInstance("PKCS12");
    //file input stream amb la ruta del certificat
    FileInputStream fis = new FileInputStream(pathCert);
    try {
      ks.load(fis,pass);
    } finally {
      fis.close();
    }
    return ks;
  }
 /**
  * Mètode per obtenir las claus
  * @param ks
  * @throws KeyStoreException
  * @throws NoSuchAlgorithmException
  * @throws UnrecoverableKeyException
  * @throws InvalidKeySpecException 
  */
  private void getKey(KeyStore ks)
  throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, InvalidKeySpecException {
    Key key = ks.getKey("2", pass);
    System.out.println("Key Information: " + 
                        key.getAlgorithm() + " " + key.getFormat());  
    //keyfactory
    KeyFactory kf = KeyFactory.getInstance("RSA");
    
    Certificate cert = ks.getCertificate("2");
    X509EncodedKeySpec x509 = new X509EncodedKeySpec(cert.getPublicKey().getEncoded());
    pubKey = kf.generatePublic(x509);
    
    System.out.println("clau p\u00fablica: " + this.pubKey.toString());
  }

  /**
   * Mètode per verificar la firma amb la klau pública del keystore.
   * @param data
   * @param sign
   * @return
   * @throws NoSuchAlgorithmException
   * @throws InvalidKeyException
   * @throws SignatureException 
   */
  public boolean verifySign(byte[] data, byte[] sign) 
  throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
    
    //Signature: Signatura digital de les dades
    Signature signer = Signature.getInstance("SHA1withRSA");
    signer.initVerify(this.pubKey);
    signer.update(data);
    return signer.verify(sign);
  }
  
  /**
   * verificar la signatura amb la clau pública donada.
   * @param data
   * @param sign
   * @param key
   * @return
   * @throws NoSuchAlgorithmException
   * @throws InvalidKeyException
   * @throws SignatureException 
   */
  public boolean verifySign(byte[] data,byte[] sign, PublicKey key)
  throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
    //Signature: Signatura digital de les dades
    Signature signer = Signature.getInstance("SHA1withRSA");
    signer.initVerify(key);
    signer.update(data);
    return signer.verify(sign);
  }
}
