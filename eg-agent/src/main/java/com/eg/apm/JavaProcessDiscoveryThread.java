package com.eg.apm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Discovers the Java processes of this host with JavaProcessDiscoveryHelper, which saves what it
 * finds into eg_apm_app_discovery.ini through EgDiscoveryUtils. Runs while eg_apm.ini's
 * [EGAPM_DISCOVERY] eG_Process_Based_Discovery and Java_Process_Discovery are true: first after
 * eG_Process_Based_Discovery_StartUp_Delay_Time, then every
 * eG_Process_Based_Discovery_Rediscovery_Time (minutes). The processes found and the ones block
 * listed are kept between runs, so only new or partially discovered ones are looked at again.
 */
public class JavaProcessDiscoveryThread extends Thread {

	private final JavaDiscoveryRepository discovered = new JavaDiscoveryRepository();
	private final JavaDiscoveryRepository blockListed = new JavaDiscoveryRepository();

	public JavaProcessDiscoveryThread() {
		super("JavaProcessDiscovery");
		// Daemon, so this endless loop never keeps the JVM from exiting.
		setDaemon(true);
	}

	public void run() {
		ApmConfigManager config = ApmConfigManager.getInstance();
		try {
			Thread.sleep(config.getJavaProcessDiscoveryStartupDelay());
			while (true) {
				if (config.isEgProcessBasedDiscoveryEnabled() && config.isJavaProcessDiscoveryEnabled()) {
					ProcessPatternMatcher patterns = new ProcessPatternMatcher();
					patterns.getConfigurations();
					ArrayList<HashMap<String, Process>> result = new JavaProcessDiscoveryHelper(patterns, new ServerTypePatternMatcher())
							.doActivity(discovered, blockListed, new DiscoveryModes(config.isJavaProcessHandleDiscoveryEnabled() ? "JPH" : ""), null);
					// Results are kept only when the helper returns exactly two maps, found first
					// and block listed second; any other result leaves both repositories
					// unchanged.
					if (result.size() == 2) {
						discovered.getDiscoveredProcessData().getProcesses().putAll(result.get(0));
						for (Iterator<Process> it = result.get(1).values().iterator(); it.hasNext();) {
							Process process = it.next();
							// Only Java processes join the block list, keyed by PID.
							if (process instanceof JavaProcess) {
								blockListed.getDiscoveredProcessData().getProcesses().put(process.getPid(), process);
							}
						}
					}
				}
				// Sleeps even while discovery is off, so both flags are checked again every
				// period.
				Thread.sleep(config.getJavaProcessDiscoveryRediscoverPeriod());
			}
		} catch (InterruptedException e) {
			APMDiscoveryLogger.discoveryLogger.info("[JavaProcessDiscoveryThread] stopped");
		}
	}
}
