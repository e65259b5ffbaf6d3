/*
 * Checks Wave's bin index, wash code and bullet matching with worked positions around a wave fired
 * north from (400,300) at turn 10 at speed 11, so maxEscape is asin(8/11), about 0.815 radians.
 */
package telretro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;

import robocode.Bullet;

import telretro.utils.Util;

public class WaveTest {
    private static final Point2D.Double ORIGIN=new Point2D.Double(400,300);
    /** Fired north at turn 10, at the speed of a power 3 bullet. */
    private Wave wave=new Wave(ORIGIN,10,11.0,0.0,16.0);
    
    @Test
    public void factorIndexSpansMaxEscapeEitherSideOfGuessFactorZero() {
        // With padding 20 and 23 bins either side, head-on is bin 43, +maxEscape is 66 and
        // -maxEscape is 20.
        assertEquals(20+23,wave.getFactorIndex(Util.project(ORIGIN,300,0.0),23,20));
        assertEquals(20+46,wave.getFactorIndex(Util.project(ORIGIN,300,wave.maxEscape),23,20));
        assertEquals(20,wave.getFactorIndex(Util.project(ORIGIN,300,-wave.maxEscape),23,20));
        // Across south, where bearings wrap from PI to -PI.
        Wave south=new Wave(ORIGIN,10,11.0,Math.PI-0.1,16.0);
        // The bearing to the point is -(PI-0.1); less angle this gives -2PI+0.2, which normalizes
        // to 0.2, and 0.2/0.815*23 ≈ 5.6 rounds to 6.
        assertEquals(20+23+6,south.getFactorIndex(Util.project(ORIGIN,300,Math.PI+0.1),23,20));
    }
    
    @Test
    public void washCodeIsZeroWhileTheFrontIsOverTheRobot() {
        Point2D.Double robot=Util.project(ORIGIN,220,0.0);
        // At 220 away the front arrives at turn 30; at turn 28 it is still 22 short, more than 18,
        // and at turn 32 it is 22 beyond.
        assertEquals(1,wave.washCode(robot,28));
        assertEquals(0,wave.washCode(robot,30));
        assertEquals(-1,wave.washCode(robot,32));
    }
    
    @Test
    public void bulletBelongsToTheWaveWhoseFrontItIsAStepPast() {
        Wave later=new Wave(ORIGIN,26,11.0,0.0,16.0);
        // equals reads the shared Util.time, which puts the fronts at 330 and 154, and each bullet
        // sits one speed step past exactly one of them.
        Util.time=40;
        Bullet first=new Bullet(0.0,400,300+330+11,3.0,"enemy","me",true,1);
        Bullet second=new Bullet(0.0,400,300+154+11,3.0,"enemy","me",true,2);
        assertTrue(wave.equals(first));
        assertFalse(later.equals(first));
        assertFalse(wave.equals(second));
        assertTrue(later.equals(second));
    }
}
