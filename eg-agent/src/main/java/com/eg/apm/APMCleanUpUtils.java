package com.eg.apm;

import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.jtm.BTMConstants;

import java.util.ArrayList;

/**
 * Removes from eg_apmdiscovery.ini the components that stopped heart beating: a component whose
 * LAST_HEART_BEAT_CHECK_TIME is older than the delete duration (for container based or other
 * components, in the cleanup time unit of eg_apm.ini: hours, minutes or seconds) loses its entries
 * in the heart beat and newly discovered sections. When eg_apm.ini asks for it, what is removed is
 * also written into a trash file. Runs at most once a cleanup interval (same unit).
 */
public class APMCleanUpUtils {

	private static final String loggerDispStr = "[APMCleanUpUtils]";
	private static final String HEART_BEAT_SECTION = "LAST_HEART_BEAT_CHECK_TIME";
	private static final String[] DISCOVERY_SECTIONS = { "NEWLY_DISCOVERD_DETAILS", "NEWLY_DISCOVERD_DETAILS_CONTAINER_BASED" };

	private static long lastCleanUpTime = 0;

	public APMCleanUpUtils() {
	}

	public static String getTrashFileName() {
		return EgInstallInfo.getInstallDir() + "/agent/logs/eg_apmdiscovery_trash.ini";
	}

	private static long toMillis(long value) {
		ApmConfigManager config = ApmConfigManager.getInstance();
		if (config.isUnitHH()) {
			return value * 3600000L;
		}
		// Any symbol other than "m" counts as seconds. For example, a value of 5 gives 5000 ms.
		return "m".equals(config.getCleanupSymbol()) ? value * 60000L : value * 1000L;
	}

	/**
	 * @param force true, to clean up now even if the cleanup interval has not passed.
	 */
	public void initCleanUpProcess(boolean force) {
		ApmConfigManager config = ApmConfigManager.getInstance();
		long now = System.currentTimeMillis();
		// The check and the stamp happen under the class lock, so only one caller gets through per
		// interval. The stamp is set before the cleanup, so a run that fails still waits a full
		// interval.
		synchronized (APMCleanUpUtils.class) {
			if (!force && now - lastCleanUpTime < toMillis(config.getCleanUpInterval())) {
				return;
			}
			lastCleanUpTime = now;
		}
		ArrayList removed = new ArrayList();
		IniFile iniFile = EgApmFilesSync.getInstance(EgInstallInfo.getInstallDir() + BTMConstants.APM_DISCOVERY_FILEPATH);
		try {
			String[] guids = iniFile.getVariables(HEART_BEAT_SECTION);
			for (int i = 0; guids != null && i < guids.length; i++) {
				String guid = guids[i];
				long heartBeatTime = APMUtils.String2Long(iniFile.getValue(HEART_BEAT_SECTION, guid).trim());
				// A negative parsed time skips the GUID and leaves all its entries in the file.
				if (heartBeatTime < 0) {
					continue;
				}
				boolean container = isContainerBased(iniFile, guid);
				long duration = toMillis(container ? config.getDeleteDurationContainerApps() : config.getDeleteDurationNonContainerApps());
				// && binds tighter than ||. A GUID is kept while it is within its duration, or
				// while the repository knows it and reports it heart beating.
				if (now - heartBeatTime <= duration || APMComponentIDRepository.getRepository().isSiteIdAvailable(guid)
						&& APMComponentIDRepository.getRepository().getAPMComponent(guid).isHeartBeating()) {
					continue;
				}
				iniFile.deleteValue(HEART_BEAT_SECTION, guid);
				removed.add(APMUtils.getIniHelper(HEART_BEAT_SECTION, guid, String.valueOf(heartBeatTime)));
				for (int s = 0; s < DISCOVERY_SECTIONS.length; s++) {
					String[] keys = iniFile.getVariables(DISCOVERY_SECTIONS[s]);
					for (int k = 0; keys != null && k < keys.length; k++) {
						String value = iniFile.getValue(DISCOVERY_SECTIONS[s], keys[k]);
						// Discovery entries are keyed by their own names and carry the GUID as
						// their value, so every entry pointing at this GUID is removed.
						if (guid.equals(value == null ? null : value.trim())) {
							iniFile.deleteValue(DISCOVERY_SECTIONS[s], keys[k]);
							removed.add(APMUtils.getIniHelper(DISCOVERY_SECTIONS[s], keys[k], guid));
						}
					}
				}
			}
			if (removed.size() > 0) {
				iniFile.saveFile();
			}
		} catch (Exception e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} Unable to clean up {} : {}", loggerDispStr, BTMConstants.APM_DISCOVERY_FILEPATH, e);
		} finally {
			// Released in finally, so the file is released even when the loop throws.
			EgApmFilesSync.releaseInstance(iniFile);
		}
		// Logging and the trash file write happen after the instance is released. Entries already
		// removed are logged even if saving failed.
		if (removed.size() > 0) {
			APMDiscoveryLogger.discoveryLogger.info("{} Removed stopped components : {}", loggerDispStr, removed);
			if (config.isSaveDetailsOnTempFile()) {
				APMDiscoveryHelper.saveToIni(getTrashFileName(), removed, null);
			}
		}
	}

	private static boolean isContainerBased(IniFile iniFile, String guid) {
		String[] keys = iniFile.getVariables("NEWLY_DISCOVERD_DETAILS_CONTAINER_BASED");
		for (int k = 0; keys != null && k < keys.length; k++) {
			String value = iniFile.getValue("NEWLY_DISCOVERD_DETAILS_CONTAINER_BASED", keys[k]);
			if (value != null && guid.equals(value.trim())) {
				return true;
			}
		}
		return false;
	}
}
