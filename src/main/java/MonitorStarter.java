import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class MonitorStarter
{
    // an object of this class
    private static MonitorStarter monitor =
	new MonitorStarter();



    // create the MonitorStarter object for this program
    public static MonitorStarter createMonitor()
    {
		// The single instance is built when the class loads, so the first call runs init and
		// starts measuring.
		return(monitor);
    }// createMonitor
    
    // constructor
    private MonitorStarter() 
    {
		try{
	   	init();
		}catch(Exception ex){
		    System.out.println(ex.toString());
		}
    }// MonitorStarter
    
    // private helper function to get JMX up and running
    private void init() throws Exception
    {
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		// Remote clients look the MBean up by this exact name.
		ObjectName mbeanName = new ObjectName("com.monitis.monitor:type=Monitor");
		
		// create the MBean class
		mbean = new MonitorAgent(monitor);
		
		// Registration throws if the name is already taken. The constructor prints that exception
		// and carries on without starting the Measurer.
		mbs.registerMBean(mbean, mbeanName);

    	// There's one more step: place a Measurer object
	   	// in a separate thread
		new Measurer().start();
    }// init
	
	public static void setMeasures(String measure)
	{
		// This appends to the static buffer that picMeasure and getMonitoring read; the lock
		// keeps a pick from losing or repeating a mark.
		synchronized(MonitorAgent.class){
			MonitorAgent.monitoring += measure;
		}
	}
    
	// variable to hold the MonitorAgent type object
	protected MonitorAgent mbean = null;        
}
