package telretro;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Iterator;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;

import telretro.core.Wave;
import telretro.movements.EnemyHitsWaveMachine;
import telretro.movements.Surfer;
import telretro.utils.Util;

/**
 * The robot that Robocode runs: it fills Util's shared state each turn and hands the events to a
 * Surfer that learns, through an EnemyHitsWaveMachine, where the enemy's bullets hit.
 * 
 */
public class SurferBot extends AdvancedRobot {
    /** Built once: Robocode makes a new robot each round, and what it learns lasts the battle. */
    private static Surfer surfer;
    private double enemyEnergy;
    /** The enemy's and this robot's positions at the last scan, else null. */
    private Point2D.Double enemyP;
    private Point2D.Double lastMyP;
    
    public void run() {
        Util.worldWidth=getBattleFieldWidth();
        Util.worldHeight=getBattleFieldHeight();
        Util.enemyWaves.clear();
        if (surfer==null) {
            surfer=new Surfer(1,18.0,0.5,0.5,400.0,140.0,10.0,150.0,new EnemyHitsWaveMachine(0.9,1.0));
        }
        surfer.bind(this);
        surfer.run();
        setAdjustGunForRobotTurn(true);
        setAdjustRadarForGunTurn(true);
        while (true) {
            if (getRadarTurnRemainingRadians()==0.0) setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
            execute();
        }
    }
    
    public void onScannedRobot(ScannedRobotEvent e) {
        Util.time=(int)getTime();
        Util.myP=new Point2D.Double(getX(),getY());
        
        Util.addedEnemyWave=null;
        double power=enemyEnergy-e.getEnergy();
        if (enemyP!=null && power>0.099 && power<3.001) {
            Wave wave=new Wave(enemyP,getTime(),Rules.getBulletSpeed(power),Util.bearing(enemyP,lastMyP),
                Rules.getGunHeat(power)/getGunCoolingRate());
            Util.enemyWaves.add(wave);
            Util.addedEnemyWave=wave;
        }
        Util.deletedEnemyWave=null;
        Iterator<Wave> waveIt=Util.enemyWaves.iterator();
        while (waveIt.hasNext()) {
            Wave wave=waveIt.next();
            if (wave.washCode(Util.myP,Util.time)<0) {
                waveIt.remove();
                Util.deletedEnemyWave=wave;
                break;
            }
        }
        
        enemyEnergy=e.getEnergy();
        enemyP=Util.project(surfer,e);
        lastMyP=Util.myP;
        
        surfer.onScannedRobot(e);
        double absoluteBearing=getHeadingRadians()+e.getBearingRadians();
        setTurnRadarRightRadians(2*Util.normalize(absoluteBearing-getRadarHeadingRadians()));
    }
    /**
     * Hit events come before this turn's scan: Util.time is set first, so Surfer and its machines
     * match the bullet to its wave at the same time.
     */
    public void onHitByBullet(HitByBulletEvent e) {
        Util.time=(int)getTime();
        surfer.onHitByBullet(e);
    }
    public void onBulletHitBullet(BulletHitBulletEvent e) {
        Util.time=(int)getTime();
        surfer.onBulletHitBullet(e);
    }
    public void onPaint(Graphics2D g) {
        surfer.onPaint(g);
    }
}
