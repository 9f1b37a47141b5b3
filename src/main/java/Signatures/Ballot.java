package Signatures;

import Velbevik.ElGamal.ElGamalBallot;

import java.io.Serializable;
import java.security.cert.Certificate;

/**
 * Classe que conté les dades d'un votant per poder ser enviat al seu centre de
 * votació designat.
 * @attr eB->ElGamalBallot.
 * @attr sB->Signed ElGamalBallot enconded with Votant's PrivatKey.
 * @attr cert->Certificat del votant.
 */
public class Ballot implements Serializable{

  protected ElGamalBallot eB;
  protected byte[] sB;
  protected Certificate cert;

  public Ballot(){}
  
  public Ballot(ElGamalBallot g,byte[] s, Certificate c){
    eB = g;
    sB = s;
    cert = c;
  }
 
  public byte[] getSignedData(){
    return this.sB;
  }
  
  public ElGamalBallot getElGamalBallot(){
    return this.eB;
  }
  
  public Certificate getCertificate(){
    return this.cert;
  }
}
