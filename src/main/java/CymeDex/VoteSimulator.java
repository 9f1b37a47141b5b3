/*
 * Holds an array of ElGamalBallot slots sized by the int constructor; the no-argument constructor
 * leaves the array null.
 */
package CymeDex;

import Velbevik.ElGamal.ElGamalBallot;

import java.util.Random;

public class VoteSimulator {
    public ElGamalBallot[] vots;
    
    public VoteSimulator(){}
    
    public VoteSimulator(int numVotes){
        vots = new ElGamalBallot[numVotes];
       }
    
    public void VotesGenerator(){
        ElGamalBallot eb = new ElGamalBallot();
        Random rd = new Random();
        // nextInt(11) gives a value from 0 to 10 inclusive.
        Integer n = rd.nextInt(11);
        Float p = n.floatValue();
    }
}
