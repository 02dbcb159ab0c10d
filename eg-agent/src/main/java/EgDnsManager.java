import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;

import com.eg.EgConfigInfo;

/**
 * Resolves addresses to host names for detailed diagnosis, remembering each answer for an hour so
 * that a diagnosis listing many connections does not repeat its lookups.
 */
public class EgDnsManager
{
	private static EgDnsManager instance = null;
	private static long cachePeriod = EgConfigInfo.msecPerHour;

	private ConcurrentHashMap names = new ConcurrentHashMap();
	private ConcurrentHashMap times = new ConcurrentHashMap();

	private EgDnsManager()
	{
	}

	public static synchronized EgDnsManager getInstance()
	{
		if (instance == null)
			instance = new EgDnsManager();
		return instance;
	}

	/**
	 * The name of the address; "" when it does not resolve to a name.
	 */
	public String getHostName(String ip)
	{
		Long at = (Long) times.get(ip);
		// Failed lookups are cached as "" too, so an unresolvable address is looked up at most
		// once per cachePeriod.
		if (at != null && System.currentTimeMillis() - at.longValue() < cachePeriod)
			return (String) names.get(ip);
		String name = "";
		try
		{
			name = InetAddress.getByName(ip).getHostName();
			// InetAddress gives back the address text itself when no name is found, and that is
			// reported as "".
			if (name.equals(ip))
				name = "";
		}
		catch (Exception e)
		{
			name = "";
		}
		names.put(ip, name);
		times.put(ip, new Long(System.currentTimeMillis()));
		return name;
	}
}
