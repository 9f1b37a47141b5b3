package finalserver;

import Velbevik.ECIES.ECIES;
import Velbevik.ElGamal.ElGamal;
import Velbevik.ElGamal.ElGamalBallot;

import Election.Election_2;

import LordeLin.Cyphers;
import LordeLin.usingXML;

import java.math.BigInteger;
import java.util.Random;

public class Main {
	//Atributos
	public static String pubKeyPath = "./pubKeys.xml";
	public static String privKeyECPath = "./privKeyECIES.xml";
	public static String privKeyEGPath = "./privKeyElGamal.xml";
	public static String urlXML = "./election.xml";
	public static String recivedBallotsPath = "../recivedBallots.xml";
	
	protected static int[] recount;
	protected static int numVots = 0;
	protected static Election_2 e;
	protected static Cyphers cypher = new Cyphers();
	
	protected static BigInteger privKeyEG = BigInteger.ONE;
	protected static BigInteger privKeyEC = BigInteger.ONE;
	
 	public static void main(String[] args) {
 		//Informació de la elecció
 		e = new Election_2(urlXML);
 		
 		//Vector maxim d'opcions de vot 
 		Integer num = e.getCandidateNumber(); 		
 		recount = new int[num + 1];
 		
 		//inicio el vector de vots
 		inicialitzarVector();
 		
 		System.out.println("Recupero les claus públiques****************************");
 		// Recupero les claus publiques
	 	cypher = usingXML.loadKeys(pubKeyPath);
	 	
 		System.out.println("Recupero les claus privades****************************");
 		//Recupero les clau privades
 		privKeyEG = usingXML.loadPrivKey(privKeyEGPath);
 		System.out.println("privKeyEG llegida de "+privKeyEGPath);
 		privKeyEC = usingXML.loadPrivKey(privKeyECPath);
 		System.out.println("privKeyEC llegida de "+privKeyECPath);
 		System.out.println();
 		System.out.println();
 		
 		ElGamalBallot vector[] = usingXML.loadVotes(recivedBallotsPath);
 		System.out.println("La mida del vector és "+vector.length);

 		System.out.println("Barrejo els vots****************************");
 		vector = mixVotes(vector);
 		
 		//Tractament dels vots
	 	for(int i = 0; i < vector.length; i++){
	 		voteTreatment(vector[i]);
	 	}

	 	printResults();
 	}
 	
 	public static void voteTreatment(ElGamalBallot b) {
 		try {
 			//Recupero els sistemes criptogràfics
 			System.out.println("Recupero els criptosistemes****************************");
 			ECIES eC = new ECIES(cypher.ecC.getParameters(), privKeyEC, cypher.ecC);
 			ElGamal eG = new ElGamal(cypher.egC.getParameters(), privKeyEG, cypher.egC);
			
	 		System.out.println();
	 		System.out.println();
		 			
 			//Desenmascarar el vot
		 	System.out.println("Emmascaro*********************************");
			System.out.println("masking with " + cypher.egC.getParameters().y);
	 		System.out.println("masking with " + cypher.egC.getParameters().g);
			System.out.println("masking with " + cypher.egC.getParameters().n);
			System.out.println("masking with " + cypher.egC.getParameters().p);
			System.out.println("masking with " + cypher.egC.getParameters().q);

			System.out.println("masking " + b.getgPart());
			//Desenmascaro el vot
			cypher.egC.mask(b);
			System.out.println("c(mask)=(" + b.getgPart() + ", " + b.getmgPart() + ")");
			System.out.println();
			System.out.println();
			
			System.out.println("Desxifrat ElGamal*************************");
			//Desxifro el vot amb el criptosistema de ElGamal
			BigInteger c = eG.Decrypt(b.getmgPart(), b.getgPart());
			System.out.println("c=" + c);
			System.out.println();
			System.out.println();
			
			System.out.println("Desxifrat ECIES***************************");
			//Desxifro el vot realment amb el criptosistema de ECIES
			BigInteger m = eC.Decrypt(c);
			System.out.println("m=" + m);
			
			//Decodifico el vot
			decodificar(m);
		
	 	}catch(Throwable t) {
        	//sense aquest vot el recompte no és complet: no es dona per final (l'excepció porta la causa)
        	throw new IllegalStateException("Vot no desxifrable; recompte aturat", t);
        }
 	}
 	
 	public static void decodificar(BigInteger f) {
 		System.out.println("Vaig a decodificar");
 		
		if (f.equals(BigInteger.ONE)) {         		
			numVots++;
			recount[recount.length - 1]++;
		} else {
			/*
			 *  Decodificació
			 * 
			 *  El vot menys 1 s'interpreta com un nombre en base maxVoteId+2.
			 *  Cada dígit, menys 1, s'afegeix a la posició corresponent de recount[],
			 *  començant pel dígit menys significatiu.
 			 */
			
			Integer maxCandidateId = e.getMaxCandidateId();
			BigInteger maxVoteId = e.getMaxVoteIdBI();
			BigInteger base = maxVoteId.add(BigInteger.valueOf(2));
			Integer i = 0;
			
			//Decodifico
			f = f.subtract(BigInteger.ONE);
			System.out.println("Votrebut=" + f);
			while (i < (maxCandidateId - 1)) {
				recount[i] += f.mod(base).subtract(BigInteger.ONE).intValue();
				f = f.divide(base);
				i++;
			}
			
			//Els dos últims dígits
			recount[i] += f.mod(base).subtract(BigInteger.ONE).intValue();
			recount[i + 1] += f.divide(base).subtract(BigInteger.ONE).intValue();
		}
 		
 	}
 	
 	public static ElGamalBallot[] mixVotes(ElGamalBallot orig[]) {
 		//Vote mixing - barreja els sobres abans de contar els vots, tot i així el 
 		//secret dels vots es manté mitjançant ElGamal
 		Random generator = new Random();
 		
 		ElGamalBallot mixed[] = new ElGamalBallot[orig.length];
 		int newpos;
 		for (int i = 0; i < mixed.length; i++){
 			mixed[i] = null;
 		}
 		
 		//Al vector mixed anem col·locant els vots aleatoriament
 		for (ElGamalBallot eb : orig) {
			newpos = generator.nextInt(mixed.length);
			while (mixed[newpos] != null) {
				newpos = (newpos + 1) % mixed.length;
			}
			mixed[newpos] = eb;
 		}
 		
 		return mixed;
 	}
 	
 	/**
     * Iniciar el vector.
     */
    private static void inicialitzarVector() {
        int i;        
        for (i = 0; i < recount.length; i++) {
            recount[i] = 0;
        }
    }
    
    /**
     * Escriure per pantalla el resultat final de la votació.
     */
    private static void printResults() {
        System.out.println("Recompte final de vots");

        int i;
        for (i = 0; i < recount.length; i++) {
            System.out.println("Vot " + i + ": " + recount[i]);
        }
    }
}
