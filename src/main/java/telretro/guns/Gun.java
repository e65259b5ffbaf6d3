package telretro.guns;

import telretro.core.SlaveBot;

/**
 * Provides an aiming model
 * 
 */
public class Gun extends SlaveBot {
}
