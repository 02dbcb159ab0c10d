import com.eg.EgInstallInfo;
import com.eg.IniFile;

/**
 * Settings given when the agent was configured for a manager in the MSP model.
 */
public class EgConfigureAgent
{
	/**
	 * The golden image name (GIN) set when the agent was installed on an image that systems are
	 * cloned from: agent/config/eg_uaid.ini, section UAID, key GIN. "" when not set.
	 */
	public static String getGIN()
	{
		String gin = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_uaid.ini").getValue("UAID", "GIN");
		// A null value becomes "", so callers never get null, and surrounding spaces are trimmed
		// from a set value.
		if (gin == null)
			return "";
		return gin.trim();
	}
}
