import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

/**
 * Listens, over a JMX connection, to the garbage collection notifications of a JVM (its
 * GarbageCollector MXBeans), and keeps each collection in the JVMGCDataRepository under the
 * JVM's key: [collector name, action ("end of major GC", ...), cause, duration (ms), start
 * (ms after the JVM started)].
 */
public class ListenerThread implements Runnable, NotificationListener {

	/**
	 * Only notifications of this type are recorded; any other notification from the same MBeans is
	 * ignored.
	 */
	private static final String GC_NOTIFICATION = "com.sun.management.gc.notification";

	private final String key;
	private final MBeanServerConnection connection;
	private final long measurePeriod;
	private final ArrayList attached = new ArrayList();
	private volatile boolean running = true;
	private boolean listenerFailedToAttach = false;

	public ListenerThread(String key, MBeanServerConnection connection, long measurePeriod) {
		this.key = key;
		this.connection = connection;
		this.measurePeriod = measurePeriod;
		try {
			Set names = connection.queryNames(new ObjectName("java.lang:type=GarbageCollector,*"), null);
			for (Iterator it = names.iterator(); it.hasNext();) {
				ObjectName name = (ObjectName) it.next();
				connection.addNotificationListener(name, this, null, null);
				attached.add(name);
			}
		} catch (Exception e) {
			System.out.println("[ListenerThread] Unable to attach the GC listener for " + key + " : " + e.getMessage());
		}
		// True when no collector was registered, either because none was found or because the
		// first registration threw. Names added before a failure stay registered.
		listenerFailedToAttach = attached.isEmpty();
	}

	public boolean isListenerFaildToAttach() {
		return listenerFailedToAttach;
	}

	public void handleNotification(Notification notification, Object handback) {
		if (!GC_NOTIFICATION.equals(notification.getType()) || !(notification.getUserData() instanceof CompositeData)) {
			return;
		}
		CompositeData data = (CompositeData) notification.getUserData();
		CompositeData gcInfo = (CompositeData) data.get("gcInfo");
		ArrayList gc = new ArrayList();
		gc.add(String.valueOf(data.get("gcName")));
		gc.add(String.valueOf(data.get("gcAction")));
		gc.add(String.valueOf(data.get("gcCause")));
		// A notification without gcInfo records "0" for both duration and start.
		gc.add(gcInfo == null ? "0" : String.valueOf(gcInfo.get("duration")));
		gc.add(gcInfo == null ? "0" : String.valueOf(gcInfo.get("startTime")));
		JVMGCDataRepository.addGCNotificationData(key, gc);
	}

	/**
	 * Keeps the listener registered until removeExistingNotification is called.
	 */
	public void run() {
		while (running) {
			try {
				// Sleeps at least one second, so a zero or negative measurePeriod cannot make this
				// loop spin.
				Thread.sleep(Math.max(1000L, measurePeriod));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void removeExistingNotification() {
		// run() sees the cleared flag only when its current sleep ends, so the thread can last up
		// to one more period.
		running = false;
		for (int i = 0; i < attached.size(); i++) {
			try {
				// Each removal has its own try, so one failure does not leave the remaining
				// collectors registered.
				connection.removeNotificationListener((ObjectName) attached.get(i), this);
			} catch (Exception e) {
				// the connection may be gone
			}
		}
		attached.clear();
	}
}
