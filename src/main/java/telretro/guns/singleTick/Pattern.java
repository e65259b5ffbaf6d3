package telretro.guns.singleTick;

/**
 * A run of codes with the hash of the codes in it.
 * 
 */
public abstract class Pattern {
    short length;
    int hashCode;
    
    /**
     * The last subLength codes of this pattern.
     */
    public abstract Pattern subPattern(short subLength);
}
