import com.eg.EgInstallInfo;
import com.eg.IniFile;

/**
 * The nick name of the agent's host, kept in agent/config/eg_nick.ini (section NICKNAME, key
 * Nick). Several nicks are separated like the agent's ids.
 */
public class EgNick
{
	private String nickFile;

	public EgNick()
	{
		this(null);
	}

	/**
	 * nickFile: the ini to use; null for the agent's eg_nick.ini.
	 */
	public EgNick(String nickFile)
	{
		if (nickFile == null)
			nickFile = EgInstallInfo.getInstallDir() + "/agent/config/eg_nick.ini";
		this.nickFile = nickFile;
	}

	/**
	 * The nick, trimmed; "" when none is set.
	 */
	public String getNick()
	{
		// A new IniFile is read on every call, and nothing is cached in this object.
		String nick = new IniFile(nickFile).getValue("NICKNAME", "Nick");
		if (nick == null)
			return "";
		return nick.trim();
	}

	/**
	 * Sets the nick; with save the file is written at once.
	 */
	public void setNick(String nick, boolean save)
	{
		IniFile ini = new IniFile(nickFile, true);
		ini.setValue("NICKNAME", "Nick", nick);
		if (save)
			ini.saveFile();
	}
}
