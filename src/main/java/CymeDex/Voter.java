/*
 * Declares a voter whose only state is a private ElGamalCypher field.
 */
package CymeDex;

import Velbevik.ElGamal.ElGamalCypher;

public class Voter {
    
    private ElGamalCypher cipher;

}
