/*
 * Runs a three-round battle of SurferBot against sample.TrackFire on an 800 by 600 field, with a
 * listener that gathers data at the end of every turn. It collects SurferBot's printed output and
 * any battle errors, the turns SurferBot spent disabled, the distance it moved, and TrackFire's
 * bullets along with those that hit. The asserts run only after runBattle has returned and the
 * engine is closed.
 */
package telretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleErrorEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.BulletState;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.control.snapshot.RobotState;

/**
 * SurferBot against sample.TrackFire in the real engine; pom.xml sets ROBOTPATH, RANDOMSEED and
 * PAINTING, so onPaint runs too.
 */
public class SurferBotBattleTest {
    private StringBuilder output=new StringBuilder();
    private int disabledTurns;
    private double travelled;
    private Set<String> shots=new HashSet<String>();
    private Set<String> hits=new HashSet<String>();
    
    @Test
    public void dodgesTrackFire() {
        RobocodeEngine engine=new RobocodeEngine(new File("target/robocode-test"));
        engine.addBattleListener(new BattleAdaptor() {
            private IRobotSnapshot last;
            public void onTurnEnded(TurnEndedEvent e) {
                ITurnSnapshot turn=e.getTurnSnapshot();
                IRobotSnapshot bot=turn.getRobots()[0];
                output.append(bot.getOutputStreamSnapshot());
                // Robocode leaves a disabled robot active at zero energy, so each such turn counts
                // here.
                if (bot.getState()==RobotState.ACTIVE && bot.getEnergy()==0.0) ++disabledTurns;
                // Turn numbers up to 1 are skipped, so last is set before it is read and the jump
                // to a new round's start position is never added.
                if (turn.getTurn()>1) travelled+=Math.hypot(bot.getX()-last.getX(),bot.getY()-last.getY());
                last=bot;
                for (IBulletSnapshot bullet:turn.getBullets()) {
                    // Owner index 1 is TrackFire, the second robot in the list.
                    if (bullet.getOwnerIndex()!=1) continue;
                    // The round prefix keeps ids from separate rounds apart, and the set counts a
                    // bullet once however many turns it is seen.
                    String id=turn.getRound()+"/"+bullet.getBulletId();
                    shots.add(id);
                    if (bullet.getState()==BulletState.HIT_VICTIM) hits.add(id);
                }
            }
            public void onBattleError(BattleErrorEvent e) {
                output.append(e.getError());
            }
        });
        engine.runBattle(new BattleSpecification(3,new BattlefieldSpecification(800,600),
            engine.getLocalRepository("telretro.SurferBot*,sample.TrackFire")),true);
        engine.close();
        
        assertFalse(output.toString(),output.toString().contains("Exception"));
        assertEquals(0,disabledTurns);
        assertTrue("travelled "+travelled,travelled>3000);
        // The battle must have more than 20 shots with fewer than a third of them hitting; for
        // example, 30 shots pass with at most 9 hits.
        assertTrue(hits.size()+" hits of "+shots.size()+" shots",shots.size()>20 && hits.size()*3<shots.size());
    }
}
