/**
 * Endless background thread that appends a "!" mark to the shared monitoring text every five
 * seconds.
 */
class Measurer extends Thread
{
	public void run()
	{
		System.out.println("Measurer thread is started");
		while(true){
			MonitorStarter.setMeasures("!");
			try{
				sleep(5000);
			}catch(Exception e){}
		}
	}
}
