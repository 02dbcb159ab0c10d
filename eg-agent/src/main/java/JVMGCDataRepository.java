import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Garbage collections reported by the GC listeners (see ListenerThread), by JVM
 * ("reportingName:port"), until the JVM test takes them.
 */
public final class JVMGCDataRepository {

	/**
	 * Lists are created on the first add for a key. JVMGetRepository() removes the whole list, so
	 * the next add for that key starts a new one.
	 */
	private static final Hashtable repository = new Hashtable();

	private JVMGCDataRepository() {
	}

	static void addGCNotificationData(String key, Object gcData) {
		synchronized (repository) {
			ArrayList list = (ArrayList) repository.get(key);
			if (list == null) {
				list = new ArrayList();
				repository.put(key, list);
			}
			list.add(gcData);
		}
	}

	/**
	 * @return the collections reported for the JVM since the last call (then forgotten), else null.
	 */
	public static ArrayList JVMGetRepository(String key) {
		synchronized (repository) {
			return (ArrayList) repository.remove(key);
		}
	}

	public static void removeGCNotificationDatas(String key) {
		synchronized (repository) {
			repository.remove(key);
		}
	}
}
