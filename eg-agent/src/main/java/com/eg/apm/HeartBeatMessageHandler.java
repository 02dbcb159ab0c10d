/*
 * Handles heartbeat messages from profilers connected over a client socket. handleMessage strips
 * the heartbeat prefix to get the site id, and for config requests it also parses a worker id and
 * a worker count. For a known site, it records the heartbeat time in the discovery ini and on the
 * APMComponent, prepares configs if they were asked for, and checks for pending data to send.
 * Unknown site ids that start with DISCOVER_ME are passed to the DISCOVER_ME handler.
 */
package com.eg.apm;

import com.eg.jtm.BTMConstants;

public class HeartBeatMessageHandler implements MessageHandler {

    private static final String logPrefix = " [HeartBeatMessageHandler] ";

    /**
     * Returns true whatever the site id is. Example:
     * HeartBeatCheck!;-;!site1!;-;!3,8!;-;!eGTest_Config_Request yields site id site1, workerId 3
     * and workerCount 8, while a plain HeartBeatCheck!;-;!site1 yields site1 with both worker
     * values left at the default.
     */
    public boolean handleMessage(String message, Object object, ClientSocketHandler clientSocketHandler) {

        // replace removes every occurrence of the prefix, not only a leading one.
        String sitedId = message.replace("HeartBeatCheck!;-;!", "");
        boolean isConfigRequest = false;
        Long workerId = Component.DEFAULT_WORKER_ID;
        // Both values start at DEFAULT_WORKER_ID and keep it when the details are absent or do not
        // parse.
        Long workerCount = Component.DEFAULT_WORKER_ID;
        if (message.endsWith("!;-;!eGTest_Config_Request")) {
            sitedId = sitedId.replace("!;-;!eGTest_Config_Request", "");
            JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} - PROFILER asking config details for {} by the message {} ", logPrefix, sitedId, message);
            isConfigRequest = true;
            int workerDetailsIndex = sitedId.indexOf("!;-;!");
            if (workerDetailsIndex > -1) {
                String workerDetailsAsString = sitedId.substring(workerDetailsIndex + "!;-;!".length());
                sitedId = sitedId.substring(0, workerDetailsIndex);
                // A comma is needed after at least one character; otherwise both defaults are
                // kept.
                if (workerDetailsAsString != null && workerDetailsAsString.indexOf(",") > 0) {
                    String workerIdAsString = workerDetailsAsString.substring(0, workerDetailsAsString.indexOf(","));
                    String workerCountAsIString = workerDetailsAsString.substring(workerDetailsAsString.indexOf(",") + 1);
                    try {
                        long workerIdAsLong = Long.parseLong(workerIdAsString);
                        workerId = new Long(workerIdAsLong);
                    } catch (Exception e) {
                        JavaBTMOffloadLogger.btmOffLoadLogger.warn("{} eGTest_Config_Request for {} with wrong WorkerID {}", logPrefix, sitedId, workerIdAsString);
                    }
                    try {
                        long workerCountAsLong = Long.parseLong(workerCountAsIString);
                        workerCount = new Long(workerCountAsLong);
                    } catch (Exception e) {
                        JavaBTMOffloadLogger.btmOffLoadLogger.warn("{} eGTest_Config_Request for {} with wrong workerCount{}", logPrefix, sitedId, workerCountAsIString);
                    }
                }
                JavaBTMOffloadLogger.btmOffLoadLogger.info("{} eGTest_Config_Request received from {} & workerID {} on the {}", logPrefix, sitedId, workerId, clientSocketHandler.getClientSocketAddress());
            } else {
                JavaBTMOffloadLogger.btmOffLoadLogger.info("{} eGTest_Config_Request received from {} on the {}", logPrefix, sitedId, clientSocketHandler.getClientSocketAddress());
            }
        }
        APMComponentIDRepository apmComponentIDRepository = APMComponentIDRepository.getRepository();
        if (apmComponentIDRepository.isSiteIdAvailable(sitedId)) {
            APMComponent apmComponent = apmComponentIDRepository.getAPMComponent(sitedId);
            JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} HEART BEAT received from {} on the {}", logPrefix, sitedId, clientSocketHandler.getClientSocketAddress());
            long currentTime = System.currentTimeMillis();
            // The heartbeat time is recorded both in the discovery ini and on the in-memory
            // component.
            updateAPMDiscoveryIniFile("LAST_HEART_BEAT_CHECK_TIME", sitedId, currentTime + "");
            apmComponent.setHeartBeatTime(currentTime);
            apmComponent.setHeartBeatStatus(Status.HEART_BEATING);
            if (isConfigRequest) {
                apmComponent.prepareConfigs(workerId, workerCount);
                JavaBTMOffloadLogger.btmOffLoadLogger.info("{} - Marked Config Request for {} , Worker ID {} & Count : {}", logPrefix, sitedId, workerId, workerCount);
            }
            // Asks the socket handler to send anything pending for this component and worker, then
            // pauses for 100 ms.
            clientSocketHandler.isAnyDataAvailableToSend(apmComponent, workerId, workerCount, object, true);
            clientSocketHandler.sleep(100L);
        } else {
            // The original, unstripped message goes to the DISCOVER_ME handler; ids that are
            // neither known nor DISCOVER_ME are ignored.
            if (sitedId.startsWith("DISCOVER_ME")) {
                MessageHandler discoverMessageHandler = MessageHandlerFactory.getInstance().getMessageHandler("DISCOVER_ME");
                discoverMessageHandler.handleMessage(message, object, clientSocketHandler);
            }
        }
        return true;
    }

    /**
     * The inner catch swallows failures from storeToIni, so the info line is logged even when the
     * store did not succeed.
     */
    private void updateAPMDiscoveryIniFile(String subSection, String sitedId, String discoveryDetails) {
        try {
            try {
                JavaTransactionFlowUtility.storeToIni(subSection, sitedId, discoveryDetails);
            } catch (Exception e) {
                // log nothing here
            }
            JavaBTMOffloadLogger.btmOffLoadLogger.info("{}  Adding Component {}  details under subject {} ", logPrefix, sitedId, subSection);
        } catch (Exception e) {
            JavaBTMOffloadLogger.btmOffLoadLogger.error("{}  Unable to update {} {} ", logPrefix, BTMConstants.APM_DISCOVERY_FILEPATH, e);
        }
    }
}
