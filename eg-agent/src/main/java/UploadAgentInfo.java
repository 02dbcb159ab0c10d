import com.eg.EgInstallInfo;

import java.util.ArrayList;

/**
 * Tells the manager what this agent is: its ids, version, operating system, Java and install
 * directory (com.eg.EgAgentInfoServlet).
 */
public class UploadAgentInfo
{
	private EgMainAgent parent;

	public UploadAgentInfo(EgMainAgent parent)
	{
		this.parent = parent;
	}

	/**
	 * Each line is a name=value pair, and a null field is sent as the text "null". Returns true
	 * only when the manager gave a reply.
	 */
	public boolean upload()
	{
		ArrayList lines = new ArrayList();
		lines.add("Ip=" + EgMainAgent.ipStr);
		lines.add("UID=" + EgMainAgent.uaid);
		lines.add("Version=" + EgInstallInfo.getAgentVersion());
		lines.add("OS=" + parent.osType);
		lines.add("JavaVersion=" + System.getProperty("java.version"));
		lines.add("InstallDir=" + EgInstallInfo.getInstallDir());
		lines.add("Host=" + parent.hostName);
		return MainAgentHelper.postToManager("com.eg.EgAgentInfoServlet", lines) != null;
	}
}
