package com.eg.apm;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Whether the agent's offload server socket (see BTMOffloadAPMSocketConfiguration, eg_agentTests.ini)
 * accepts connections, and at which address: the profilers inside containers must be given an
 * address they can reach.
 */
public final class SocketIpSelectorUtil {

	private static final SocketIpSelectorUtil instance = new SocketIpSelectorUtil();

	private SocketIpSelectorUtil() {
	}

	public static SocketIpSelectorUtil getInstance() {
		return instance;
	}

	public String getCurrentListeningIp() {
		return BTMOffloadAPMSocketConfiguration.getBTMOffloadAPMSocketConfiguration("eg_agentTests.ini").getOffloadServerSocketIP();
	}

	/**
	 * @return true, when a connection to one of the offload ports at the configured address succeeds.
	 */
	public boolean isServerSocketIpListening() {
		BTMOffloadAPMSocketConfiguration config = BTMOffloadAPMSocketConfiguration.getBTMOffloadAPMSocketConfiguration("eg_agentTests.ini");
		Integer[] ports = config.getOffloadJavaPortList();
		for (int i = 0; i < ports.length; i++) {
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(config.getOffloadServerSocketIP(), ports[i].intValue()), 1000);
				return true;
			} catch (Exception e) {
				// next port
			} finally {
				try {
					socket.close();
				} catch (Exception e) {
					// closing only
				}
			}
		}
		return false;
	}
}
