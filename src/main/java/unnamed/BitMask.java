/*
 * Builds a mask by summing table entries start through end; entry i is 2^(i-1), so (1,3) gives
 * 1+2+4=7.
 */
package unnamed;

public final class BitMask {
    private static final long[] powersOfTwo = new long[32];



static {
        powersOfTwo[0]=0;
        for(int i = 1; i<32;i++){
            powersOfTwo[i]=(int)(Math.pow(2,i-1));

        }

    }

    public long mask = 0;

public BitMask(int start, int end){
    for(int i=start;i<=end;i++){
        mask+=powersOfTwo[i];
        Math.pow(10,start);
    }
}

}
