package telretro.core;

import java.awt.geom.Point2D;
import java.util.Comparator;

import robocode.Bullet;

import telretro.utils.Util;

/**
 * One enemy bullet's wave: a circle growing from origin at speed, from fireTime on.
 * 
 */
public class Wave {
    /** Half a robot's width: the front is over a robot while it is this close to its center. */
    private static final double HALF_ROBOT=18.0;
    public Point2D.Double origin;
    public long fireTime;
    public double speed;
    /** The bearing from origin to the target when fired: guess factor zero. */
    public double angle;
    public double maxEscape;
    /** Turns until the enemy's gun can fire again. */
    public double timeTillNext;
    
    public Wave(Point2D.Double origin, long fireTime, double speed, double angle, double timeTillNext) {
        this.origin=origin;
        this.fireTime=fireTime;
        this.speed=speed;
        this.angle=angle;
        this.timeTillNext=timeTillNext;
        maxEscape=Util.asin(8.0/speed);
    }
    
    /**
     * The padded bin of location: gfZero bins span maxEscape either side of angle.
     */
    public int getFactorIndex(Point2D.Double location, int gfZero, int binPadding) {
        double offset=Util.normalize(Util.bearing(origin,location)-angle);
        return (int)Math.round(binPadding+gfZero+offset/maxEscape*gfZero);
    }
    
    /**
     * 0 while the front is over a robot at location at time, negative once it has passed,
     * positive before it arrives.
     */
    public int washCode(Point2D.Double location, long time) {
        double ahead=origin.distance(location)-(time-fireTime)*speed;
        if (ahead>HALF_ROBOT) return 1;
        if (ahead<-HALF_ROBOT) return -1;
        return 0;
    }
    
    /**
     * Whether the bullet belongs to this wave at Util.time: its speed, and its distance from
     * origin. A bullet is a step past the front, as it left the turn before its energy drop was
     * seen.
     */
    public boolean equals(Bullet bullet) {
        if (Math.abs(bullet.getVelocity()-speed)>0.01) return false;
        double front=(Util.time-fireTime)*speed;
        return Math.abs(origin.distance(bullet.getX(),bullet.getY())-front-speed)<speed;
    }
    
    /**
     * Orders waves by the turns until each reaches a location, soonest first.
     */
    public static class TimeToImpactComparator implements Comparator<Wave> {
        private Point2D.Double location;
        
        public TimeToImpactComparator(Point2D.Double location) {
            this.location=location;
        }
        
        public int compare(Wave a, Wave b) {
            return Double.compare(a.impactTime(location),b.impactTime(location));
        }
    }
    private double impactTime(Point2D.Double location) {
        return fireTime+origin.distance(location)/speed;
    }
}
