package com.eg;

import java.util.ArrayList;

/**
 * The agent's eg_agents.ini, downloaded from the manager: one section per monitored target
 * (named by its nick), with one line per test to run for it,
 * "Test:site:reportingName[:port] = -mode, args, measurePeriod".
 */
public class EgAgentInfo extends IniFile
{
	public EgAgentInfo(String whoami)
	{
		// The file comes from EgConfigInfo: whoami "manager" gives the manager's copy, any other
		// value the agent's.
		this(whoami, new EgConfigInfo(whoami).getAgentsFile(whoami));
	}

	public EgAgentInfo(String whoami, String agentsFile)
	{
		super(agentsFile);
	}

	/**
	 * An external agent is one given external agents to work with in its eg_external.ini.
	 */
	public boolean isExternalAgent()
	{
		String[] agents = new EgExternalInfo("agent").getAllExternalAgents();
		return agents != null && agents.length > 0;
	}

	/**
	 * The names of the tests configured for the given targets, each once.
	 */
	public String[] getAllTestsFor(String[] targets)
	{
		// The contains check keeps each test once, in first-seen order. It is a linear scan, so
		// the cost grows with the square of the number of entries.
		ArrayList tests = new ArrayList();
		if (targets != null)
			for (int i = 0; i < targets.length; i++)
			{
				String[] vars = getVariables(targets[i]);
				for (int j = 0; j < vars.length; j++)
				{
					// testOf keeps the text before the first colon, so "Ping:site:web1:80" gives
					// "Ping".
					String test = testOf(vars[j]);
					if (!tests.contains(test))
						tests.add(test);
				}
			}
		return (String[]) tests.toArray(new String[tests.size()]);
	}

	/**
	 * "reportingName:port" of every component a test runs for, each once ("NULL" when the entry
	 * names no port). The flag is not used.
	 */
	public String[] getUniqueHosts(boolean flag)
	{
		ArrayList hosts = new ArrayList();
		String[] targets = getSubjects();
		for (int i = 0; i < targets.length; i++)
		{
			String[] vars = getVariables(targets[i]);
			for (int j = 0; j < vars.length; j++)
			{
				// Entries with fewer than three colon-separated fields give null and are skipped.
				String host = componentOf(vars[j]);
				if (host != null && !hosts.contains(host))
					hosts.add(host);
			}
		}
		return (String[]) hosts.toArray(new String[hosts.size()]);
	}

	/**
	 * "reportingName:port" of the components the test is configured for.
	 */
	public ArrayList getComponentsAssociatedForTest(String test)
	{
		ArrayList comps = new ArrayList();
		String[] targets = getSubjects();
		for (int i = 0; i < targets.length; i++)
		{
			String[] vars = getVariables(targets[i]);
			for (int j = 0; j < vars.length; j++)
			{
				if (!testOf(vars[j]).equals(test))
					continue;
				String comp = componentOf(vars[j]);
				if (comp != null && !comps.contains(comp))
					comps.add(comp);
			}
		}
		return comps;
	}

	/**
	 * The test lines ("Test:site:name[:port]=-mode, args, period") of the target's section; null
	 * when the file has no section for the target. The type names the kind of tests asked for
	 * ("offload": the tests whose data the agent takes over); every test line of the target is
	 * returned for it.
	 */
	public String[] getTestsForTarget(String target, String type)
	{
		String[] subjects = getSubjects();
		// The target is matched case-sensitively against the section names.
		for (int i = 0; i < subjects.length; i++)
			if (subjects[i].equals(target))
				return getLinesUnderSubject(target);
		return null;
	}

	/**
	 * For each test line, "Test_port" with the port given by its -port argument; null in place of
	 * a line that names no port, so the result stays aligned with the lines.
	 */
	public String[] getTests(String[] testLines, String type)
	{
		if (testLines == null)
			return new String[0];
		String[] tests = new String[testLines.length];
		for (int i = 0; i < testLines.length; i++)
		{
			String port = argOf(testLines[i], "-port");
			// A null is kept in place of a line without a port, so tests[i] stays paired with
			// testLines[i].
			tests[i] = (port == null) ? null : testOf(testLines[i]) + "_" + port;
		}
		return tests;
	}

	/**
	 * The section holding a line of one of the tests for the component reported as nick on the
	 * port (its -rptName and -port arguments); null when there is none.
	 */
	public String getSubjectForThisCompoent(String nick, String port, String[] tests)
	{
		if (tests == null)
			return null;
		String[] subjects = getSubjects();
		for (int i = 0; i < subjects.length; i++)
		{
			String[] lines = getLinesUnderSubject(subjects[i]);
			for (int j = 0; j < lines.length; j++)
			{
				String test = testOf(lines[j]);
				for (int k = 0; k < tests.length; k++)
				{
					// Null slots from getTests never match. The reporting name is compared
					// ignoring case and the port exactly.
					if (tests[k] != null && tests[k].equals(test)
							&& nick.equalsIgnoreCase(argOf(lines[j], "-rptName"))
							&& port.equals(argOf(lines[j], "-port")))
						return subjects[i];
				}
			}
		}
		return null;
	}

	/**
	 * Tokens are split on spaces, commas and tabs, and the token after the flag is returned.
	 * "-mode x, -port 80, 5" with "-port" gives "80". A flag that is absent or comes last gives
	 * null.
	 */
	private static String argOf(String line, String flag)
	{
		java.util.StringTokenizer st = new java.util.StringTokenizer(line, " ,\t");
		while (st.hasMoreTokens())
		{
			if (st.nextToken().equals(flag) && st.hasMoreTokens())
				return st.nextToken();
		}
		return null;
	}

	private static String testOf(String entry)
	{
		int idx = entry.indexOf(":");
		return (idx < 0) ? entry : entry.substring(0, idx);
	}

	/**
	 * The result is the text after the second colon. "Ping:site:web1:80" gives "web1:80" and
	 * "Ping:site:web1" gives "web1:NULL".
	 */
	private static String componentOf(String entry)
	{
		int first = entry.indexOf(":");
		if (first < 0)
			return null;
		int second = entry.indexOf(":", first + 1);
		if (second < 0)
			return null;
		String comp = entry.substring(second + 1);
		if (comp.length() == 0)
			return null;
		// No further colon means no port. "NULL" is the same string as EgConfigInfo.defaultPort.
		if (comp.indexOf(":") < 0)
			comp = comp + ":NULL";
		return comp;
	}
}
