package telretro.core;

/**
 * Binds a slave to the robot that its master is bound to.
 * 
 */
public class BotConduit {
    private SlaveBot master;
    private SlaveBot slave;
    
    public BotConduit(SlaveBot master, SlaveBot slave) {
        this.master=master;
        this.slave=slave;
    }
    
    public void syncBot() {
        slave.bind(master.robot);
    }
}
