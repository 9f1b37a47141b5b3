/*
 * Generates the key material for an election: builds an ECIES system on the named curve secp160r1
 * and an ElGamal system from its no-argument constructor, then writes both through
 * usingXML.saveKeys to pubKeys.xml, the same relative path the final server loads keys from.
 */
package initialServer;

import Velbevik.ECIES.ECIES;
import Velbevik.ElGamal.ElGamal;

import LordeLin.usingXML;

public class Main {
	public static String pubKeyPath = "./pubKeys.xml";
	
	public static void main(String[] args) {	
		System.out.println("+++++++++++++++++++++++++++++++++++Creem els paràmetres+++++++++++++++++++++++++++++++++++++++++++++");
		System.out.println("Corba el·líptica de 160 bits!!!!!");
		ECIES eC = new ECIES("secp160r1");	
		System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		System.out.println();
		System.out.println();
		
		System.out.println("Xifrat ElGamal****************************");
		System.out.println("ElGamal de 1024 bits!!!!!");
		ElGamal eG = new ElGamal();	
		
		System.out.println("Guardo claus públiques****************************");
		// The file is written relative to the working directory, so both programs must run from
		// the same directory to share it.
		usingXML.saveKeys(pubKeyPath, eC, eG);
		System.out.println();
		System.out.println();
	}
}
