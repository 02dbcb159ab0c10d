package com.eg.apm;

import java.net.InetSocketAddress;

/**
 * Whether the agent's offload server socket (see BTMOffloadAPMSocketConfiguration, eg_agentTests.ini)
 * is listening, and at which address: the profilers inside containers must be given an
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
	 * @return true, when the listener (BTMOffloadSocketListener) has bound one of the offload ports at
	 *         the configured address.
	 */
	public boolean isServerSocketIpListening() {
		BTMOffloadAPMSocketConfiguration config = BTMOffloadAPMSocketConfiguration.getBTMOffloadAPMSocketConfiguration("eg_agentTests.ini");
		Integer[] ports = config.getOffloadJavaPortList();
		// Any one bound port is enough. An empty port list gives false.
		for (int i = 0; i < ports.length; i++) {
			// Each port is checked at the configured address only.
			if (BTMOffloadSocketListener.isListening(new InetSocketAddress(config.getOffloadServerSocketIP(), ports[i].intValue()))) {
				return true;
			}
		}
		return false;
	}
}
