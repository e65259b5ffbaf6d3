package telretro.core;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;

/**
 * A part of a robot that works through the real robot it is bound to. The event handlers are
 * empty here, and subclasses override them and call through super.
 * 
 */
public class SlaveBot {
    AdvancedRobot robot;
    
    public void bind(AdvancedRobot robot) {
        this.robot=robot;
    }
    
    public double getX() {
        return robot.getX();
    }
    public double getY() {
        return robot.getY();
    }
    public double getVelocity() {
        return robot.getVelocity();
    }
    public double getHeadingRadians() {
        return robot.getHeadingRadians();
    }
    public long getTime() {
        return robot.getTime();
    }
    public void setTurnRightRadians(double radians) {
        robot.setTurnRightRadians(radians);
    }
    public void setAhead(double distance) {
        robot.setAhead(distance);
    }
    public void setBack(double distance) {
        robot.setBack(distance);
    }
    
    public void run() {
    }
    public void onScannedRobot(ScannedRobotEvent e) {
    }
    public void onHitByBullet(HitByBulletEvent e) {
    }
    public void onBulletHitBullet(BulletHitBulletEvent e) {
    }
}
