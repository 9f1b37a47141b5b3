/*
 * Holds one ECIES cypher and one ElGamal cypher, both created by the no-argument constructor.
 */
package LordeLin;

import Velbevik.ECIES.ECIESCypher;
import Velbevik.ElGamal.ElGamalCypher;

public class Cyphers{
    public ECIESCypher ecC;
    public ElGamalCypher egC;
    
    public Cyphers(){
        ecC = new ECIESCypher();
        egC = new ElGamalCypher();
    }
}
