package com.eg.apm;

import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.util.ArrayList;

/**
 * Where the agent listens for the data the Java profilers send (offload mode), from the
 * BTM_OFFLOAD_SETTINGS section of an agent ini file: Offload_Server_Socket_IP (default localhost),
 * Java_Server_Socket_Ports (the ports to try, in order, comma separated; default 13631,13632),
 * NodeJS_Server_Socket_Ports (the same for the Node.js profilers; no default) and Socket_Timeout
 * (ms, default 60000). The profiler bundles are written with these values.
 */
public final class BTMOffloadAPMSocketConfiguration {

	private static final String SECTION = "BTM_OFFLOAD_SETTINGS";

	private final String offloadServerSocketIP;
	private final Integer[] offloadJavaPortList;
	private final Integer[] offloadNodeJsPortList;
	private final int socketTimeOut;

	private BTMOffloadAPMSocketConfiguration(String offloadServerSocketIP, Integer[] offloadJavaPortList, Integer[] offloadNodeJsPortList, int socketTimeOut) {
		this.offloadServerSocketIP = offloadServerSocketIP;
		this.offloadJavaPortList = offloadJavaPortList;
		this.offloadNodeJsPortList = offloadNodeJsPortList;
		this.socketTimeOut = socketTimeOut;
	}

	/**
	 * @param iniName file name of the ini, in the agent's config directory.
	 */
	public static BTMOffloadAPMSocketConfiguration getBTMOffloadAPMSocketConfiguration(String iniName) {
		IniFile ini = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/" + iniName);
		String ip = ini.getValue(SECTION, "Offload_Server_Socket_IP");
		// A missing or blank value falls back to localhost. The value that is kept is trimmed when
		// the object is built.
		if (ip == null || ip.trim().length() == 0) {
			ip = "localhost";
		}
		ArrayList ports = getPorts(ini, "Java_Server_Socket_Ports");
		// The defaults apply whenever no usable port was parsed. A list holding only entries like
		// "0" therefore also gets 13631,13632.
		if (ports.size() == 0) {
			ports.add(Integer.valueOf(13631));
			ports.add(Integer.valueOf(13632));
		}
		// There is no default here, so an empty list leaves the Node.js listener with no port to
		// try.
		ArrayList nodeJsPorts = getPorts(ini, "NodeJS_Server_Socket_Ports");
		// A missing value is passed on as "". Any result of 0 or less becomes 60000.
		int timeout = APMUtils.String2Integer(ini.getValue(SECTION, "Socket_Timeout") == null ? "" : ini.getValue(SECTION, "Socket_Timeout").trim());
		return new BTMOffloadAPMSocketConfiguration(ip.trim(), (Integer[]) ports.toArray(new Integer[ports.size()]),
				(Integer[]) nodeJsPorts.toArray(new Integer[nodeJsPorts.size()]), timeout > 0 ? timeout : 60000);
	}

	/**
	 * Splits on commas, trims each entry and keeps only positive numbers, in file order and with
	 * duplicates. For example, "13631, 0,13633" gives [13631, 13633].
	 */
	private static ArrayList getPorts(IniFile ini, String name) {
		ArrayList ports = new ArrayList();
		String portList = ini.getValue(SECTION, name);
		if (portList != null) {
			String[] values = portList.split(",");
			for (int i = 0; i < values.length; i++) {
				int port = APMUtils.String2Integer(values[i].trim());
				if (port > 0) {
					ports.add(Integer.valueOf(port));
				}
			}
		}
		return ports;
	}

	public String getOffloadServerSocketIP() {
		return offloadServerSocketIP;
	}

	/**
	 * @return the first of the ports to try.
	 */
	public int getOffloadJavaServerSocketPort() {
		// The defaults fill the Java list when nothing else does, so it is never empty and index 0
		// always exists.
		return offloadJavaPortList[0].intValue();
	}

	public Integer[] getOffloadJavaPortList() {
		return offloadJavaPortList;
	}

	public Integer[] getOffloadNodeJsPortList() {
		return offloadNodeJsPortList;
	}

	public int getSocketTimeOut() {
		return socketTimeOut;
	}
}
