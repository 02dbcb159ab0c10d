package com.eg.apm;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts the connections of the Java profilers (offload mode) and hands each to a
 * ClientSocketHandler thread. It listens at BTM_OFFLOAD_SETTINGS Offload_Server_Socket_IP of
 * eg_agentTests.ini, on the first of Java_Server_Socket_Ports that it can bind, after the startup
 * delay of eg_apm.ini ([APM] Startup_Delay_For_BTM_Offload_Port, ..._Period_...).
 */
public class BTMOffloadSocketListener extends Thread {

	private static final String loggerDispStr = "[BTMOffloadSocketListener]";

	public BTMOffloadSocketListener() {
		super("BTMOffloadSocketListener");
		setDaemon(true);
	}

	public void run() {
		if (ApmConfigManager.getInstance().isBtmOffloadPortStartupDelayEnabled()) {
			try {
				Thread.sleep(ApmConfigManager.getInstance().getBtmOffloadPortStartupDelayPeriod());
			} catch (InterruptedException e) {
				return;
			}
		}
		BTMOffloadAPMSocketConfiguration config = BTMOffloadAPMSocketConfiguration.getBTMOffloadAPMSocketConfiguration("eg_agentTests.ini");
		Integer[] ports = config.getOffloadJavaPortList();
		for (int i = 0; i < ports.length; i++) {
			try (ServerSocket server = new ServerSocket(ports[i].intValue(), 50, InetAddress.getByName(config.getOffloadServerSocketIP()))) {
				AgentStartupLogger.logger.info("{} Listening on {}:{}", new Object[] { loggerDispStr, config.getOffloadServerSocketIP(), ports[i] });
				while (true) {
					Socket socket = server.accept();
					Thread handler = new Thread(new ClientSocketHandler(socket, APMLanguage.JAVA));
					handler.setDaemon(true);
					handler.start();
				}
			} catch (Exception e) {
				AgentStartupLogger.logger.warn("{} Unable to listen on {}:{} : {}", new Object[] { loggerDispStr, config.getOffloadServerSocketIP(), ports[i], e });
			}
		}
	}
}
