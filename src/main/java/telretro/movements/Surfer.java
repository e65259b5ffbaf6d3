/*
 * Drives an orbit around the enemy that avoids predicted bullet danger. Each new enemy wave gets a
 * danger row from every WaveMachine, and recalculateDangers merges them per wave by weighted
 * maximum. drive simulates both orbit directions tick by tick through the five soonest-hitting
 * waves and picks the safer one, with getAngle handling distance keeping and wall smoothing.
 * Machines are SlaveBots kept in step through BotConduits. Hit events are buffered and passed to
 * the machines with the next scan, after the weights have been moved toward each machine's
 * prediction.
 */
package telretro.movements;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;

import telretro.core.BotConduit;
import telretro.core.Wave;
import telretro.utils.Util;

/**
 * A Surfer provides a driving model that estimates wave danger and chooses movement to avoid it.
 * 
 */
public class Surfer extends Movement {
    private static final double HALF_PI=Math.PI/2;
    private static final int BINS=47;
    private static final int GF_ZERO=BINS/2;
    /**
     * asin(0.65)/asin(8.0/11) is about 0.869, times 23 gives about 19.99, so 20 padding bins on
     * each side, and padded rows hold 87 entries.
     */
    private static final int BIN_PADDING=(int)Math.ceil(
        Math.asin(0.65)
        /Math.asin(8.0/11)
        *GF_ZERO
    );
    /**
     * Orbit direction, +1 or -1; drive flips it, and each simulation may flip its own copy.
     */
    private int oDir=1;
    private int timeDecay;
    /**
     * Wall limits inset by wallMargin, used by the walking-stick smoothing in getAngle.
     */
    private double N,S,E,W;
    private double maxAttack;
    private double maxRetreat;
    private double minDistance;
    private double walkingStick;
    private double desiredDistance;
    private double weightRollingDepth;
    /**
     * One weight per machine, starting at 0.5, moved on each hit and scaling that machine's
     * dangers when they are merged.
     */
    private double[] weights;
    private BotConduit[] waveMachineConduits;
    private WaveMachine[] waveMachines;
    private Point2D.Double myP;
    private Point2D.Double enemyP;
    /**
     * Held until the next scan, then passed to every machine.
     */
    private HitByBulletEvent hitByBulletEvent;
    private BulletHitBulletEvent bulletHitBulletEvent;
    private HashMap<Wave,double[]> waveDangers;
    private HashMap<Wave,double[][]> waveDangerBreakdown;
    
    public Surfer(int timeDecay, double wallMargin, double maxAttack, double maxRetreat, 
        double desiredDistance, double walkingStickLength, double weightRollingDepth, double minDistance,
        WaveMachine... waveMachines)
    {
        this.timeDecay=timeDecay;
        this.maxAttack=maxAttack;
        this.maxRetreat=maxRetreat;
        this.minDistance=minDistance;
        this.waveMachines=waveMachines;
        walkingStick=walkingStickLength;
        this.desiredDistance=desiredDistance;
        this.weightRollingDepth=weightRollingDepth;
        weights=new double[waveMachines.length];
        waveMachineConduits=new BotConduit[waveMachines.length];
        int i=waveMachines.length;
        while (--i>=0) {
            waveMachineConduits[i]=new BotConduit(this,waveMachines[i]);
            weights[i]=0.5;
        }
        N=Util.worldHeight-wallMargin;
        E=Util.worldWidth-wallMargin;
        S=wallMargin;
        W=wallMargin;
    }
    
    public void run() {
        super.run();
        
        // Wave maps are rebuilt each run, while the machine weights carry over.
        waveDangers=new HashMap<Wave,double[]>();
        waveDangerBreakdown=new HashMap<Wave,double[][]>();
        
        int i=waveMachines.length;
        while (--i>=0) {
            waveMachineConduits[i].syncBot();
            waveMachines[i].run();
        }
    }
    
    public void onScannedRobot(ScannedRobotEvent e) {
    	positions.clear(); // for debugging
    	intensities.clear();
        myP=new Point2D.Double(getX(),getY());
        enemyP=Util.project(this,e);
        // Order matters: the new wave's dangers are read before the machines see this scan, so a
        // machine's saved state, such as its last lateral velocity, still comes from the previous
        // scan.
        handleAddedWave();
        removeWave(Util.deletedEnemyWave);
        recalculateDangers();
        drive();
        int machine=waveMachines.length;
        while (--machine>=0) {
            waveMachineConduits[machine].syncBot();
            if (bulletHitBulletEvent!=null) waveMachines[machine].onBulletHitBullet(bulletHitBulletEvent);
            if (hitByBulletEvent!=null) waveMachines[machine].onHitByBullet(hitByBulletEvent);
            // Buffered hit events reach each machine before its scan and are then cleared, so each
            // is passed on once.
            waveMachines[machine].onScannedRobot(e);
        }
        bulletHitBulletEvent=null;
        hitByBulletEvent=null;
    }
    public void onHitByBullet(HitByBulletEvent e) {
        hitByBulletEvent=e;
        // Runs before the machines log this hit, so each machine is judged by its danger row as it
        // stood before the hit.
        updateWeights(e.getBullet());
    } 
    public void onBulletHitBullet(BulletHitBulletEvent e) {
        bulletHitBulletEvent=e;
        updateWeights(e.getHitBullet());
    }
    
    private void handleAddedWave() {
        Wave toAdd=Util.addedEnemyWave;
        if (toAdd==null) return;
        
        double[][] breakdown=new double[waveMachines.length][];
        int machine=waveMachines.length;
        while (--machine>=0) {
            breakdown[machine]=waveMachines[machine].getDangers(toAdd,BINS,BIN_PADDING);
        }
        waveDangerBreakdown.put(toAdd,breakdown);
        waveDangers.put(toAdd,new double[BINS+2*BIN_PADDING]);
    }
    private void updateWeights(Bullet hitBullet) {
        Point2D.Double hitPoint=new Point2D.Double(hitBullet.getX(),hitBullet.getY());
        Iterator<Wave> waveIt=Util.enemyWaves.iterator();
        while (waveIt.hasNext()) {
            Wave wave=waveIt.next();
            if (!wave.equals(hitBullet)) continue;
            
            double[][] machineDangerBreakdown=waveDangerBreakdown.get(wave);
            int factorIndex=wave.getFactorIndex(hitPoint,GF_ZERO,BIN_PADDING);
            
            int i=weights.length;
            while (--i>=0) {
                double[] dangers=machineDangerBreakdown[i];
                // Takes the largest of the hit bin and its two neighbours, so a prediction one bin
                // off still counts; Util.roll then blends it into the weight with
                // weightRollingDepth.
                double danger=dangers[factorIndex-1];
                if (dangers[factorIndex]>danger) danger=dangers[factorIndex];
                if (dangers[factorIndex+1]>danger) danger=dangers[factorIndex+1];
                weights[i]=Util.roll(weights[i],danger,weightRollingDepth);
            }
        }
    }
    private void recalculateDangers() {
        Iterator<Wave> waveIt=Util.enemyWaves.iterator();
        while (waveIt.hasNext()) {
            Wave wave=waveIt.next();
            // groupDangers is never cleared, so each bin keeps the largest weighted danger seen
            // for that wave since it was added; padding entries stay zero.
            double[] groupDangers=waveDangers.get(wave);
            double[][] machineDangerBreakdown=waveDangerBreakdown.get(wave);
            int machine=waveMachines.length;
            while (--machine>=0) {
                double weight=weights[machine];
                double[] machineDangers=machineDangerBreakdown[machine];
                
                int bin=0;
                while (bin<BINS) {
                    int paddedPos=bin+BIN_PADDING;
                    double weightedMachineDanger=machineDangers[paddedPos]*weight;
                    if (weightedMachineDanger>groupDangers[paddedPos]) {
                        groupDangers[paddedPos]=weightedMachineDanger;
                    }
                    ++bin;
                }
            }
        }
    }
    private void removeWave(Wave toRemove) {
        if (toRemove==null) return;
        
        waveDangers.remove(toRemove);
        waveDangerBreakdown.remove(toRemove);
    }
    private void drive() {
        // Reorders the shared wave list by time to impact from our current position.
        Collections.sort(Util.enemyWaves,new Wave.TimeToImpactComparator(myP));
        List<Wave> toWash=Util.enemyWaves.subList(0,Math.min(5,Util.enemyWaves.size()));
        // Switches only when the other direction is strictly better; mustFlip can then override if
        // this direction leans more than maxAttack off the tangent.
        if (getGoodness(oDir,toWash)<getGoodness(-oDir,toWash)) oDir=-oDir;
        if (mustFlip(oDir,Util.myP)) oDir=-oDir;
        
        double dh=Util.normalize(getAngle(oDir)-getHeadingRadians());
        
        // More than 90 degrees off, backing up is quicker. Example: dh 2.0 turns by about -1.14
        // and drives backward.
        if (dh>HALF_PI) {
            setTurnRightRadians(dh-Math.PI);
            setBack(100.0);
        } else if (dh<-HALF_PI) {
            setTurnRightRadians(dh+Math.PI);
            setBack(100.0);
        } else {
            setTurnRightRadians(dh);
            setAhead(100.0);
        }
    }
    private boolean mustFlip(int oDir, Point2D.Double location) {
        double tangent=Util.bearing(enemyP,location)+oDir*HALF_PI;
        double goAngle=getAngle(oDir,location);
        double attack=oDir*Util.normalize(goAngle-tangent);
        if (attack>maxAttack) {
            return true;
        }
        return false;
    }
    private double getGoodness(int oDir, List<Wave> toWash) {
        return getGoodness(oDir,Util.time,myP,getHeadingRadians(),getVelocity(),1.0,5,toWash);
    }
    /**
     * Multiplies goodness each tick by a factor for every wave whose washCode is 0, and drops
     * waves once their code is negative; it works on a copy of the list and returns when no waves
     * are left.
     */
    private double getGoodness(int oDir, int time, Point2D.Double loc, double h, double v, double goodness, int levelsToGo, List<Wave> toWash) {
        toWash=new LinkedList<Wave>(toWash);
        while (true) {
            ++time;
            Iterator<Wave> washIt=toWash.iterator();
            while (washIt.hasNext()) {
                Wave wave=washIt.next();
                int code=wave.washCode(loc,time);
                if (code==0){
                    double waveDanger=waveDangers.get(wave)[wave.getFactorIndex(loc,GF_ZERO,BIN_PADDING)];
                    // Later hits weigh less. Example: danger 0.4 at 20 ticks ahead with
                    // timeTillNext 10 gives 1 - 0.4/3, about 0.87.
                    goodness*=(1.0-(waveDanger/(((time-Util.time)/wave.timeTillNext)+1)));
                } else if (code<0) {
                    washIt.remove();
                }
            }
            intensities.add((float)(1-goodness)); // for debugging
            positions.add(loc); // for debugging
            
            if (toWash.isEmpty()) return goodness;
            
            if (mustFlip(oDir,loc)) oDir=-oDir;
            
            // Turning is capped by a speed-dependent rate; speed changes by 2 when braking, by 1
            // when speeding up, and stops at 8 either way. Example: reversing from 3 goes 1, -1,
            // -2.
            double maxTurn=Util.getTurnRateRadians(Math.abs(v));
            double dh=Util.normalize(getAngle(oDir,loc)-h);
            if (dh>HALF_PI) {
                h+=Util.limit(dh-Math.PI,-maxTurn,maxTurn);
                if (v>0) {
                    v-=2;
                } else if (v<=-7) {
                    v=-8;
                } else {
                    v-=1;
                }
            } else if (dh<-HALF_PI) {
                h+=Util.limit(dh+Math.PI,-maxTurn,maxTurn);
                if (v>0) {
                    v-=2;
                } else if (v<=-7) {
                    v=-8;
                } else {
                    v-=1;
                }
            } else {
                h+=Util.limit(dh,-maxTurn,maxTurn);
                if (v<0) {
                    v+=2;
                } else if (v>=7) {
                    v=8;
                } else {
                    v+=1;
                }
            }
            loc=Util.project(loc,v,h);
        }
    }
    
    private double getAngle(int oDir) {
        return getAngle(oDir,myP);
    }
    private double getAngle(int oDir, Point2D.Double location) {
        double angle=Util.bearing(enemyP,location)+oDir*HALF_PI;
        
        // blend to minimize distance variation with wall distance variation
        double farthestWall;
        if (location.x<enemyP.x) {
            farthestWall=enemyP.x;
        } else {
            farthestWall=Util.worldWidth-enemyP.x;
        }
        if (location.y<enemyP.y) {
            if (enemyP.y>farthestWall) farthestWall=enemyP.y;
        } else {
            if (Util.worldHeight-enemyP.y>farthestWall) farthestWall=Util.worldHeight-enemyP.y;
        }
        // toGo compares the enemy's room to the farthest wall on our side, less 18, with our
        // distance to the enemy; its sign sets which way the angle tilts, by toGo/16 but never
        // more than maxRetreat.
        double toGo=farthestWall-18-enemyP.distance(location);
        if (toGo>0.0) {
            angle-=oDir*Math.min(maxRetreat,toGo/16);
        } else {
            angle-=oDir*Math.max(-maxRetreat,toGo/16);
        }
        
        // bias away from walls
        double distance;
        // If a stick of length walkingStick along the angle would cross the north limit (cosine
        // gives the y part of a Robocode heading), the angle is replaced so the stick tip just
        // touches it. The east/west check runs afterwards on the result and can replace it again.
        if ((distance=N-location.y)<walkingStick) {
            if (distance<Util.cos(angle)*walkingStick) {
                angle=Util.asin(-oDir*distance/walkingStick)+oDir*HALF_PI;
            }
        } else if ((distance=location.y-S)<walkingStick) {
            if (distance<-Util.cos(angle)*walkingStick) {
                angle=Util.asin(-oDir*distance/walkingStick)+oDir*HALF_PI+Math.PI;
            }
        }
        if ((distance=E-location.x)<walkingStick) {
            if (distance<Util.sin(angle)*walkingStick) {
                angle=Util.acos(oDir*distance/walkingStick)+oDir*HALF_PI;
            }
        } else if ((distance=location.x-W)<walkingStick) {
            if (distance<-Util.sin(angle)*walkingStick) {
                angle=Util.acos(oDir*distance/walkingStick)+oDir*HALF_PI+Math.PI;
            }
        }
        
        return angle;
    }

    /**
     * Debug trail of simulated positions and 1 - goodness, filled by getGoodness and cleared on
     * each scan.
     */
    List<Point2D.Double> positions=new ArrayList<Point2D.Double>();
    List<Float> intensities=new ArrayList<Float>();
    public void onPaint(Graphics2D g) {
        int i=positions.size();
        while (--i>=0) {
            float intensity=intensities.get(i);
            intensity*=intensity;
            g.setColor(new Color(intensity,0,1-intensity));
            Point2D.Double p=positions.get(i);
            g.fillOval((int)p.x-1,(int)p.y-1,3,3);
        }
        if (enemyP!=null) {
        	g.setColor(Color.blue);
            double r=desiredDistance;
            g.drawOval((int)(enemyP.x-r),(int)(enemyP.y-r),(int)(2*r),(int)(2*r));
        }
        
        Iterator<Wave> waveIt=Util.enemyWaves.iterator();
        while (waveIt.hasNext()) {
            Wave ew=waveIt.next();
            double dist=(getTime()-ew.fireTime)*ew.speed;
            int j=BINS;
            while (--j>=0) {
                // Bins map linearly to angle: j=0 sits at -maxEscape, j=GF_ZERO on wave.angle,
                // j=46 at +maxEscape.
                Point2D.Double p=Util.project(ew.origin,dist,(j-GF_ZERO)*ew.maxEscape/GF_ZERO+ew.angle);
                float intensity=(float)waveDangers.get(ew)[BIN_PADDING+j];
                // Scaling by 5 makes a danger of 0.2 or more draw fully red.
                intensity=Math.min(1.0F,5*intensity);
                g.setColor(new Color(intensity,1-intensity,0));
                g.fillOval((int)p.x-1,(int)p.y-1,3,3);
            }
        }
    }
}
