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
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Classe per signar dades
 * @atribut privKey
 * @atribut pass
 */
public class Signer {
  private PrivateKey privKey;
  private char[] pass;
  
  public Signer(String password) 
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
  * Mètode per obtenir les claus
  * @param ks
  * @throws KeyStoreException
  * @throws NoSuchAlgorithmException
  * @throws UnrecoverableKeyException
  * @throws InvalidKeySpecException 
  */
  private void getKey(KeyStore ks) 
  throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, InvalidKeySpecException {
    Key key = ks.getKey("1", pass);
    System.out.println("Key Information: " + 
                        key.getAlgorithm() + " " + key.getFormat());  
    //keyfactory
    PKCS8EncodedKeySpec pkcs8 = new PKCS8EncodedKeySpec(key.getEncoded());
    KeyFactory kf = KeyFactory.getInstance("RSA");
    this.privKey = kf.generatePrivate(pkcs8);
    
    System.out.println("clau privada: " + this.privKey.getAlgorithm());
    
  }

  /**
   * Mètode per signar les dades
   * @param data
   * @return
   * @throws NoSuchAlgorithmException
   * @throws InvalidKeyException
   * @throws SignatureException 
   */
  public byte[] signData(byte[] data) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
    
    //Signature: Signatura digital de les dades
    Signature signer = Signature.getInstance("SHA1withRSA");
    signer.initSign(this.privKey);
    signer.update(data);
    return signer.sign();
  }
}
