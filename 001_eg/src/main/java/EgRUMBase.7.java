import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.RUMAggregateStats;
import com.eg.apm.EgLogbackManager;
import org.slf4j.Logger;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public abstract class EgRUMBase extends GenericTest {
    public static final Logger logger = EgLogbackManager.getInstance().getLogger("TEST_LOGGER");
    // attributes
    private String slowTransactionCutOff;
    public int healthyTopNDD_Limit;
    public String serviceName;
    private boolean dataFromNewCollector = false;
    protected final static DecimalFormat formatter = new DecimalFormat("#.##");
    final static ObjectMapper objectMapper = new ObjectMapper();
    private String isJsErrorsIncludedInApdex = "true";
    double requestPerMinute;
    double slowCutOff = 0.0;
    double tolerateCutOff = 0.0;

    public static final Double minusFive;

    public static final Double zeroDouble;

    // true when the error message is non-empty and not one of the ignored messages
    private boolean hasJSError(String error, String ignoreErrorMsg) {
        if (error != null && error.length() > 0 && !isIgnoredErrorMsg(error, ignoreErrorMsg))
            return true;
        else return false;
    }

    /**
     * Error pages count as frustrated unless JS errors are excluded from apdex, in which case they
     * are rated by load time like other pages. The comparisons use the slowCutOff and
     * tolerateCutOff fields, not the limit parameters.
     */
    private void computeAndUpdateUserExperienceStatus(double loadTime, double slowCutOffLimit, double tolerateCutOffLimit, boolean isError, RUMMeasureData rumPojo) {
        // there may be JS errors also
        if (isError) {
            if (isJsErrorsIncludedInApdex != null && isJsErrorsIncludedInApdex.equalsIgnoreCase("true"))
                rumPojo.setFrustrated(true);
            else if (loadTime > slowCutOff)
                if (loadTime > tolerateCutOff)
                    rumPojo.setFrustrated(true);
                else
                    rumPojo.setTolerating(true);
            else
                rumPojo.setSatisfied(true);
        } else {
            if (loadTime > slowCutOff)
                if (loadTime > tolerateCutOff)
                    rumPojo.setFrustrated(true);
                else
                    rumPojo.setTolerating(true);
            else
                rumPojo.setSatisfied(true);

        }
    }

    private boolean isSlowPageView(double loadTime, double slowCutOffLimit) {
        if (loadTime > slowCutOffLimit)
            return true;
        else
            return false;
    }

    /**
     * Tries a plain parse first, then retries with commas replaced by dots, for example "1,25"
     * becomes 1.25. If both fail, defaultValue is returned. A null text throws from the String
     * copy before any parse.
     */
    public static Double getDoubleValue(String text, double defaultValue) {
        String original = new String(text);
        Double result = defaultValue;
        try {
            result = Double.valueOf(text);
        } catch (Exception e) {
            text = text.replaceAll(",", ".");
            try {
                result = Double.valueOf(text);
            } catch (Exception ex) {
                logger.debug("Unable to convert to Double value for  ".concat(original), ex);
            }
        }
        return result;
    }

    // user name to session mapping
    HashMap sessionMapping = new HashMap();

    public HashMap getUNameSessionMap() {
        return sessionMapping;
    }

    /**
     * After this call the map is null, so getUNameSessionMap returns null until a new map is
     * assigned.
     */
    public void clearUNameSessionMap() {
        if (sessionMapping != null) {
            sessionMapping.clear();
            sessionMapping = null;
        }
    }

    /**
         This will remove extra measures from passed measureList
     *
     */
    public static ArrayList removeExtraMeasure(int measureCount, ArrayList measureList) {
        try {
            if (measureList == null)
                return measureList;
            int size = measureList.size();
            if (measureCount != size) {
                if (size > 0) {
                    // Iterating from the end keeps the lower indices stable while removing.
                    for (int i = size - 1; i >= measureCount; i--) {
                        measureList.remove(i);
                    }
                    return measureList;
                }
                return measureList;
            }
            return measureList;

        } catch (Exception ex) {
            logger.warn("Error while removing extra measures. measureCount: " + measureCount, ex);
            return measureList;
        }
    }

    /**
     * Reads the manager host and port from eg_setup.ini, where the last section in it wins, and
     * the agent IP from the AgentID between '#' and '^' in eg_counter.ini. On any failure it logs
     * and returns whatever was put so far, possibly an empty map.
     */
    private HashMap getAgentMangerDetails() {
        HashMap agentManagerDetails = new HashMap();
        try {
            String managerIP = null;
            String managerPort = null;
            String agentIP = null;
            String eGAgentDirectory = EgInstallInfo.getInstallDir() + File.separator + "agent" + File.separator + "config";
            IniFile managerInfo = new IniFile(eGAgentDirectory + File.separator + "eg_setup.ini");
            String[] subjects = managerInfo.getSubjects();
            for (int i = 0; i < subjects.length; i++) {
                String sub = subjects[i];
                managerIP = managerInfo.getValue(sub, "manager");
                managerPort = managerInfo.getValue(sub, "port");
            }
            Properties prop = new Properties();
            // This stream is never closed.
            InputStream agentInfo = new FileInputStream(eGAgentDirectory + File.separator + "eg_counter.ini");
            // load the properties file
            prop.load(agentInfo);
            String agentId = prop.getProperty("AgentID");
            agentIP = agentId.substring(agentId.indexOf("#") + 1, agentId.indexOf("^"));
            agentManagerDetails.put("managerIP", managerIP);
            agentManagerDetails.put("managerPort", managerPort);
            agentManagerDetails.put("agentIP", agentIP);
            return agentManagerDetails;

        } catch (Exception e1) {
            logger.error("[EgRUMBase][getAgentMangerDetails] Exception occured while getting manager and agent information: ", e1);
        }
        return agentManagerDetails;
    }

    private String getSlowTransactionCutOff() {
        return slowTransactionCutOff;
    }

    protected boolean isDataFromNewCollector() {
        return dataFromNewCollector;
    }

    /**
     * A device absent from the stats converts to null and is recorded as zero; a null stats map
     * adds three zeros.
     */
    private void updateDeviceCountForAppTest(ArrayList measuresList, Hashtable measureDDAvailabilityMap) {
        Map deviceStats = getDeviceStatisticsMap();
        if (deviceStats != null) {
            JsonNode desktopDataJson = (JsonNode) deviceStats.get("Desktop");
            RUMAggregateStats desktopData = objectMapper.convertValue(desktopDataJson, RUMAggregateStats.class);
            if (desktopData != null) {
                measuresList.add(Double.valueOf(desktopData.getPageViews()));
                if (desktopData.getPageViews() > 0)
                    measureDDAvailabilityMap.put("Desktop:" + serviceName, new Boolean(true));
            } else
                measuresList.add(zeroDouble);

            JsonNode mobileDataJson = (JsonNode) deviceStats.get("Mobile");
            RUMAggregateStats mobileData = objectMapper.convertValue(mobileDataJson, RUMAggregateStats.class);
            if (mobileData != null) {
                measuresList.add(Double.valueOf(mobileData.getPageViews()));
                if (mobileData.getPageViews() > 0)
                    measureDDAvailabilityMap.put("Mobile:" + serviceName, new Boolean(true));
            } else
                measuresList.add(zeroDouble);

            JsonNode tabletDataJson = (JsonNode) deviceStats.get("Tablet");
            RUMAggregateStats tabletData = objectMapper.convertValue(tabletDataJson, RUMAggregateStats.class);
            if (tabletData != null) {
                measuresList.add(Double.valueOf(tabletData.getPageViews()));
                if (tabletData.getPageViews() > 0)
                    measureDDAvailabilityMap.put("Tablet:" + serviceName, new Boolean(true));
            } else
                measuresList.add(zeroDouble);

        } else {
            measuresList.add(zeroDouble);
            measuresList.add(zeroDouble);
            measuresList.add(zeroDouble);
        }
    }

    public void updateRumAppDataFromNewCollector(Map<String, JsonNode> applicationStatsMap, Hashtable measureDDAvailabilityMap, int mCount) {
        ArrayList measuresList = null;
        RUMAggregateStats rum = null;
        try {
            if (applicationStatsMap != null && applicationStatsMap.size() > 0) {
                Iterator<String> it = applicationStatsMap.keySet().iterator();
                // Each map entry produces its own row under the same serviceName; a failed
                // conversion for any entry adds one default row and returns without processing the
                // remaining entries.
                while (it.hasNext()) {
                    String key = it.next();
                    JsonNode rumJsonNode = applicationStatsMap.get(key);
                    try {
                        rum = objectMapper.convertValue(rumJsonNode, RUMAggregateStats.class);
                    } catch (Exception e) {
                        logger.error("[{}][{}] JsonNode conversion failed for serviceName {} :{}", reportingName, entity, serviceName, e.getMessage());
                        logger.trace("[{}][{}] JsonNode conversion failed for serviceName {} :{}", reportingName, entity, serviceName, e);
                        measuresList = new ArrayList();
                        for (int i = 0; i < measureCount; i++) {
                            measuresList.add(zeroDouble);
                        }
                        // The zero-filled list needs at least 23 entries for these two index
                        // writes; with a smaller measureCount set() throws and the outer catch
                        // logs it, so no measure row is added.
                        measuresList.set(18, minusFive);
                        measuresList.set(22, minusFive);
                        measuresList = removeExtraMeasure(measureCount, measuresList);
                        addNewMeasure(serviceName, measuresList); //add the object containing all the measures
                        return;
                    }

                    measuresList = new ArrayList();
                    if (rum != null) {
                        double apdex = -5.0;
                        double pageViews = rum.getPageViews();
                        if (pageViews != 0) {
                            // Apdex is (satisfied + tolerating/2) / total; for example 80 normal,
                            // 10 tolerating and 100 views give (80 + 5) / 100 = 0.85. It stays
                            // -5.0 when there are no page views.
                            double totalapdex = (rum.getNormalPageViews() + rum.getToleratingPageViews()/2.0) / pageViews;
                            logger.debug("[{}][{}] Total Apdex = {}", reportingName, entity, totalapdex);
                            // Rounding goes through the two-decimal formatter and back through
                            // getDoubleValue, so a locale that formats with a comma decimal still
                            // parses; if parsing fails, the -5.0 default is kept.
                            apdex = getDoubleValue(formatter.format(totalapdex), apdex);
                        }

                        measuresList.add(Double.valueOf(pageViews));
                        measuresList.add(Double.valueOf(rum.getSlowPageViews()));
                        measuresList.add(Double.valueOf(rum.getErrorPageViews()));

                        if (pageViews > 0) {
                            double avgPageLoadTime = (double) rum.getPageLoadTime() / pageViews;
                            avgPageLoadTime = getDoubleValue(formatter.format(avgPageLoadTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgPageLoadTime)));

                            double avgFrontEndTime = (double) rum.getFrontEndTime() / pageViews;
                            avgFrontEndTime = getDoubleValue(formatter.format(avgFrontEndTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgFrontEndTime)));

                            double pageRenderTime = (double) rum.getPageRenderTime() / pageViews;
                            pageRenderTime = getDoubleValue(formatter.format(pageRenderTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(pageRenderTime)));

                            double avgDocumentReadTime = (double) rum.getDocumentReadyTime() / pageViews;
                            avgDocumentReadTime = getDoubleValue(formatter.format(avgDocumentReadTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgDocumentReadTime)));

                            double avgDocumentDownloadTime = (double) rum.getDocumentDownloadTime() / pageViews;
                            avgDocumentDownloadTime = getDoubleValue(formatter.format(avgDocumentDownloadTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgDocumentDownloadTime)));

                            double avgDocumentProcessTime = (double) rum.getDocumentProcessingTime() / pageViews;
                            avgDocumentProcessTime = getDoubleValue(formatter.format(avgDocumentProcessTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgDocumentProcessTime)));

                            double avgFirstByteTime = (double) rum.getFirstbyteTime() / pageViews;
                            avgFirstByteTime = getDoubleValue(formatter.format(avgFirstByteTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgFirstByteTime)));

                            double avgResponseAvailableTime = (double) rum.getResponseAvailableTime() / pageViews;
                            avgResponseAvailableTime = getDoubleValue(formatter.format(avgResponseAvailableTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgResponseAvailableTime)));

                            double avgNetworkTime = (double) rum.getServerConnectionTime() / pageViews;
                            avgNetworkTime = getDoubleValue(formatter.format(avgNetworkTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgNetworkTime)));

                            double avgDNSLookupTime = (double) rum.getDnsLookupTime() / pageViews;
                            avgDNSLookupTime = getDoubleValue(formatter.format(avgDNSLookupTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgDNSLookupTime)));

                            double avgTCPConnectionTime = (double) rum.getTcpConnectTime() / pageViews;
                            avgTCPConnectionTime = getDoubleValue(formatter.format(avgTCPConnectionTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgTCPConnectionTime)));

                            // measurePeriod is in milliseconds; 120 views over a 300000 ms period
                            // give 120 / 5 = 24 requests per minute.
                            double requestPerMinute = (double) pageViews / (measurePeriod / (60 * 1000.0));
                            requestPerMinute = getDoubleValue(formatter.format(requestPerMinute), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(requestPerMinute)));

                            double avgNormalPercentage = (double) rum.getNormalPageViews() / pageViews * 100;
                            avgNormalPercentage = getDoubleValue(formatter.format(avgNormalPercentage), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgNormalPercentage)));

                            double avgSlowPercentage = (double) rum.getSlowPageViews() / pageViews * 100;
                            avgSlowPercentage = getDoubleValue(formatter.format(avgSlowPercentage), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgSlowPercentage)));

                            double avgErrorPercentage = (double) rum.getErrorPageViews() / pageViews * 100;
                            avgErrorPercentage = getDoubleValue(formatter.format(avgErrorPercentage), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgErrorPercentage)));
                        } else {
                            // Fifteen zeros stand in for the fifteen averages and percentages in
                            // the branch above, so that later measures keep the same list
                            // positions.
                            for (int i = 0; i < 15; i++) {
                                measuresList.add(zeroDouble);
                            }
                        }
                        // getUserSession returns text that is parsed here; a null or non-numeric
                        // value throws, and the outer catch logs it and skips the remaining
                        // entries.
                        measuresList.add(new Double(Double.parseDouble(rum.getUserSession())));
                        measuresList.add(Double.valueOf(rum.getSatisfiedPageViews()));
                        measuresList.add(Double.valueOf(rum.getToleratingPageViews()));
                        measuresList.add(Double.valueOf(rum.getFrustratedPageViews()));
                        measuresList.add(new Double(apdex));
                        // This appends exactly three device counts, in Desktop, Mobile, Tablet
                        // order, in every case, so the positions of the SSL and timing measures
                        // that follow stay fixed.
                        updateDeviceCountForAppTest(measuresList, measureDDAvailabilityMap);
                        if (rum.getSslRequestCount() > 0) {
                            // The SSL average divides by the SSL request count rather than page
                            // views, and is guarded separately.
                            double averageSslHandshakeTime = (double) ((double) rum.getSslHandshakeTime() / rum.getSslRequestCount());
                            averageSslHandshakeTime = getDoubleValue(formatter.format(averageSslHandshakeTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(averageSslHandshakeTime)));
                        } else {
                            measuresList.add(zeroDouble);
                        }
                        if (rum.getPageViews() > 0) {
                            double avgAppCacheTime = rum.getAppCacheTime() / pageViews;
                            avgAppCacheTime = getDoubleValue(formatter.format(avgAppCacheTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgAppCacheTime)));
                            double avgRedirectionTime = rum.getRedirectionTime() / pageViews;
                            avgRedirectionTime = getDoubleValue(formatter.format(avgRedirectionTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgRedirectionTime)));
                            double avgBrowserWaitTime = rum.getBrowserWaitTime() / pageViews;
                            avgBrowserWaitTime = getDoubleValue(formatter.format(avgBrowserWaitTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgBrowserWaitTime)));
                            // This is the sum of the cache, redirection and wait totals divided by
                            // page views, so it equals the sum of the three averages above before
                            // each is rounded.
                            double avgBrowserInitialReqTime = ((rum.getAppCacheTime() + rum.getRedirectionTime() + rum.getBrowserWaitTime()) / pageViews);
                            avgBrowserInitialReqTime = getDoubleValue(formatter.format(avgBrowserInitialReqTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgBrowserInitialReqTime)));
                        } else {
                            measuresList.add(zeroDouble);
                            measuresList.add(zeroDouble);
                            measuresList.add(zeroDouble);
                            measuresList.add(zeroDouble);
                        }
                        // The unique IP count is parsed from text, and a bad value fails the same
                        // way as the user session count.
                        measuresList.add(new Double(Double.parseDouble(rum.getUniqueIPCount())));
                        // The six timing measures are appended only when numOutputFields is at
                        // least mCount; otherwise the list is shorter and nothing is added for
                        // them.
                        if (pageViews > 0 && numOutputFields >= mCount) {
                            double avgUnLoadTime = (double) rum.getUnLoadTime() / pageViews;
                            avgUnLoadTime = getDoubleValue(formatter.format(avgUnLoadTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgUnLoadTime)));
                            double avgProcessingTime = (double) rum.getProcessingTime() / pageViews;
                            avgProcessingTime = getDoubleValue(formatter.format(avgProcessingTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgProcessingTime)));
                            double avgOnLoadEventDuration = (double) rum.getOnLoadEventDuration() / pageViews;
                            avgOnLoadEventDuration = getDoubleValue(formatter.format(avgOnLoadEventDuration), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgOnLoadEventDuration)));
                            double avgChildrenTime = (double) rum.getChildrenTime() / pageViews;
                            avgChildrenTime = getDoubleValue(formatter.format(avgChildrenTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgChildrenTime)));
                            double firstPaint = (double) rum.getFp() / pageViews;
                            firstPaint = getDoubleValue(formatter.format(firstPaint), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(firstPaint)));
                            double firstContentfulPaint = (double) rum.getFcp() / pageViews;
                            firstContentfulPaint = getDoubleValue(formatter.format(firstContentfulPaint), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(firstContentfulPaint)));
                        } else if (numOutputFields >= mCount) {
                            for (int i = 0; i < 6; i++) {
                                measuresList.add(zeroDouble);
                            }
                        }
                        // see what measures are available and which are not
                        if ((healthyTopNDD_Limit != 0) && pageViews > 0)
                            measureDDAvailabilityMap.put("All:" + serviceName, new Boolean(true));
                        if (rum.getSlowPageViews() > 0)
                            measureDDAvailabilityMap.put("Slow:" + serviceName, new Boolean(true));
                        if (rum.getErrorPageViews() > 0)
                            measureDDAvailabilityMap.put("Error:" + serviceName, new Boolean(true));
                        if (rum.getSatisfiedPageViews() > 0)
                            measureDDAvailabilityMap.put("Satisfied:" + serviceName, new Boolean(true));
                        if (rum.getToleratingPageViews() > 0)
                            measureDDAvailabilityMap.put("Tolerating:" + serviceName, new Boolean(true));
                        if (rum.getFrustratedPageViews() > 0)
                            measureDDAvailabilityMap.put("Frustrated:" + serviceName, new Boolean(true));

                        // The list is trimmed to measureCount, so trailing measures are dropped
                        // when the test declares fewer outputs.
                        measuresList = removeExtraMeasure(measureCount, measuresList);
                        addNewMeasure(serviceName, measuresList); //add the object containing all the measures
                    }
                }
            } else {
                measuresList = new ArrayList();
                for (int i = 0; i < measureCount; i++) {
                    measuresList.add(zeroDouble);
                }
                // Same layout as the conversion-failure path: slots 18 and 22 get -5 while all
                // others stay zero, and measureCount must be at least 23 or set() throws before
                // anything is added.
                measuresList.set(18, minusFive);
                measuresList.set(22, minusFive);
                measuresList = removeExtraMeasure(measureCount, measuresList);
                addNewMeasure(serviceName, measuresList); //add the object containing all the measures
            }
        } catch (Exception ee) {
            logger.error("[{}][{}] Iteration of specified hashMap failed for serviceName {} :{}", reportingName, entity, serviceName, ee.getMessage());
            logger.trace("[{}][{}] Iteration of specified hashMap failed for serviceName {} :{}", reportingName, entity, serviceName, ee);
        }
    }

}
