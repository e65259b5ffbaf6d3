/*
 * Keeps a fixed-size window of recorded codes in a ring buffer, plus a scratch list of speculated
 * codes that extend it, and exposes the latest window as a Pattern with a rolling hash. record
 * adds to the ring and then calls reset, which drops all speculation. speculate slides the visible
 * window forward without touching the recorded past. The hash rotates the code at window index k
 * right by k mod 32, so dropping the oldest code is one XOR and a rotate left by one; subPattern
 * and SubSpeculation use this to get suffix hashes without rehashing.
 */
package telretro.guns.singleTick;

public class Speculation extends Pattern {
    private short[] past;
    /**
     * Codes speculated since the last reset; speculate writes at speculationLength, so at most
     * 1024 calls to speculate fit between resets.
     */
    private short[] future = new short[1024];
    int pastLength;
    int pastHashCode;
    private int pastStart;
    private int speculationLength;
    /**
     * How many of the oldest codes the speculative window has slid past; getCode adds it to every
     * index.
     */
    private int speculationStart;
    
    public Speculation(int targetLength) {
        assert targetLength>=0;
        // The inherited length is a short, so the capacity cannot exceed Short.MAX_VALUE.
        assert targetLength<=Short.MAX_VALUE;
        past=new short[targetLength];
    }
    
    /**
     * Restores the inherited hashCode and length to the recorded past and abandons any speculated
     * codes.
     */
    public void reset() {
        hashCode=pastHashCode;
        length=(short)pastLength;
        speculationLength=0;
        speculationStart=0;
    }
    public void record(short code) {
        if (pastLength<past.length) {
            assert pastStart==0;
            past[pastLength++]=code;
        } else {
            assert pastLength==past.length;
            // When the ring is full, the oldest code is unrotated, so an XOR cancels it; rotating
            // left then moves each remaining code down one position before the new code overwrites
            // the oldest slot.
            pastHashCode^=past[pastStart];
            pastHashCode=(pastHashCode<<1)|(pastHashCode>>>31);
            past[pastStart]=code;
            pastStart=(pastStart+1)%pastLength;
        }
        // The new code lands at index pastLength-1. Example: the third code is rotated right by 2;
        // with shift 0, Java treats the shift by 32 as no shift, so the code is XORed as is.
        int shift=(pastLength-1)%32;
        pastHashCode^=(code>>>shift)|(code<<(32-shift));
        
        reset();
    }
    public void speculate(short code) {
        if (length<past.length) {
            ++length;
        } else {
            hashCode^=getCode(0);
            hashCode=(hashCode<<1)|(hashCode>>>31);
            ++speculationStart;
        }
        future[speculationLength]=code;
        ++speculationLength;
        int shift=(length-1)%32;
        hashCode^=(code>>>shift)|(code<<(32-shift));
    }
    
    /**
     * With capacity 3, past 5,6,7 and speculated codes 8 to 11, speculationStart is 4, so i=0 maps
     * to future[1], which is 9.
     */
    public short getCode(int i) {
        assert i>=0;
        assert i<length;
        i+=speculationStart;
        if (i<pastLength) {
            return past[(pastStart+i)%past.length];
        } else {
            return future[i-pastLength];
        }
    }

    /**
     * Hashes the last subLength codes by removing the first start codes one at a time, each
     * unrotated when it is removed. Example: length 3 and subLength 1 remove codes 0 and 1.
     */
    public Pattern subPattern(final short subLength) {
        assert subLength>=0;
        assert subLength<=length;
        int start=length-subLength;
        Pattern subPattern=new SubSpeculation(start,subLength);
        int subHashCode=hashCode;
        for (int i=0;i<start;i++) {
            subHashCode^=getCode(i);
            subHashCode=(subHashCode<<1)|(subHashCode>>>31);
        }
        subPattern.hashCode=subHashCode;
        return subPattern;
    }
    
    /**
     * Live view into the enclosing Speculation from offset start: its codes follow later record
     * and speculate calls, but its hashCode is fixed when it is created.
     */
    class SubSpeculation extends Pattern {
        int start;

        public SubSpeculation(int start, short length) {
            this.start=start;
            this.length=length;
        }

        public short getCode(int i) {
            assert i>=0;
            assert i<length;
            return Speculation.this.getCode(start+i);
        }
        public Pattern subPattern(final short subLength) {
            assert subLength>=0;
            assert subLength<=length;
            int start=length-subLength;
            Pattern subPattern=new SubSpeculation(this.start+start,subLength);
            int subHashCode=hashCode;
            for (int i=0;i<start;i++) {
                subHashCode^=getCode(i);
                subHashCode=(subHashCode<<1)|(subHashCode>>>31);
            }
            subPattern.hashCode=subHashCode;
            return subPattern;
        }
    }
    
    public static void main(String[] args) {
        Speculation spec=new Speculation(3);
        Pattern p=spec.subPattern((short)0);
        
        spec.record((short)0);
        p=spec.subPattern((short)1);
        p=p.subPattern((short)0);
        
        spec.speculate((short)1);
        spec.speculate((short)2);
        spec.speculate((short)3);
        p=spec.subPattern((short)2);
        p=p.subPattern((short)1);
        p=p.subPattern((short)0);
        
        spec.record((short)1);
        p=spec.subPattern((short)2);
        p=p.subPattern((short)1);
        p=p.subPattern((short)0);
        
        spec.speculate((short)2);
        spec.speculate((short)3);
        p=spec.subPattern((short)3);
        p=p.subPattern((short)2);
        p=p.subPattern((short)1);
        p=p.subPattern((short)0);
        
        spec.record((short)2);
        spec.record((short)3);
        
        spec.record((short)4);
        spec.record((short)5);
        
        spec.record((short)6);
        spec.record((short)7);
        
        spec.speculate((short)8);
        spec.speculate((short)9);
        spec.speculate((short)10);
        spec.speculate((short)11);
        p=spec.subPattern((short)3);
        p=p.subPattern((short)2);
        p=p.subPattern((short)1);
        p=p.subPattern((short)0);
        
    }
}
