package telretro.movements;

import telretro.guns.Gun;

/**
 * A GfGun provides, rather than a firing angle, a danger value for each bin in a gf firing distribution.
 *
 */
public abstract class GfGun extends Gun {
    /**
     * Unlike WaveMachine.getDangers, no wave is passed, so the result cannot depend on one.
     */
    public abstract double[] getDangers(int bins, int binPadding);
}
