package com.eg.apm;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Accepts the connections of the Java profilers (offload mode), or of the Node.js profilers, and
 * hands each to a ClientSocketHandler thread of that language, with Socket_Timeout as its read
 * timeout. It listens at BTM_OFFLOAD_SETTINGS Offload_Server_Socket_IP of eg_agentTests.ini, on the
 * first of Java_Server_Socket_Ports (NodeJS_Server_Socket_Ports) that it can bind, after the startup
 * delay of eg_apm.ini ([APM] Startup_Delay_For_BTM_Offload_Port, ..._Period_...).
 */
public class BTMOffloadSocketListener extends Thread {

	private static final String loggerDispStr = "[BTMOffloadSocketListener]";

	/** The addresses the listeners have bound and listen on. */
	private static final Set listening = Collections.synchronizedSet(new HashSet());

	private final APMLanguage language;

	public BTMOffloadSocketListener(APMLanguage language) {
		super("BTMOffloadSocketListener");
		setDaemon(true);
		this.language = language;
	}

	static boolean isListening(InetSocketAddress address) {
		return listening.contains(address);
	}

	public void run() {
		if (ApmConfigManager.getInstance().isBtmOffloadPortStartupDelayEnabled()) {
			try {
				// An interrupt during the delay ends the thread without binding any port.
				Thread.sleep(ApmConfigManager.getInstance().getBtmOffloadPortStartupDelayPeriod());
			} catch (InterruptedException e) {
				return;
			}
		}
		BTMOffloadAPMSocketConfiguration config = BTMOffloadAPMSocketConfiguration.getBTMOffloadAPMSocketConfiguration("eg_agentTests.ini");
		Integer[] ports = language == APMLanguage.JAVA ? config.getOffloadJavaPortList() : config.getOffloadNodeJsPortList();
		// Ports are tried in order. The next port is tried only after binding or accepting on the
		// current one throws. An empty list ends the thread at once.
		for (int i = 0; i < ports.length; i++) {
			Object bound = null;
			// The backlog is 50, and the address is resolved again for each port.
			try (ServerSocket server = new ServerSocket(ports[i].intValue(), 50, InetAddress.getByName(config.getOffloadServerSocketIP()))) {
				bound = server.getLocalSocketAddress();
				listening.add(bound);
				AgentStartupLogger.logger.info("{} Listening on {}:{}", new Object[] { loggerDispStr, config.getOffloadServerSocketIP(), ports[i] });
				while (true) {
					Socket socket = server.accept();
					socket.setSoTimeout(config.getSocketTimeOut());
					Thread handler = new Thread(new ClientSocketHandler(socket, language));
					handler.setDaemon(true);
					handler.start();
				}
			} catch (Exception e) {
				// bound is still null when the bind itself failed, and removing null leaves the
				// set unchanged.
				listening.remove(bound);
				AgentStartupLogger.logger.warn("{} Unable to listen on {}:{} : {}", new Object[] { loggerDispStr, config.getOffloadServerSocketIP(), ports[i], e });
			}
		}
	}
}
