package com.eg;

import java.util.StringTokenizer;

/**
 * eg_specs.ini: what the product knows of each server type. EXTERNAL_SERVER_TYPES lists the types
 * monitored by external agents, SERVER_TESTS gives each server type its tests (comma separated)
 * and NO_PORT_TESTS the tests whose results are not kept per port.
 */
public class EgSpecsInfo extends IniFile
{
	public EgSpecsInfo(String whoami)
	{
		super(EgInstallInfo.getInstallDir() + "/" + whoami + "/config/eg_specs.ini");
	}

	public String[] getAllExternalServerTypes()
	{
		// The variable names of EXTERNAL_SERVER_TYPES.
		return getVariables("EXTERNAL_SERVER_TYPES");
	}

	public boolean isPortRelevantForTest(String test)
	{
		// Delegates with an unused int.
		return isPortRelevantForTest(test, 0);
	}

	/**
	 * False for a test listed under NO_PORT_TESTS. The int argument is not used.
	 */
	public boolean isPortRelevantForTest(String test, int dummy)
	{
		// NO_PORT_TESTS is read again on each call. The match is exact and case-sensitive.
		String[] tests = getVariables("NO_PORT_TESTS");
		if (tests != null)
			for (int i = 0; i < tests.length; i++)
				if (tests[i].equals(test))
					return false;
		return true;
	}

	public boolean isTestRelevantForServer(String serverType, String test)
	{
		String tests = getValue("SERVER_TESTS", serverType);
		if (tests == null)
			return false;
		// Tokens are trimmed, so "A, B" matches "B", but the match is case-sensitive. A server
		// type with no SERVER_TESTS entry gives false.
		StringTokenizer st = new StringTokenizer(tests, ",");
		while (st.hasMoreTokens())
			if (st.nextToken().trim().equals(test))
				return true;
		return false;
	}

	/**
	 * Whether the server type has a test or a default port equal to the given name (DEFAULT_PORTS
	 * section, comma separated ports). The flag is not used.
	 */
	public boolean isTestRelevantForServer(String serverType, String testOrPort, boolean flag)
	{
		// Tests are checked before ports. A name found in either list counts.
		if (isTestRelevantForServer(serverType, testOrPort))
			return true;
		String ports = getValue("DEFAULT_PORTS", serverType);
		if (ports == null)
			return false;
		StringTokenizer st = new StringTokenizer(ports, ",");
		while (st.hasMoreTokens())
			if (st.nextToken().trim().equals(testOrPort))
				return true;
		return false;
	}
}
