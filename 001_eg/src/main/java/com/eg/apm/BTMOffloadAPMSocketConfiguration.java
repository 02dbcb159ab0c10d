package com.eg.apm;

import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.util.ArrayList;

/**
 * Where the agent listens for the data the Java profilers send (offload mode), from the
 * BTM_OFFLOAD_SETTINGS section of an agent ini file: Offload_Server_Socket_IP (default localhost),
 * Java_Server_Socket_Ports (the ports to try, in order, comma separated; default 13631,13632) and
 * Socket_Timeout (ms, default 60000). The profiler bundles are written with these values.
 */
public final class BTMOffloadAPMSocketConfiguration {

	private static final String SECTION = "BTM_OFFLOAD_SETTINGS";

	private final String offloadServerSocketIP;
	private final Integer[] offloadJavaPortList;
	private final int socketTimeOut;

	private BTMOffloadAPMSocketConfiguration(String offloadServerSocketIP, Integer[] offloadJavaPortList, int socketTimeOut) {
		this.offloadServerSocketIP = offloadServerSocketIP;
		this.offloadJavaPortList = offloadJavaPortList;
		this.socketTimeOut = socketTimeOut;
	}

	/**
	 * @param iniName file name of the ini, in the agent's config directory.
	 */
	public static BTMOffloadAPMSocketConfiguration getBTMOffloadAPMSocketConfiguration(String iniName) {
		IniFile ini = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/" + iniName);
		String ip = ini.getValue(SECTION, "Offload_Server_Socket_IP");
		if (ip == null || ip.trim().length() == 0) {
			ip = "localhost";
		}
		ArrayList ports = new ArrayList();
		String portList = ini.getValue(SECTION, "Java_Server_Socket_Ports");
		if (portList != null) {
			String[] values = portList.split(",");
			for (int i = 0; i < values.length; i++) {
				int port = APMUtils.String2Integer(values[i].trim());
				if (port > 0) {
					ports.add(Integer.valueOf(port));
				}
			}
		}
		if (ports.size() == 0) {
			ports.add(Integer.valueOf(13631));
			ports.add(Integer.valueOf(13632));
		}
		int timeout = APMUtils.String2Integer(ini.getValue(SECTION, "Socket_Timeout") == null ? "" : ini.getValue(SECTION, "Socket_Timeout").trim());
		return new BTMOffloadAPMSocketConfiguration(ip.trim(), (Integer[]) ports.toArray(new Integer[ports.size()]), timeout > 0 ? timeout : 60000);
	}

	public String getOffloadServerSocketIP() {
		return offloadServerSocketIP;
	}

	/**
	 * @return the first of the ports to try.
	 */
	public int getOffloadJavaServerSocketPort() {
		return offloadJavaPortList[0].intValue();
	}

	public Integer[] getOffloadJavaPortList() {
		return offloadJavaPortList;
	}

	public int getSocketTimeOut() {
		return socketTimeOut;
	}
}
