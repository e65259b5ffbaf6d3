package telretro.movements;

import telretro.core.SlaveBot;
import telretro.core.Wave;

/**
 * A WaveMachine provides wave danger for use by a Surfer SlaveBot
 * 
 */
public abstract class WaveMachine extends SlaveBot {
    protected double weight;
    
    public WaveMachine(double weight) {
        this.weight=weight;
    }
    
    /**
     * Surfer keeps the returned array per wave and reads it at padded indices, including one bin
     * either side of a hit.
     */
    public abstract double[] getDangers(Wave wave, int bins, int binPadding);
}
