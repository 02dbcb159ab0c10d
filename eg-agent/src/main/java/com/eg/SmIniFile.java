package com.eg;

import java.util.Vector;

/**
 * Ini files of a super manager. modifyIniList names the config files (for example
 * "eg_discover.ini") changed by the super manager and not yet reloaded by their readers; a reader
 * removes its name once it has reloaded.
 */
public class SmIniFile
{
	/**
	 * Holds file names. Each single Vector call is synchronized.
	 */
	public static Vector modifyIniList = new Vector();
}
