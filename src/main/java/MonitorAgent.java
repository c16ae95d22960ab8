import java.util.Date;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

public class MonitorAgent extends NotificationBroadcasterSupport implements MonitorAgentMBean
{
    // holds the MonitorStarter object passed to the constructor
    protected static MonitorStarter monitor = null;

    // constructor
    public MonitorAgent( MonitorStarter starter)
    {
  		// The reference is stored in a static field, so it is shared by all instances.
  		monitor = starter;// save the pointer to the monitor object
    }
    
    // current name
    public String getName()
    {
   		return(name);
    }

    // set a new value
    public void setName(String newName)
    {
    	// save the old value first, for the notification
    	String oldName = name;
    	
    	// change value
   		name = newName;
		// The value is static, so a rename affects every instance.
		System.out.println("The name is changed to " + name);
		
		// create a notification
		Notification n = new AttributeChangeNotification(this,
				sequenceNumber++,
				System.currentTimeMillis(),
				"Monitor.name changed",
			    "Monitor.name", "String", oldName, name);

		// and send it; this runs through the
		// NotificationBroadcasterSupport class
		// this class is derived from
		sendNotification(n);   	
    }
    
    // returns the monitored value and restarts it with a timestamp
    public String picMeasure()
    {
		// The returned text covers everything appended since the previous pick, or since the "???"
		// start value.
		// The lock, shared with MonitorStarter.setMeasures, keeps a mark from being lost or repeated.
		synchronized(MonitorAgent.class){
			String previousMonitoring = monitoring;
			System.out.println("Monitor: picMonitoring: " + previousMonitoring);
		
			// The buffer restarts with a timestamp prefix, so the next "!" marks follow the time of
			// this pick.
			monitoring = new Date().toString() + ": ";
		
			return(previousMonitoring);
		}
    }
    
    
    // provide a read-only attribute to see the monitored value
    public String getMonitoring()
    {
		// Unlike picMeasure, this leaves the accumulated value unchanged.
		System.out.println("Monitor: getMonitoring: " + monitoring);
		
		return(monitoring);
    }
    
    /**
     * Returns an array indicating, for each notification this MBean may send,
     * the name of the Java class of the notification and the notification
     * type.
     */
    public MBeanNotificationInfo[] getNotificationInfo()
    {
        // Only attribute-change notifications are declared, which matches the one type that
        // setName sends.
        String[] types = new String[] {
            AttributeChangeNotification.ATTRIBUTE_CHANGE
        };

        String name = AttributeChangeNotification.class.getName();
        String description = "An attribute of this MBean has changed";
        MBeanNotificationInfo info =
            new MBeanNotificationInfo(types, name, description);

        return new MBeanNotificationInfo[] {
                   info
        };
    }
    
 
    // variable to store the accumulated measures
    protected static String monitoring = "???"; // monitored value
    
    // variable to store the name of this monitor
    private static final String DEFAULT_NAME= "Simon";
    private static String name = DEFAULT_NAME;
    
    // cache size settings
    private static final int DEFAULT_CACHE_SIZE = 200;
    private int cacheSize = DEFAULT_CACHE_SIZE;
    
    /*
     * Fields used by the sendNotification method.
     */
    private long sequenceNumber = 1;
 
}
