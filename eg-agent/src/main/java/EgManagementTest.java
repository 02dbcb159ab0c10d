/*
 * Collects measures from MBeans in a remote JVM for the test named by entity, driven by
 * eg_management.ini. TEST_MBEAN maps the test to an MBean name pattern, MBEAN_MEASURE lists the
 * attributes in reporting order, and TEST_OPERATION lists tests that need executeOperations first.
 * Each computeMeasures call reloads the file if it changed, then connects over JMX/RMI, falling
 * back to an SSL registry. It parses each matching MBean's text dump into Double values, stores
 * DetailDiagnosis tables for later getDDResults calls, reports through addNewMeasure, and closes
 * the connection. For EgAgentInfoTest, agents named in exclude_agents are removed from the
 * not-running list and its count.
 */
import com.eg.EgConfigInfo;
import com.eg.EgInstallInfo;
import com.eg.IPV6Helper;
import com.eg.IniFile;
import com.eg.JmxMBeanData;

import java.io.File;
import java.io.IOException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnector;
import javax.management.remote.rmi.RMIServer;
import javax.rmi.ssl.SslRMIClientSocketFactory;

public class EgManagementTest extends EgManagementBase {

	private String whoami = "agent";

	private EgConfigInfo configInfo = new EgConfigInfo(whoami);

	private File managementFile = null;

	public IniFile managementFilePtr = null;

	/**
	 * Starting at zero makes the first checkForUpdate reload whenever the file exists.
	 * File.lastModified returns 0 for a missing file, so no reload happens in that case.
	 */
	private long lastModifiedTime = 0;

	protected boolean fileModified = false;

	/**
	 * This is recreated on every computeMeasures call. When several MBeans match, it maps each
	 * descriptor to that MBean's DetailDiagnosis table. With a single MBean, it is the
	 * DetailDiagnosis table itself.
	 */
	private Hashtable ddResults = null;

	private boolean isDDExits = false;

	private JMXServiceURL jmxService = null;

	private JMXConnector jmxConnector = null;

	private RMIConnector rmiConnector = null;

	/**
	 * Holds the entity names read from TEST_OPERATION. It is filled only once, by the constructor,
	 * and is not refreshed when the file is reloaded.
	 */
	ArrayList operations = new ArrayList();
	
	private ArrayList excludedAgents = null;

	/** Creates a new instance of EgManagementTest */
	public EgManagementTest(String[] params) {
		// loadFile has to run before setTestsWithOperations, because that method reads
		// managementFilePtr.
		super(params);
		setMeasureCount(measureCount); // Set the number of measures for this
		// test in the super.
		loadFile();
		setTestsWithOperations();
	}

	private void loadFile() {
		managementFile = new File(EgInstallInfo.getInstallDir()
				+ "/agent/config/eg_management.ini");
		managementFilePtr = new IniFile(EgInstallInfo.getInstallDir()
				+ "/agent/config/eg_management.ini");
	}

	public boolean checkForUpdate() {
		long modTime = managementFile.lastModified();

		if (modTime > lastModifiedTime) {
			lastModifiedTime = modTime;
			loadFile();
			fileModified = true;
			return true;
		}

		return false;

	}

	/**
	 * Keeps the text before the first ':' of each comma-separated entry, so "Cpu:x,Mem:y" gives
	 * [Cpu, Mem]. An entry without ':' makes substring throw StringIndexOutOfBoundsException,
	 * which reaches the caller.
	 */
	private ArrayList tokenizeMeasure(String measure) {
		ArrayList tokens = null;
		if (measure == null)
			return tokens;

		tokens = new ArrayList();
		StringTokenizer strt = new StringTokenizer(measure, ",");
		while (strt.hasMoreTokens()) {
			String token = strt.nextToken();
			tokens.add(token.substring(0, token.indexOf(":")));
		}

		return tokens;
	}

	public void setTestsWithOperations() {
		String opts[] = managementFilePtr.getVariables("TEST_OPERATION");
		if (opts != null && opts.length > 0)
			operations.addAll(Arrays.asList(opts));
	}

	public void computeMeasures(Hashtable measureTable) {
		checkForUpdate();
		
		ddResults = new Hashtable();
		

		// A test with no TEST_MBEAN entry returns before any connection is made, and reports
		// nothing.
		String mbeanName = managementFilePtr.getValue("TEST_MBEAN", this.entity);
		if (mbeanName == null)
			return;

		String measureList = managementFilePtr.getValue("MBEAN_MEASURE",
				mbeanName);
		ArrayList mbeanAttrs = tokenizeMeasure(measureList);
		if (!connectToJVM())
			return;
		
		if (entity.equals("EgAgentInfoTest")) {
			String excluded = getValueForParam("exclude_agents");
			// Skipped when the value is blank, "null" or "none". Otherwise the comma list is
			// trimmed, and empty or "none" entries are dropped; for example " a, none ,b" gives
			// [a, b].
			if (excluded != null && 
					(excluded = excluded.trim()).length() > 0 &&
					!excluded.equalsIgnoreCase("null") && 
					!excluded.equalsIgnoreCase("none")) {
				excludedAgents = new ArrayList();
				StringTokenizer tokens = new StringTokenizer(excluded, ",");
				while (tokens.hasMoreTokens()) {
					String agent = tokens.nextToken().trim();
					if (agent.length() > 0 && !agent.equalsIgnoreCase("none")) {
						excludedAgents.add(agent);
					}
				}
			}
		}
		try {
			JmxMBeanData mbeanAPI = new JmxMBeanData(beanServerConn, "agent");

			// A '#' in the configured name becomes '=', and ",*" makes it a property pattern that
			// also matches names with extra keys. For example "d:type#Pool" is queried as
			// "d:type=Pool,*".
			String tempMBeanName = replace(mbeanName, "#", "=");
			ObjectName on = new ObjectName(tempMBeanName + ",*");

			// Try to get the result
			Set result = beanServerConn.queryNames(on, null);
			Iterator iterator = result.iterator();
			// This flag decides whether results are kept per descriptor or flat. The same
			// condition, inverted, chooses between the two addNewMeasure calls further down.
			boolean multipleTime = false;
			if (result.size() > 1
					|| entity.equals("EgClusterInfoTest")
					|| entity.equals("EgEXECProcessInfoTest"))
				multipleTime = true;

			while (iterator.hasNext()) {
				ObjectName instance = (ObjectName) iterator.next();
				String name = instance.toString();
				// Returned names are checked again as text. Each '*'-separated piece of the
				// pattern must occur in order, or the instance is skipped.
				boolean matched = patternMatch(name, tempMBeanName + "*");
				if (!matched)
					continue;

				name = formatDescriptor(name);
				if (operations.contains(this.entity))
					executeOperations(instance);
				// A copy of the configured attribute names, where each parsed attribute's slot is
				// overwritten with its Double value. Attributes that are missing or non-numeric
				// keep their name String in the slot.
				ArrayList tokens = new ArrayList(mbeanAttrs);

				String mbeanData = mbeanAPI.toString(instance);
				StringTokenizer data = new StringTokenizer(mbeanData, "\n");
				while (data.hasMoreTokens()) {
					String line = data.nextToken().trim();
					// The dump is read as one "attr = value" entry per line, and the "MBean:"
					// header line is ignored.
					if (line != null && line.startsWith("MBean:")) {
					} else if (line != null && line.length() > 0
							&& line.indexOf("=") > 0) {
						String attr = line.substring(0, line.indexOf("="))
								.trim();

						if (attr != null) {
							// Every line whose attribute starts with DetailDiagnosis fetches the
							// whole DetailDiagnosis attribute again, so one fetch happens per
							// line, not per MBean.
							if (attr.startsWith("DetailDiagnosis")) {
								if (multipleTime) {
									Hashtable h = (Hashtable) beanServerConn
											.getAttribute(instance,
													"DetailDiagnosis");
									ddResults.put(name, h);

								} else {
									ddResults = (Hashtable) beanServerConn
											.getAttribute(instance,
													"DetailDiagnosis");
									// The exclusion is applied only on the line for the first
									// element of the not-running list, and it edits that list
									// inside ddResults in place.
									if (attr.equals("DetailDiagnosis[Not_running_agents][0]") && 
											entity.equals("EgAgentInfoTest") &&
											ddResults != null &&
											ddResults.containsKey("Not_running_agents") &&
											excludedAgents != null &&
											!excludedAgents.isEmpty()) {
										ArrayList nraList = (ArrayList)ddResults.get("Not_running_agents");
										if (nraList != null && !nraList.isEmpty()) {
											nraList.removeAll(excludedAgents);
										}
									}
								}
							} else {
								int i = mbeanAttrs.indexOf(attr);
								if (i < 0)
									continue;

								String value = line
										.substring(line.indexOf("=") + 1)
										.trim();
								try {
									// For EgAgentInfoTest, the reported count is recomputed from
									// the not-running list after removing excluded agents. For
									// example, [a, b, c] with b excluded gives "2".
									if (entity.equals("EgAgentInfoTest") && 
											attr.equals("NotRunningAgentsCount") &&
											excludedAgents != null &&
											!excludedAgents.isEmpty()) {
										Hashtable h = (Hashtable) beanServerConn
										.getAttribute(instance,
												"DetailDiagnosis");
										if (h.containsKey("Not_running_agents")) {
											ArrayList nraList = (ArrayList)h.get("Not_running_agents");
											nraList.removeAll(excludedAgents);
											value = String.valueOf(nraList.size());
										}
									}
									// A value that doesn't parse as a number throws
									// NumberFormatException here and is ignored, leaving the slot
									// holding the attribute name.
									tokens.set(i, new Double(value));
								} catch (NumberFormatException e) {
								}
							}
						}
					}
				}
				if (result.size() <= 1  && !entity.equals("EgClusterInfoTest")
						&& !entity.equals("EgEXECProcessInfoTest")) {
					// If every measure equals -5, the test is flagged through isNewDynamicInfoTest
					// and returns without reporting anything.
					if (this.entity.equals("EgTriggerInfoTest")) {
						boolean allMinus5 = true;
						for (int k = 0; k < tokens.size(); k++) {
							if (((Double) tokens.get(k)).intValue() != -5) {
								allMinus5 = false;
								break;
							}
						}
						if (allMinus5) {
							isNewDynamicInfoTest = true;
							// The connection has to be closed here, because this early return
							// skips the close at the end of the method.
							closeJVMConn();
							return;
						}
					}
					addNewMeasure(tokens);
				} else {
					// An infrastructure MBean whose six values are all zero is not reported. The
					// allDoubles check means none of the casts below can hit a leftover String.
					if ((this.entity.equals("EgInfrastructureTest"))
							&& (tokens.size() == 6) && allDoubles(tokens)) {
						double cpuVal = ((Double) tokens.get(0)).doubleValue();
						double totMemVal = ((Double) tokens.get(1))
								.doubleValue();
						double memVal = ((Double) tokens.get(2)).doubleValue();
						double diskVal = ((Double) tokens.get(3)).doubleValue();
						double swapVal = ((Double) tokens.get(4)).doubleValue();
						double paraVal = ((Double) tokens.get(5)).doubleValue();
						if (cpuVal == 0 && totMemVal == 0 && memVal == 0
								&& diskVal == 0 && swapVal == 0 && paraVal == 0)

						{

							continue;
						}
					}
					addNewMeasure(name, tokens);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeJVMConn();

	}

	private boolean patternMatch(String name, String regexp) {
		boolean matched = false;
		boolean startWithStar = false;
		boolean endWithStar = false;
		if (!regexp.startsWith("*"))
			startWithStar = true; // values must be exactly before first star
		if (!regexp.endsWith("*"))
			endWithStar = true; // values must be exactly after last star

		String sep = "*";
		StringTokenizer strt = new StringTokenizer(regexp, sep);
		int tknSize = strt.countTokens();
		String tempVal = new String(name);
		String star[] = new String[tknSize];
		int i = 0;
		// A pattern that is empty, or made only of '*', has no pieces and never matches.
		if (tknSize <= 0)
			return false;
		while (strt.hasMoreTokens()) {
			star[i] = strt.nextToken();
			i++;
		}
		if (startWithStar && !tempVal.startsWith(star[0]))
			return false;
		if (endWithStar && !tempVal.endsWith(star[tknSize - 1]))
			return false;

		String tmpstr = null;
		for (i = 0; i < tknSize; i++) {
			int fti = star[i].lastIndexOf(".");
			if (fti >= 0) {
				// file extensions are dropped before searching
				if (star[i].endsWith(".exe") || star[i].endsWith(".scr")
						|| star[i].endsWith(".com")
						|| star[i].endsWith(".bat")
						|| star[i].endsWith(".pl")
						|| star[i].endsWith(".vbs")
						|| star[i].endsWith(".wsf")
						|| star[i].endsWith(".wav")
						|| star[i].endsWith(".prn")) {
					// A piece such as "run.exe" is searched as "run". Only the listed extensions
					// are cut; "run.txt" is searched as written.
					tmpstr = star[i].substring(0, fti);
				} else
					tmpstr = star[i];

			} else
				tmpstr = star[i]; // patten does not contain the special
								  // characters.

			int ind = tempVal.indexOf(tmpstr);
			if (ind == -1)
				return false;
			matched = true; // first time

			// The search continues after the end of the last match, so pieces must appear in order
			// and must not overlap. For example, "abd" matches "a*b*d" but not "d*a".
			tempVal = new String(tempVal.substring(ind + tmpstr.length()));

		}
		return matched;

	}

	/**
	 * Returns true only once beanServerConn is set. Any failure prints a message, closes whatever
	 * was opened, and returns false.
	 */
	private boolean connectToJVM() {

		boolean noProtocol = false;
		String bindAddr;
		String jmpPort = getValueForParam("Jmx_Remote_Port");
		String jndiName = getValueForParam("Jndi_Name");
		String jmxUser = getValueForParam("Jmx_user");
		String jmxPassword = getValueForParam("Jmx_password");

		// Missing, "None" or "Null" (in any letter case) all select the JNDI name "jmxrmi".
		if (jndiName == null || "None".equalsIgnoreCase(jndiName)
				|| "Null".equalsIgnoreCase(jndiName))
			jndiName = "jmxrmi";

		// Jmx_user and Jmx_password fall back to the generic user and password parameters, and
		// then to "none". If either one ends up as "none", no credentials are sent.
		if (jmxUser == null) {
			String tmpUser = getValueForParam("user");
			if (tmpUser != null)
				jmxUser = tmpUser;
			else
				jmxUser = "none";
		}

		if (jmxPassword == null) {
			String tmpPassword = getValueForParam("password");
			if (tmpPassword != null)
				jmxPassword = tmpPassword;
			else
				jmxPassword = "none";
		}

		// target host
		bindAddr = IPV6Helper.getValidIPAddress(targetHost);

		String jmxServiceStr = "service:jmx:rmi:///jndi/rmi://" + bindAddr + ":"
				+ jmpPort + "/" + jndiName;

		try {
			jmxService = new JMXServiceURL(jmxServiceStr);
			Map env = new HashMap();
			env.put("jmx.remote.protocol.provider.pkgs", "com.sun.jmx.remote.protocol");
			boolean sslException = false;

			if (!jmxUser.equalsIgnoreCase("none")
					&& !jmxPassword.equalsIgnoreCase("none")) {
				env.put("jmx.remote.credentials", new String[] { jmxUser,
						jmxPassword });
				// An IOException from the plain connection attempt is taken as the signal to retry
				// through an SSL registry. Any other exception goes to the outer catch instead.
				try {
					jmxConnector = JMXConnectorFactory.connect(jmxService, env);

				} catch (IOException sslEx) {
					sslException = true;
				}
			} else {
				try {
					jmxConnector = JMXConnectorFactory.connect(jmxService, env);

				} catch (IOException sslEx) {
					sslException = true;
				}
			}

			// fall back to an SSL protected registry
			if (sslException == true) {

				SslRMIClientSocketFactory rmiClientSocketFactory = new SslRMIClientSocketFactory();
				// A non-numeric Jmx_Remote_Port throws here and ends in the outer catch. The
				// registry is located by targetHost, not by the bindAddr used in the URL.
				int port = Integer.parseInt(jmpPort);
				Registry jndiRegistry = LocateRegistry.getRegistry(targetHost,
						port, rmiClientSocketFactory);

				RMIServer remote = (RMIServer) jndiRegistry.lookup(jndiName);
				rmiConnector = new RMIConnector(remote, env);
				rmiConnector.connect(env);
				beanServerConn = rmiConnector.getMBeanServerConnection();
			} else {
				beanServerConn = jmxConnector.getMBeanServerConnection();
			}

			if (beanServerConn == null)
				System.out
						.println("connection to JVM is not established for "
								+ this.entity + " for reportingHost "
								+ this.reportingName);
			else
				return true;

		} catch (Exception ex) {
			System.out.println("connection to JVM is not established for "
					+ this.entity + " for reportingHost " + this.reportingName);
			// Closes any connector that was opened before the failure.
			closeJVMConn();
			return false;
		}
		return false;
	}

	/**
	 * Matches are found from the end of the string backwards with lastIndexOf, so each replacement
	 * leaves the positions of earlier matches unchanged, even when the replacement has a different
	 * length. For example, ("a#b#c", "#", "=") gives "a=b=c".
	 */
	public static final String replace(String src, String this_one,
			String with_this) {
		StringBuffer sb = new StringBuffer(src);
		int diff = this_one.length();
		int offset = src.length();
		for (int curr = 0; (curr = src.lastIndexOf(this_one, offset - 1)) > -1; offset = curr) {
			sb.replace(curr, curr + diff, with_this);
		}
		return sb.toString();

	}

	/**
	 * Closes whichever connectors are set, and ignores any failure while doing so.
	 */
	private void closeJVMConn() {
		try {
			if (jmxConnector != null)
				jmxConnector.close();
			if (rmiConnector != null)
				rmiConnector.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * An empty list counts as all doubles and returns true.
	 */
	private boolean allDoubles(ArrayList list) {
		for (int k = 0; k < list.size(); k++) {
			if (!(list.get(k) instanceof Double))
				return false;
		}
		return true;
	}

	/**
	 * Looks the descriptor up directly in ddResults, so it suits the single-MBean layout, and
	 * returns a new empty list when nothing is found. For EgAgentInfoTest's "Not_running_agents",
	 * excluded agents are removed from the stored list in place.
	 */
	public ArrayList getDDResults(String descriptor) {
		ArrayList dd_country = new ArrayList();
		if (ddResults != null && ddResults.size() > 0 && ddResults.containsKey(descriptor)) {
			dd_country = (ArrayList) (ddResults.get(descriptor));
			if (excludedAgents != null && !excludedAgents.isEmpty() && entity.equals("EgAgentInfoTest") &&
					descriptor.equals("Not_running_agents"))
				dd_country.removeAll(excludedAgents);
		}
		return dd_country;

	}

	/**
	 * When ddResults has the attribute as a key (the per-descriptor layout), the descriptor is
	 * looked up in that nested table. Otherwise it falls back to the flat single-argument lookup
	 * using the descriptor alone.
	 */
	public ArrayList getDDResults(String descriptor, String attribute) {
		ArrayList dd_country = new ArrayList();
		Hashtable tmpTable = null;

		if (ddResults != null && ddResults.size() > 0 && ddResults.containsKey(attribute)) {
			tmpTable = (Hashtable) ddResults.get(attribute);
			if (tmpTable != null && tmpTable.size() > 0
					&& tmpTable.containsKey(descriptor)) {
				dd_country = (ArrayList) tmpTable.get(descriptor);

			}
		} else
			dd_country = getDDResults(descriptor);

		return dd_country;

	}
}
