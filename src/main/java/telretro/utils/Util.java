package telretro.utils;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

import telretro.core.SlaveBot;
import telretro.core.Wave;

/**
 * State shared by the robot's parts, which the robot fills each turn, and geometry helpers.
 * Angles are on Robocode's compass: 0 is north, clockwise.
 * 
 */
public class Util {
    public static double worldWidth;
    public static double worldHeight;
    public static int time;
    public static Point2D.Double myP;
    public static List<Wave> enemyWaves=new ArrayList<Wave>();
    /** The wave added during this turn, else null. */
    public static Wave addedEnemyWave;
    /** The wave taken out during this turn, else null. */
    public static Wave deletedEnemyWave;
    
    public static void log(String message) {
        System.out.println(message);
    }
    
    public static double sin(int degrees) {
        return Math.sin(Math.toRadians(degrees));
    }
    public static double sin(double radians) {
        return Math.sin(radians);
    }
    public static double cos(double radians) {
        return Math.cos(radians);
    }
    public static double asin(double value) {
        return Math.asin(value);
    }
    public static double acos(double value) {
        return Math.acos(value);
    }
    public static double normalize(double angle) {
        return Utils.normalRelativeAngle(angle);
    }
    public static double bearing(Point2D.Double from, Point2D.Double to) {
        return Math.atan2(to.x-from.x,to.y-from.y);
    }
    public static Point2D.Double project(Point2D.Double point, double distance, double angle) {
        return new Point2D.Double(point.x+Math.sin(angle)*distance,point.y+Math.cos(angle)*distance);
    }
    /**
     * The scanned robot's position.
     */
    public static Point2D.Double project(SlaveBot bot, ScannedRobotEvent e) {
        return project(new Point2D.Double(bot.getX(),bot.getY()),e.getDistance(),
            bot.getHeadingRadians()+e.getBearingRadians());
    }
    public static double limit(double value, double min, double max) {
        return Math.max(min,Math.min(max,value));
    }
    public static double getTurnRateRadians(double velocity) {
        return Rules.getTurnRateRadians(velocity);
    }
    /**
     * A rolling average of depth values, moved toward newValue.
     */
    public static double roll(double value, double newValue, double depth) {
        return (value*depth+newValue)/(depth+1);
    }
}
