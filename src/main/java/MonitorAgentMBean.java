// An interface that provides management information of the monitor
// for the MBeanServer.
public interface MonitorAgentMBean
{
	// to get the current name of this monitor
    public String getName();
    
    // to update the current name
    public void setName(String newName);
    
    // to get the monitored value
    public String getMonitoring();
    
    // to pick the monitored value, a method exported to remote monitor
    public String picMeasure();
}
