/*
 * Exercises one monitor MBean through the platform MBeanServer by its ObjectName, as a JMX client
 * would. createMonitor runs once before all tests, so every test shares the same monitor and its
 * background Measurer thread. That thread keeps appending "!" marks to the Monitoring value, so
 * the tests count marks and allow for one extra mark between reads. Other tests call picMeasure,
 * rename the bean and watch its notifications, or load a second copy of the starter to check that
 * registering the same name twice is refused.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Drives the monitor as a JMX client does: through the platform MBeanServer by its ObjectName.
class MonitorTest
{
    static final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
    /**
     * Assigned in start() before any test runs; every MBeanServer call below depends on it.
     */
    static ObjectName name;

    @BeforeAll
    static void start() throws Exception
    {
        MonitorStarter.createMonitor();
        name = new ObjectName("com.monitis.monitor:type=Monitor");
    }

    static String monitoring() throws Exception
    {
        return (String) mbs.getAttribute(name, "Monitoring");
    }

    static long marks() throws Exception
    {
        // Counts the '!' characters in the current value, so "abc!!" gives 2.
        return monitoring().chars().filter(c -> c == '!').count();
    }

    // waits up to about 6 s for the Measurer to append one more "!" after the given count
    static boolean gainsMark(long before) throws Exception
    {
        // 24 polls at 250 ms apart make the 6 s limit, and the loop returns as soon as the count
        // rises above before.
        for (int i = 0; i < 24; i++) {
            if (marks() > before) return true;
            Thread.sleep(250);
        }
        return false;
    }

    static List<Thread> measurers()
    {
        List<Thread> found = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().equals("Measurer")) found.add(t);
        return found;
    }

    @Test
    void startRegistersMBeanAndMeasurerKeepsAppending() throws Exception
    {
        assertTrue(mbs.isInstanceOf(name, "MonitorAgentMBean"));
        assertTrue(gainsMark(0), "the Measurer appends at once");

        long before = marks();
        List<Thread> running = measurers();
        // Exactly one Measurer must be running, or this interrupt would not target the only
        // appender.
        assertEquals(1, running.size());
        running.get(0).interrupt();
        assertTrue(gainsMark(before), "an interrupt does not stop the Measurer");
        assertTrue(gainsMark(marks()), "the Measurer appends again 5 s later");
    }

    @Test
    void monitoringReadLeavesValueAndIsReadOnly() throws Exception
    {
        MonitorStarter.setMeasures("read");
        String first = monitoring();
        String second = monitoring();
        assertTrue(first.contains("read"), first);
        // the Measurer may append one "!" between the two reads
        assertTrue(second.equals(first) || second.equals(first + "!"), first + " / " + second);
        // Monitoring exposes no setter, so the server rejects the write as an unknown attribute.
        assertThrows(AttributeNotFoundException.class,
                () -> mbs.setAttribute(name, new Attribute("Monitoring", "x")));
    }

    @Test
    void picMeasureReturnsGatheredAndRestartsWithTimestamp() throws Exception
    {
        MonitorStarter.setMeasures("gathered");
        String seen = monitoring();
        String picked = (String) mbs.invoke(name, "picMeasure", null, null);
        // startsWith rather than equals because a mark may be appended between the read and the
        // invoke.
        assertTrue(picked.startsWith(seen), picked);
        String restarted = monitoring();
        // After a pick the value restarts as a Date-style timestamp (weekday, month, day, time,
        // zone, year), then ": " and at most one new mark.
        assertTrue(restarted.matches("\\w{3} \\w{3} \\d{2} \\d{2}:\\d{2}:\\d{2} .+ \\d{4}: !?"), restarted);
    }

    @Test
    void picMeasureLosesNoMarkWhileMeasuring() throws Exception
    {
        Thread measuring = new Thread(() -> {
            for (int i = 0; i < 5000; i++) MonitorStarter.setMeasures("#");
        });
        StringBuilder picked = new StringBuilder();
        measuring.start();
        while (measuring.isAlive()) picked.append(mbs.invoke(name, "picMeasure", null, null));
        picked.append(mbs.invoke(name, "picMeasure", null, null));
        assertEquals(5000, picked.chars().filter(c -> c == '#').count());
    }

    @Test
    void nameChangeNotifiesListeners() throws Exception
    {
        List<Notification> received = new ArrayList<>();
        String oldName = (String) mbs.getAttribute(name, "Name");
        String newName = oldName + "+";
        mbs.addNotificationListener(name, (n, handback) -> received.add(n), null, null);

        mbs.setAttribute(name, new Attribute("Name", newName));

        assertEquals(newName, mbs.getAttribute(name, "Name"));
        // Checked right after setAttribute, so the notification must be delivered before that call
        // returns.
        assertEquals(1, received.size());
        AttributeChangeNotification change = (AttributeChangeNotification) received.get(0);
        assertEquals(oldName, change.getOldValue());
        assertEquals(newName, change.getNewValue());
        assertTrue(Arrays.asList(mbs.getMBeanInfo(name).getNotifications()[0].getNotifTypes())
                .contains(AttributeChangeNotification.ATTRIBUTE_CHANGE));
    }

    @Test
    void takenNameIsPrintedAndStartsNoMeasurer() throws Exception
    {
        int measurersBefore = measurers().size();
        URL classes = MonitorStarter.class.getProtectionDomain().getCodeSource().getLocation();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Loading MonitorStarter again through a separate loader gives it fresh static state, so
        // it tries to register the same ObjectName a second time.
        try (URLClassLoader copy = new URLClassLoader(new URL[] { classes },
                ClassLoader.getPlatformClassLoader())) {
            System.setOut(new PrintStream(printed, true));
            Class.forName("MonitorStarter", true, copy).getMethod("createMonitor").invoke(null);
        } finally {
            // Restores the real stream even if the reflective call throws.
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("InstanceAlreadyExistsException"), printed.toString());
        // The refused registration must not leave an extra Measurer thread running.
        assertEquals(measurersBefore, measurers().size());
    }
}
