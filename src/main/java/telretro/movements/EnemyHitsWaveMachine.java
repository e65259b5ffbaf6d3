/*
 * Learns where enemy bullets hit, grouped by our rounded lateral speed when each wave was fired,
 * and returns one danger row per speed. onScannedRobot tags each newly added enemy wave with the
 * lateral velocity from the previous scan. getDangers, called on the fire tick, picks its row by
 * that same value, and logHit later raises the row of the wave that matches the bullet. Rows for
 * negative velocity are kept mirrored in flipDangers, so both signs share one segment index. Rows
 * are returned by reference, so callers that keep them see later hits.
 */
package telretro.movements;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;

import telretro.core.Wave;
import telretro.utils.Util;

public class EnemyHitsWaveMachine extends WaveMachine {
    /**
     * Maps each live wave to the lateral velocity from the scan before the wave was added.
     */
    private Map<Wave,Double> waveLateralVelocities=new HashMap<Wave,Double>();
    /**
     * Nine rows, one per rounded lateral speed from 0 to 8; padding entries are never written.
     */
    private double[][] dangers;
    private double[][] flipDangers;
    private double lastLateralVelocity;
    private double dangerDecay;
    private int paddedBins;
    private int binPadding;
    private int gfZero;
    private int bins;
    
	public EnemyHitsWaveMachine(double dangerDecay, double weight) {
        super(weight);
        this.dangerDecay=dangerDecay;
	}

	public void run() { 
		// Only the wave tags are cleared; learned dangers carry over between runs.
		if (waveLateralVelocities!=null) {
		    waveLateralVelocities.clear();
		}
	}

	public double[] getDangers(Wave wave, int bins, int binPadding) {
        // The first call fixes the array sizes, so every later call must pass the same bins and
        // binPadding.
        if (dangers==null) {
            paddedBins=bins+2*binPadding;
            dangers=new double[9][paddedBins];
            flipDangers=new double[9][paddedBins];
            // The middle bin: 47 bins gives 23, as Surfer's GF_ZERO.
            gfZero=bins/2;
            this.bins=bins;
            this.binPadding=binPadding;
        } else {
            assert dangers[0].length==bins+2*binPadding;
        }
        assert wave.fireTime==getTime();
		// Still the previous scan's value, the same one onScannedRobot will store for this wave.
		// Example: -3.4 selects flipDangers[3].
		if (lastLateralVelocity>=0.0) {
			return dangers[(int)(lastLateralVelocity+0.5)];
		}
		return flipDangers[(int)(-lastLateralVelocity+0.5)];
	}

	public void onScannedRobot(ScannedRobotEvent e) {
		super.onScannedRobot(e);
        if (Util.addedEnemyWave!=null) {
		    waveLateralVelocities.put(Util.addedEnemyWave,lastLateralVelocity);
        }
        if (Util.deletedEnemyWave!=null) {
		    waveLateralVelocities.remove(Util.deletedEnemyWave);
        }

		// Updated after the map, so the wave added on this tick is tagged with the earlier value.
		lastLateralVelocity=getVelocity()*Util.sin((int)(e.getBearing()+0.5));
	}
    
    public void onBulletHitBullet(BulletHitBulletEvent e) {
        super.onBulletHitBullet(e);
        logHit(e.getHitBullet());
    }
	public void onHitByBullet(HitByBulletEvent e) {
		super.onHitByBullet(e);
        logHit(e.getBullet());
	}
    private void logHit(Bullet bullet) {
        Point2D.Double location=new Point2D.Double(bullet.getX(),bullet.getY());
        Iterator<Wave> iterator=Util.enemyWaves.iterator();
        Wave enemyWave;
        while (true) {
            if (!iterator.hasNext()) {
                Util.log("NO ENEMY WAVE FOUND RESPONIBLE FOR BULLET HIT");
                return;
            }
            enemyWave=iterator.next();
            if (enemyWave.equals(bullet)) break;
        }
        double latV=waveLateralVelocities.get(enemyWave);
        int segment;
        int factor;
        if (latV>=0.0) {
            segment=(int)(latV+0.5);
            factor=enemyWave.getFactorIndex(location,gfZero,binPadding);
        } else {
            segment=(int)(-latV+0.5);
            // Mirroring the factor puts a negative-velocity hit in the same orientation as the
            // flipped row that getDangers returns.
            factor=paddedBins-1-enemyWave.getFactorIndex(location,gfZero,binPadding);
        }
        double[] dangers=this.dangers[segment];
        double[] flipDangers=this.flipDangers[segment];
        int i=bins;
        while (--i>=0) {
            int paddedPos=i+binPadding;
            int diff=paddedPos-factor;
            // Each bin keeps the larger of a fresh peak and its decayed old value: weight at the
            // hit bin, weight/2 one bin away, weight/10 three away; the mirrored entry gets the
            // same value.
            dangers[paddedPos]=flipDangers[paddedBins-1-paddedPos]=Math.max(
                weight/(1+diff*diff), 
                dangers[paddedPos]*dangerDecay
            );
        }
        // Removed from the shared list so a later hit cannot match this wave again.
        Util.enemyWaves.remove(enemyWave);
    }
}
