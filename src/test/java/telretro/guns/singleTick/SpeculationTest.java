/*
 * Checks Speculation's window hash: recording slides a fixed-size window, speculating adds codes
 * that reset undoes, and subPattern keeps the newest codes.
 */
package telretro.guns.singleTick;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpeculationTest {
    private static Speculation recorded(int window, int... codes) {
        Speculation speculation=new Speculation(window);
        for (int code:codes) speculation.record((short)code);
        return speculation;
    }
    
    @Test
    public void codeAtWindowIndexJIsRotatedRightByJ() {
        // The code 7 sits at index 1, and rotated right by one it is 0x80000003; XOR with 5 gives
        // 0x80000006.
        assertEquals(0x80000006,recorded(2,5,7).hashCode);
    }
    
    @Test
    public void slidingSpeculatingAndResetKeepTheHashOfTheWindow() {
        // A window of 3 keeps only 3, 4 and 5 of the five recorded codes.
        Speculation speculation=recorded(3,1,2,3,4,5);
        assertEquals(recorded(3,3,4,5).hashCode,speculation.hashCode);
        speculation.speculate((short)6);
        speculation.speculate((short)7);
        assertEquals(3,speculation.length);
        assertEquals(recorded(3,5,6,7).hashCode,speculation.hashCode);
        speculation.reset();
        assertEquals(recorded(3,3,4,5).hashCode,speculation.hashCode);
        // Index 2, the newest slot of the restored window, holds 5.
        assertEquals(5,speculation.getCode(2));
    }
    
    @Test
    public void subPatternHashesTheKeptCodes() {
        // After speculating 9 the window is 3, 4, 5, 9; its last two codes are 5 and 9, and the
        // last one of those is 9.
        Speculation speculation=recorded(4,1,2,3,4,5);
        speculation.speculate((short)9);
        Pattern sub=speculation.subPattern((short)2);
        assertEquals(recorded(2,5,9).hashCode,sub.hashCode);
        assertEquals(recorded(1,9).hashCode,sub.subPattern((short)1).hashCode);
    }
    
    @Test
    public void mainRunsCleanUnderAssertions() {
        Speculation.main(new String[0]);
    }
}
