/*
 * Stores a number as an array of digits, lowest digit first, and converts between that form and
 * BigInteger. The constructors size the array, either to a given length or to the digit count of a
 * number in a given base. concat and join write several decimal numbers into fixed slots of one
 * array, and getPoint, getMessage and getHash read those slots back. No layout is stored with the
 * digits, so the slot bounds k and j passed to the writer and to the readers must agree.
 */
package LordeLin;

import Velbevik.ECIES.ECIESParameters;
import Velbevik.ECIES.ECIESPoint;

import java.math.BigInteger;

public class IntArray{
    public int[] array;
    public int length;
    
    public IntArray(){
        this.length=1;
        array = new int[length];
    }
    public IntArray(int l){
        this.length=l;
        array = new int[length];
    }
    /**
     * The array is exactly as long as the number has digits in base, so zero gives an empty array.
     */
    public IntArray(BigInteger num, int base){
        this.length = getLength(num,base);
        array = new int[length];
        this.fillArray(num, base);
    }

    public void copy(IntArray b){
        this.length=b.length;
        this.array = new int[length];
        for(int i=0;i<length;i++){
            this.array[i]=b.array[i];
        }
    }
    
    /**
     * Counts digits by repeated division: 345 in base 10 divides to 34, 3, then 0, so 3 is
     * returned.
     */
    public int getLength(BigInteger num, int base){
        int i=0;
        while(!num.equals(BigInteger.ZERO)){
            i++;
            num = num.divide(BigInteger.valueOf(base));
        }        
        return i;
    }
    
    /**
     * Writes the lowest digit at index 0, so 345 in base 10 fills {5, 4, 3}; digits beyond length
     * are dropped.
     */
    public void fillArray(BigInteger bi, int base){
        for(int i=0;i<this.length;i++){
            this.array[i] = bi.mod(BigInteger.valueOf(base)).intValue();
            bi = bi.divide(BigInteger.valueOf(base));
        }        
    }
    
    /**
     * Packs the values into decimal slots: k in 0..2, j in 3..5, c in 6..k, Rx in k+1..j, Ry at
     * j+1 and hash from j+2 to the end. It then reads the whole array back as one decimal number.
     * k and j are therefore also the last indices of c and Rx, and the array must already be
     * longer than j+2.
     */
    public BigInteger concat(BigInteger k, BigInteger j, BigInteger c, BigInteger Rx, int Ry, BigInteger hash){
        bucle(k,2,0);
        bucle(j,5,3);
        bucle(c,k.intValue(),6);     
        bucle(Rx,j.intValue(),k.intValue()+1);   
        // Ry is stored whole in one element, not split into digits.
        array[j.intValue()+1] = Ry;
        bucle(hash,length-1,j.intValue()+2);        
        return this.getBigNum(10);
    }

    /**
     * Same scheme without the header: c fills 0..k-1, Rx fills k..length-2 and Ry takes the last
     * element.
     */
    public void join(int k, BigInteger c, BigInteger Rx, int Ry){
        bucle(c,k-1,0);
        bucle(Rx,length-2,k);
        array[length-1] = Ry;
    }
    
    /**
     * Writes num's decimal digits into array[min..max], lowest first. Once num is used up, the
     * rest of the range is zeroed, and digits that do not fit are lost. For example, num 42 with
     * min 3 and max 5 writes 2, 4, 0.
     */
    private void bucle(BigInteger num, int max, int min){
        for(int i=min;i<=max;i++){
            if (num.equals(BigInteger.ZERO))
                array[i] = 0; 
            else{
                array[i] = num.mod(BigInteger.TEN).intValue(); 
                num = num.divide(BigInteger.TEN);
            }            
        }        
    }
    
    /**
     * Sums array[i] times base to the power i, which inverts fillArray when the same base is used.
     */
    public BigInteger getBigNum(int base){
        BigInteger aux = BigInteger.ZERO;
        for(int i=0;i<this.length;i++){
            BigInteger a = BigInteger.valueOf(this.array[i]);
            aux = aux.add(BigInteger.valueOf(base).pow(i).multiply(a));
        }
        return aux;        
    }
    
    public void Print(){
        System.out.print("Array = ");
        // Prints from the top index down, so the digits appear most significant first.
        for(int i=this.length-1;i>=0;i--){
            System.out.print(this.array[i]+", ");
        }
        System.out.println();        
    }

    public int getLength(){
        return length;        
    }
    
    /**
     * Rebuilds X from digits k..k2, lowest first, and passes the digit at k2+1 minus 2 to createY
     * together with X. The point takes the curve coefficients and the field from param. With
     * concat's layout, the call is getPoint(k+1, j).
     */
    public ECIESPoint getPoint(int k, int k2, ECIESParameters param){
        BigInteger X = BigInteger.ZERO;
        int j=0;
        for(int i=k;i<=k2;i++){
            X = X.add(BigInteger.valueOf(this.array[i]).multiply(BigInteger.TEN.pow(j)));
            j++;
        }
        System.out.println();System.out.println();
        
        int y = this.array[k2+1]-2;// el restem 2
        BigInteger Y = param.createY(X, y);
        
        return new ECIESPoint(X, Y, param.getCurve().getA(), param.getCurve().getB(), param.getField());
    }
    
    public BigInteger getMessage(int k){
        BigInteger aux = BigInteger.ZERO;
        int j=0;
        // Index 6 is where concat starts c, so k here is c's last index.
        for(int i=6;i<=k;i++){
            aux = aux.add(BigInteger.valueOf(this.array[i]).multiply(BigInteger.TEN.pow(j)));
            j++;
        }
        System.out.println("Message="+aux);
        return aux;
    }
    
    public int getHash(int k2){
        int h=0;
        int j=0;
        // Reads from k2+2 to the end, which is concat's hash slot when k2 is j. The compound
        // assignment narrows a double to int, so totals past Integer.MAX_VALUE stay at that value.
        for(int i=(k2+2);i<=this.length-1;i++){
            h+=this.array[i]*Math.pow(10, j);
            j++;
        }   
        System.out.println("hash="+h);
        return h;
    }
}
