/*
 * Drives an EnemyHitsWaveMachine through the static Util wave state the way Surfer does, then
 * places bullets at chosen bins and distances and checks the dangers row. fire resets Util, scans
 * at turns 9 and 10 around adding the wave, and returns the row. bullet builds a bullet at turn 40
 * a given number of bins off head-on and steps past the front. The expected values put 0.8 at the
 * hit bin, half of that beside it, and scale older values by 0.9 on a later hit.
 */
package telretro.movements;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;

import telretro.core.Wave;
import telretro.utils.Util;

/**
 * The machine as Surfer drives it: a scan, a new wave whose dangers row Surfer keeps, the next
 * scan, then a hit. 47 bins padded by 20, so guess factor zero is bin 43.
 */
public class EnemyHitsWaveMachineTest {
    private static final Point2D.Double ORIGIN=new Point2D.Double(400,100);
    /**
     * Of 47 bins, 23 lie either side of zero, and with padding 20 zero lands at bin 43; the row
     * holds 47+2*20=87 values.
     */
    private static final int ZERO=43;
    
    /** Answers what the machine reads of a robot, with no engine behind it. */
    private static class TestRobot extends AdvancedRobot {
        long time;
        double velocity;
        public long getTime() {
            return time;
        }
        public double getVelocity() {
            return velocity;
        }
    }
    
    private TestRobot robot=new TestRobot();
    private EnemyHitsWaveMachine machine=new EnemyHitsWaveMachine(0.9,0.8);
    private Wave wave=new Wave(ORIGIN,10,11.0,0.0,16.0);
    
    /** The row Surfer keeps for the wave, fired while the enemy stood abeam at velocity. */
    private double[] fire(double velocity) {
        ScannedRobotEvent scan=new ScannedRobotEvent("enemy",100,Math.PI/2,300,0,0,false);
        // Util's fields are static, so each fire starts with no waves and no added or deleted
        // wave.
        Util.enemyWaves.clear();
        Util.addedEnemyWave=null;
        Util.deletedEnemyWave=null;
        machine.bind(robot);
        machine.run();
        robot.velocity=velocity;
        robot.time=9;
        machine.onScannedRobot(scan);
        // The wave's fireTime is 10, and it is made this turn's added wave before getDangers is
        // called, as SurferBot fills Util before Surfer runs.
        robot.time=10;
        Util.enemyWaves.add(wave);
        Util.addedEnemyWave=wave;
        double[] row=machine.getDangers(wave,47,20);
        machine.onScannedRobot(scan);
        Util.addedEnemyWave=null;
        return row;
    }
    /** The wave's bullet at turn 40, bins guess-factor bins clockwise of head-on. */
    private Bullet bullet(int bins, double stepsPastFront) {
        Util.time=40;
        // At turn 40 the front is 30*11=330 from the origin; the angle bins*maxEscape/23 gives bin
        // 43+bins, and one step past the front is what Wave.equals matches.
        Point2D.Double p=Util.project(ORIGIN,(30+stepsPastFront)*11.0,bins*wave.maxEscape/23);
        return new Bullet(0,p.x,p.y,3.0,"enemy","me",true,1);
    }
    
    @Test
    public void hitRaisesItsBinInTheRowOfItsLateralVelocity() {
        double[] row=fire(8);
        machine.onHitByBullet(new HitByBulletEvent(0,bullet(0,1)));
        assertEquals(0.8,row[ZERO],1e-9);
        assertEquals(0.4,row[ZERO-1],1e-9);
        assertEquals(0.4,row[ZERO+1],1e-9);
        // The matched wave leaves Util.enemyWaves, so it is added back before the second hit.
        assertTrue(Util.enemyWaves.isEmpty());
        
        Util.enemyWaves.add(wave);
        machine.onHitByBullet(new HitByBulletEvent(0,bullet(10,1)));
        // A second hit 10 bins away scales the earlier 0.8 by 0.9 and sets bin 53 to 0.8.
        assertEquals(0.8*0.9,row[ZERO],1e-9);
        assertEquals(0.8,row[ZERO+10],1e-9);
    }
    
    @Test
    public void hitWhileMovingTheOtherWayLandsInTheMirroredRowAtTheSameBin() {
        double[] row=fire(-8);
        machine.onHitByBullet(new HitByBulletEvent(0,bullet(5,1)));
        // A velocity of -8 selects the other row, yet the hit still lands at bin 48 with its
        // neighbours at half.
        assertEquals(0.8,row[ZERO+5],1e-9);
        assertEquals(0.4,row[ZERO+4],1e-9);
        assertEquals(0.4,row[ZERO+6],1e-9);
    }
    
    @Test
    public void bulletHitBulletTeachesWhatAHitTeaches() {
        double[] byHit=fire(8);
        machine.onHitByBullet(new HitByBulletEvent(0,bullet(3,1)));
        machine=new EnemyHitsWaveMachine(0.9,0.8);
        double[] byBullet=fire(8);
        machine.onBulletHitBullet(new BulletHitBulletEvent(null,bullet(3,1)));
        assertEquals(0.8,byBullet[ZERO+3],1e-9);
        // A bullet hitting a bullet and a bullet hitting the robot at the same spot leave
        // identical rows.
        assertArrayEquals(byHit,byBullet,0);
    }
    
    @Test
    public void hitThatNoWaveMatchesChangesNothing() {
        double[] row=fire(8);
        // Four steps past the front puts the bullet 374 from the origin, which is 33 beyond 330+11
        // and outside the speed-11 margin, so no wave matches and the wave stays.
        machine.onHitByBullet(new HitByBulletEvent(0,bullet(0,4)));
        assertArrayEquals(new double[87],row,0);
        assertEquals(1,Util.enemyWaves.size());
    }
}
