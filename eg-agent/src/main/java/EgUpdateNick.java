import com.eg.EgInstallInfo;

/**
 * With UpdateNicks set in the agent's eg_tests.ini, the agent's nick follows the host's name: a
 * nick that no longer matches the host name (for example after the host was renamed) is replaced
 * by it.
 */
public class EgUpdateNick
{
	public void update()
	{
		String hostName = EgInstallInfo.getHostName();
		if (hostName == null || hostName.length() == 0)
			return;
		EgNick nick = new EgNick();
		String current = nick.getNick();
		// An empty nick is left alone, and case-only differences are not treated as a rename.
		if (current.length() > 0 && !current.equalsIgnoreCase(hostName))
			nick.setNick(hostName, true);
	}
}
