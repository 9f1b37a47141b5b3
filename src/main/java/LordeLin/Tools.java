/*
 * Groups static helpers for reading console lines, encoding a string as a base-256 BigInteger and
 * back, printing a text file, and deleting a file. st2bi and bi2st form a pair. st2bi makes the
 * first character the lowest base-256 digit, and bi2st reads digits from the lowest up, so the
 * characters come back in their first order. The only state kept is the shared console reader.
 */
package LordeLin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;

public class Tools{
 // One reader over System.in for every call, so no call loses the lines that another read ahead.
 private static final BufferedReader stringIn = new BufferedReader(new InputStreamReader(System.in));

 /**
  * Returns the next console line, or null once the input has ended.
  */
 public static String getString() throws IOException{
        return stringIn.readLine();
    }

    /**
     * Treats each char as one base-256 digit, so "ab" gives 97 + 98·256 = 25185. Each character
     * code is printed as it is added, and an empty string gives zero.
     */
    public static BigInteger st2bi(String s){
        char auxs[] = s.toCharArray();
        BigInteger base = new BigInteger("256");
        BigInteger bi = BigInteger.ZERO;
        for(int i=0;i<auxs.length;i++){
            System.out.println("valor enter de \""+auxs[i]+"\" = " + (int)auxs[i]);
            BigInteger auxi = BigInteger.valueOf(auxs[i]);
            bi=bi.add(auxi.multiply(base.pow(i)));//hem de multiplicar la PRIMERA lletra (auxs[0]) per '256^0'
        }
        return bi;
    }


    /**
     * Decodes and prints characters least significant first, undoing st2bi: 25185 gives 'a', then
     * quotient 98 as 'b'.
     */
    public static String bi2st(BigInteger bi){
        BigInteger dividend = bi;
        BigInteger divisor = new BigInteger("256");
        BigInteger quocient = dividend.divide(divisor);
        StringBuilder st = new StringBuilder();
        st.append((char)dividend.remainder(divisor).intValue());
        // Keeps taking digits while the quotient is above 256. The leftover quotient is appended
        // only if it is not zero, so 97 gives just "a".
        while(quocient.compareTo(divisor)==1){
            dividend = quocient;
            quocient = dividend.divide(divisor);
            st.append((char)dividend.remainder(divisor).intValue());
        }
        if(quocient.signum()!=0) st.append((char)quocient.intValue());
        System.out.println("El missatge desxifrat és = "+st+" ");
        return st.toString();
    }

    /**
     * Prints each line to standard output. Missing-file and read errors are caught here and
     * printed to standard error, so they do not reach the caller despite the throws clause.
     */
    public static void readFile(String nFile) throws FileNotFoundException, IOException{
        File f = null;
        FileReader fr = null;
        BufferedReader br = null;
        try{
            //Definim el fitxer a obrir
            f = new File (nFile);
            fr = new FileReader(f);
            br = new BufferedReader(fr);
	
            //Llegim el document
            String aux;
            while ((aux=br.readLine())!=null){
                System.out.println(aux);
            }
        }catch (FileNotFoundException e){
            System.err.println(e);
        }catch(IOException ex){
            System.err.println(ex);
        }
        finally{
            // fr stays null when the file could not be opened, which is why the close is guarded.
            try{
                if(null != fr){
                    fr.close();
                }
            } catch (Exception e2){
                e2.printStackTrace();
            }
        }
    }

    /**
     * The result of File.delete is only printed, not returned, so callers cannot tell whether the
     * file is gone.
     */
    public static void deleteFile(String nFile){
        File fitxer = new File(nFile);
    	if (fitxer.delete()){
    		System.out.println("El fitxer s'ha eliminat correctament");
    	} else {
    		System.out.println("El fitxar no s'ha pogut eliminar");
    	}
    }
}
