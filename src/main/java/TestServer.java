/**
 * Creates the monitor, which registers the MBean and starts the measurer, then sleeps
 * indefinitely.
 */
public class TestServer
{
	public static void main(String[] args) throws Exception
	{
        MonitorStarter.createMonitor();
		System.out.println("Waiting for incoming requests...");
		Thread.sleep(Long.MAX_VALUE);
	}
}
