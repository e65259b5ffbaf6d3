package telretro.movements;

import telretro.core.SlaveBot;

/**
 * Provides a driving model for movement
 * 
 */
public class Movement extends SlaveBot {
}
