import com.eg.RUMAggregateStats;
import com.eg.apm.EgLogbackManager;
import org.slf4j.Logger;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public abstract class EgRUMBase extends GenericTest {
   public final static Logger logger = EgLogbackManager.getInstance().getLogger("TEST_LOGGER");
   protected static final Hashtable<String, ArrayList> newCollectorDD = new Hashtable<String, ArrayList>();
   protected static final DecimalFormat formatter;

   final static ObjectMapper objectMapper = new ObjectMapper();
   public final static Double zeroDouble;
   public final static Double minusFive;
   double requestPerMinute;
   public int healthyTopNDD_Limit;
   public String serviceName;
   static {
      formatter = new DecimalFormat("#.##");
   }

   /**
    * Emits one measure row per map entry, keyed by the formatted key; an empty or null map emits a
    * single row of -5 values under serviceName instead. Positions in the row are fixed (see the
    * index comments), so inserting or reordering an add shifts every later measure.
    */
   public void updateDataFromNewCollector(Map<String, JsonNode> rumAggregateStatsMap, Hashtable measureDDAvailabilityMap, int counts, HashSet infoSet, int mCount) {
      ArrayList measuresList = null;
      double apdex;

      try {

         if (rumAggregateStatsMap != null && rumAggregateStatsMap.size() > 0) {
            RUMAggregateStats rum;
            Iterator<String> it = (rumAggregateStatsMap.keySet()).iterator();
            while (it.hasNext()) {
               rum = null;

               String key = it.next();

               JsonNode rumJsonNode = rumAggregateStatsMap.get(key);
               try {
                  rum = objectMapper.convertValue(rumJsonNode, RUMAggregateStats.class);
               } catch (Exception e) {
                  // a failed conversion reports -5 for every measure of the service
                  logger.error("[{}][{}] JsonNode conversion failed for serviceName {} :{}", reportingName, entity, serviceName, e.getMessage());
                  logger.trace("[{}][{}] JsonNode conversion failed for serviceName {} :{}", reportingName, entity, serviceName, e);
                  // After a conversion failure the method returns, so later entries in the map
                  // produce no rows.
                  measuresList = new ArrayList();
                  for (int i = 0; i < measureCount; i++) {
                     measuresList.add(minusFive);
                  }
                  if (entity.equals("RUMDeviceTest")) {
                     measuresList.add(minusFive);
                  }
                  measuresList = removeExtraMeasure(measureCount, measuresList);
                  addNewMeasure(serviceName, measuresList);
                  return;
               }
               measuresList = new ArrayList();
               apdex = -5;
               double pageViews = rum.getPageViews();
               // in the case of pageViews==0 then apdex is -5 it is better to send apdex=-5 than send nothing (i.e. zero)
               if (pageViews != 0) {
                  double totalapdex = 0;
                  double normalPageViews, toleratingPageViews;
                  normalPageViews = rum.getNormalPageViews();
                  toleratingPageViews = rum.getToleratingPageViews();
                  // Apdex counts tolerating views as half: 80 normal and 10 tolerating out of 100
                  // views gives (80 + 5) / 100 = 0.85.
                  totalapdex = ((normalPageViews + toleratingPageViews / 2) / pageViews);
                  logger.debug("[{}][{}] Total Apdex = {}", reportingName, entity, totalapdex);
                  // Formatting with "#.##" and parsing back keeps at most two decimals, so 0.8567
                  // becomes 0.86; if the parse fails, -5 is kept.
                  apdex = getDoubleValue(formatter.format(totalapdex), apdex);
               }
               // 0
               measuresList.add(new Double(pageViews));
               // 1
               measuresList.add(new Double(rum.getSlowPageViews()));
               // 2
               measuresList.add(new Double(rum.getErrorPageViews()));
               // if pageview is zero then the next counts measures are made 0
               if (!(pageViews > 0)) {
                  // The caller's counts must equal the number of measures added in the else branch
                  // (indexes 3 to 17, fifteen values) or later positions shift.
                  for (int i = 0; i < counts; i++) {
                     measuresList.add(zeroDouble);
                  }
               } else {
                  // Every average below divides a summed time by pageViews; for example a
                  // pageLoadTime sum of 4500 over 3 page views gives 1500.0. The branch is only
                  // reached with pageViews above zero, so no division by zero occurs here.
                  double avgPageLoadTime = rum.getPageLoadTime() / pageViews;
                  avgPageLoadTime = getDoubleValue(formatter.format(avgPageLoadTime), 0.0);
                  // 3
                  measuresList.add(roundOffMeasureValue(avgPageLoadTime));

                  double avgFrontEndTime = rum.getFrontEndTime() / pageViews;
                  avgFrontEndTime = getDoubleValue(formatter.format(avgFrontEndTime), 0.0);
                  // 4
                  measuresList.add(roundOffMeasureValue(avgFrontEndTime));

                  double pageRenderTime = rum.getPageRenderTime() / pageViews;
                  pageRenderTime = getDoubleValue(formatter.format(pageRenderTime), 0.0);
                  // 5
                  measuresList.add(roundOffMeasureValue(pageRenderTime));

                  double avgDocumentReadTime = rum.getDocumentReadyTime() / pageViews;
                  avgDocumentReadTime = getDoubleValue(formatter.format(avgDocumentReadTime), 0.0);
                  // 6
                  measuresList.add(roundOffMeasureValue(avgDocumentReadTime));

                  double avgDocumentDownloadTime = rum.getDocumentDownloadTime() / pageViews;
                  avgDocumentDownloadTime = getDoubleValue(formatter.format(avgDocumentDownloadTime), 0.0);
                  // 7
                  measuresList.add(roundOffMeasureValue(avgDocumentDownloadTime));

                  double avgDocumentProcessTime = rum.getDocumentProcessingTime() / pageViews;
                  avgDocumentProcessTime = getDoubleValue(formatter.format(avgDocumentProcessTime), 0.0);
                  // 8
                  measuresList.add(roundOffMeasureValue(avgDocumentProcessTime));

                  double avgFirstByteTime = rum.getFirstbyteTime() / pageViews;
                  avgFirstByteTime = getDoubleValue(formatter.format(avgFirstByteTime), 0.0);
                  // 9
                  measuresList.add(roundOffMeasureValue(avgFirstByteTime));

                  double avgResponseAvailableTime = rum.getResponseAvailableTime() / pageViews;
                  avgResponseAvailableTime = getDoubleValue(formatter.format(avgResponseAvailableTime), 0.0);
                  // 10
                  measuresList.add(roundOffMeasureValue(avgResponseAvailableTime));

                  double avgNetworkTime = rum.getServerConnectionTime() / pageViews;
                  avgNetworkTime = getDoubleValue(formatter.format(avgNetworkTime), 0.0);
                  // 11
                  measuresList.add(roundOffMeasureValue(avgNetworkTime));

                  double avgDNSLookupTime = rum.getDnsLookupTime() / pageViews;
                  avgDNSLookupTime = getDoubleValue(formatter.format(avgDNSLookupTime), 0.0);
                  // 12
                  measuresList.add(roundOffMeasureValue(avgDNSLookupTime));

                  double avgTCPConnectionTime = rum.getTcpConnectTime() / pageViews;
                  avgTCPConnectionTime = getDoubleValue(formatter.format(avgTCPConnectionTime), 0.0);
                  // 13
                  measuresList.add(roundOffMeasureValue(avgTCPConnectionTime));

                  // measurePeriod is in milliseconds; a 300000 ms period is 5 minutes, so 50 page
                  // views give 10 requests per minute. This local shadows the requestPerMinute
                  // field, which stays unchanged.
                  double requestPerMinute = pageViews / (measurePeriod / (60 * 1000.0));
                  requestPerMinute = getDoubleValue(formatter.format(requestPerMinute), 0.0);
                  // 14
                  measuresList.add(roundOffMeasureValue(requestPerMinute));

                  // For example 30 slow views out of 120 give 30 / 120 * 100 = 25.0 percent.
                  double avgNormalPercentage = rum.getNormalPageViews() / pageViews * 100;
                  avgNormalPercentage = getDoubleValue(formatter.format(avgNormalPercentage), 0.0);
                  // 15
                  measuresList.add(roundOffMeasureValue(avgNormalPercentage));

                  double avgSlowPercentage = rum.getSlowPageViews() / pageViews * 100;
                  avgSlowPercentage = getDoubleValue(formatter.format(avgSlowPercentage), 0.0);
                  // 16
                  measuresList.add(roundOffMeasureValue(avgSlowPercentage));

                  double avgErrorPercentage = rum.getErrorPageViews() / pageViews * 100;
                  avgErrorPercentage = getDoubleValue(formatter.format(avgErrorPercentage), 0.0);
                  // 17
                  measuresList.add(roundOffMeasureValue(avgErrorPercentage));
               }
               // 18
               measuresList.add(new Double(Double.parseDouble(rum.getUserSession())));
               // 19
               measuresList.add(new Double(rum.getSatisfiedPageViews()));
               // 20
               measuresList.add(new Double(rum.getToleratingPageViews()));
               // 21
               measuresList.add(new Double(rum.getFrustratedPageViews()));
               // 22
               measuresList.add(new Double(apdex));

               // The group test gets an extra constant value after apdex, so for it every later
               // index is one higher than the numbered comments show.
               if (entity.equals("RUMGrpTest")) {
                  measuresList.add(new Double(12));
               }
               // 23
               if (rum.getSslRequestCount() > 0) {
                  // Uses its own denominator, the SSL request count, not pageViews; with no SSL
                  // requests the value is zero.
                  double averageSslHandshakeTime = ((double) rum.getSslHandshakeTime()) / rum.getSslRequestCount();
                  averageSslHandshakeTime = getDoubleValue(formatter.format(averageSslHandshakeTime), 0.0);
                  measuresList.add(roundOffMeasureValue(averageSslHandshakeTime));
               } else {
                  measuresList.add(zeroDouble);
               }

               if (rum.getPageViews() > 0) {
                  // 24
                  double avgAppCacheTime = rum.getAppCacheTime() / pageViews;
                  avgAppCacheTime = getDoubleValue(formatter.format(avgAppCacheTime), 0.0);
                  measuresList.add(roundOffMeasureValue(avgAppCacheTime));
                  // 25
                  double avgRedirectionTime = rum.getRedirectionTime() / pageViews;
                  avgRedirectionTime = getDoubleValue(formatter.format(avgRedirectionTime), 0.0);
                  measuresList.add(roundOffMeasureValue(avgRedirectionTime));
                  // 26
                  double avgBrowserWaitTime = rum.getBrowserWaitTime() / pageViews;
                  avgBrowserWaitTime = getDoubleValue(formatter.format(avgBrowserWaitTime), 0.0);
                  measuresList.add(roundOffMeasureValue(avgBrowserWaitTime));
                  // 27
                  double avgBrowserInitialReqTime = (rum.getAppCacheTime() + rum.getRedirectionTime() + rum.getBrowserWaitTime()) / pageViews;
                  avgBrowserInitialReqTime = getDoubleValue(formatter.format(avgBrowserInitialReqTime), 0.0);
                  measuresList.add(roundOffMeasureValue(avgBrowserInitialReqTime));
               } else {
                  measuresList.add(zeroDouble);
                  measuresList.add(zeroDouble);
                  measuresList.add(zeroDouble);
                  measuresList.add(zeroDouble);
               }
               // The six newer measures are added only when numOutputFields is at least mCount, so
               // the row length depends on the configured output fields as well as on the test.
               if ((pageViews > 0 && numOutputFields >= mCount)) {
                  // 28
                  double avgUnLoadTime = rum.getUnLoadTime() / pageViews;
                  avgUnLoadTime = getDoubleValue(formatter.format(avgUnLoadTime), 0.0);
                  measuresList.add(roundOffMeasureValue(avgUnLoadTime));
                  // 29
                  double avgProcessingTime = rum.getProcessingTime() / pageViews;
                  avgProcessingTime = getDoubleValue(formatter.format(avgProcessingTime), 0.0);
                  measuresList.add(roundOffMeasureValue(avgProcessingTime));
                  // 30
                  double avgOnLoadEventDuration = rum.getOnLoadEventDuration() / pageViews;
                  avgOnLoadEventDuration = getDoubleValue(formatter.format(avgOnLoadEventDuration), 0.0);
                  measuresList.add(roundOffMeasureValue(avgOnLoadEventDuration));
                  // 31
                  double avgChildrenTime = rum.getChildrenTime() / pageViews;
                  avgChildrenTime = getDoubleValue(formatter.format(avgChildrenTime), 0.0);
                  measuresList.add(roundOffMeasureValue(avgChildrenTime));
                  // 32
                  double firstPaint = rum.getFp() / pageViews;
                  firstPaint = getDoubleValue(formatter.format(firstPaint), 0.0);
                  measuresList.add(roundOffMeasureValue(firstPaint));
                  // 33
                  double firstContentfulPaint = rum.getFcp() / pageViews;
                  firstContentfulPaint = getDoubleValue(formatter.format(firstContentfulPaint), 0.0);
                  measuresList.add(roundOffMeasureValue(firstContentfulPaint));

               } else if (numOutputFields >= mCount) {
                  for (int i = 0; i < 6; i++) {
                     measuresList.add(zeroDouble);
                  }
               }
               // the device test carries one extra measure: the unique IP count
               if (entity.equals("RUMDeviceTest")) {
                  // Appended last so the unique IP count ends up after all shared measures; the -5
                  // rows for this test also add one extra value to stay the same length.
                  measuresList.add(new Double(Double.parseDouble(rum.getUniqueIPCount())));
               }
               String info = getInfo(key);
               infoSet.add(info);

               // For DD , first column is overall performance so we check with pageviews if
               // pv=0 then no data is sent; it is also skipped when the Top N DD limit is 0
               if (!(healthyTopNDD_Limit == 0) && pageViews > 0) {
                  measureDDAvailabilityMap.put("All:" + info, new Boolean(true));
               }
               if (rum.getSlowPageViews() > 0) {
                  measureDDAvailabilityMap.put("Slow:" + info, new Boolean(true));
               }
               if (rum.getErrorPageViews() > 0) {
                  measureDDAvailabilityMap.put("Error:" + info, new Boolean(true));
               }
               if (rum.getSatisfiedPageViews() > 0) {
                  measureDDAvailabilityMap.put("Satisfied:" + info, new Boolean(true));
               }
               if (rum.getToleratingPageViews() > 0) {
                  measureDDAvailabilityMap.put("Tolerating:" + info, new Boolean(true));
               }
               if (rum.getFrustratedPageViews() > 0) {
                  measureDDAvailabilityMap.put("Frustrated:" + info, new Boolean(true));
               }

               // Trims the row to measureCount before it is stored, so any surplus from the
               // entity-specific extras is dropped.
               measuresList = removeExtraMeasure(measureCount, measuresList);
               addNewMeasure(info, measuresList);

            }
         } else { // HashMap is empty or NULL
            measuresList = new ArrayList();
            for (int i = 0; i < measureCount; i++) {
               measuresList.add(minusFive);
            }
            if (entity.equals("RUMDeviceTest")) {
               measuresList.add(minusFive);
            }
            measuresList = removeExtraMeasure(measureCount, measuresList);
            addNewMeasure(serviceName, measuresList);
            return;
         }

      } catch (Exception ee) {
         logger.error("[{}][{}] Iteration of specified hashMap failed for serviceName {} :{}", reportingName, entity, serviceName, ee.getMessage());
         logger.trace("[{}][{}] Iteration of specified hashMap failed for serviceName {} :{}", reportingName, entity, serviceName, ee);

      }

   }

   /**
    * Builds the display text "city (region - country)" from a "country:region:city" key.
    */
   private String getCityInfo(String key) {
      // With no colon the whole key is both city and result. The region is everything between the
      // first and last colon, so "US:CA:Irvine" gives "Irvine (CA - US)".
      String city = key;
      String region = "";
      String country = "";
      String info = key;

      int index = key.indexOf(":");
      if (index > -1) {
         country = key.substring(0, index);
         // A key with exactly one colon makes the first and last colon the same position, leaving
         // an empty region, which is then treated like a missing region.
         region = key.substring(index + 1, key.lastIndexOf(":"));
         city = key.substring(key.lastIndexOf(":") + 1);
         if (region.trim().equals("-")) {
            region = "Unknown";
         }
         if (city.trim().equals("-")) {
            city = "Unknown";
         }
         region = region.trim();
         country = country.trim();
         // The literal text "null" is treated the same as an empty value for region and country.
         if (region.equals("null") || region.equals("")) {
            if (!country.equals("null") && !country.equals("")) {
               info = city + " (" + country + ")";
            } else {
               info = city;
            }
         } else {
            if (!country.equals("null") && !country.equals("")) {
               info = city + " (" + region + " - " + country + ")";
            } else {
               info = city + " (" + region + ")";
            }
         }
      }
      return info;
   }

   /*
    * Formats the key for display depending on the test (city, country or region).
    */
   protected String getInfo(String key) {
      // The city test returns before the "-" check, so that check applies only to the country
      // test.
      if (entity.equals("RUMCityTest")) {
         return getCityInfo(key);
      } else if ((entity.equals("RUMCountryTest")) && key.trim().equals("-")) {
         key = "Unknown";
      }
      if (entity.equals("RUMRegionTest")) {
         return getRegionInfo(key);
      }
      return key;
   }

   private String getRegionInfo(String key) {
      String region = key;
      String country = "";
      String info = key;
      int index = key.indexOf(":");
      if (index > -1) {
         country = key.substring(0, index);
         // Everything after the first colon is the region, so "US:CA" gives "CA (US)".
         region = key.substring(index + 1);
         if (region.trim().equals("-")) {
            region = "Unknown";
         }
         if (country.equals("null") || country.trim().equals("")) {
            info = region;
         } else {
            info = region + " (" + country + ")";
         }
      }
      return info;
   }

   /**
    * Returns the list in slot 0 for this reportingName and replaces it with an empty list, so each
    * call hands back only data gathered since the previous call. Null when nothing is stored.
    */
   public ArrayList newDDData(String reportingName) {
      ArrayList ddData = null;
      try {
         if (newCollectorDD.containsKey(reportingName)) {
            ArrayList ddListCopy = newCollectorDD.get(reportingName);
            if (ddListCopy != null && ddListCopy.size() > 0) {
               ddData = (ArrayList) ddListCopy.get(0);
               ddListCopy.set(0, new ArrayList());
            }
         }
      } catch (Exception ee) {
         logger.error("[{}][{}]failed when getting DD: {}", reportingName, entity, ee.getMessage());
         logger.trace("[{}][{}]failed when getting DD: {}", reportingName, entity, ee);
      }
      return ddData;
   }

   public HashMap newDDResourceData(String reportingName) {
      HashMap resourceMap = null;
      try {
         if (newCollectorDD.containsKey(reportingName)) {
            ArrayList DDListCopy = newCollectorDD.get(reportingName);
            if (DDListCopy != null && DDListCopy.size() == 3) {
               // Removing index 1 only from a three-element list leaves two elements, so a second
               // call returns null, and slot 1 then holds what was at index 2.
               resourceMap = (HashMap) DDListCopy.remove(1);
            }
         }
      } catch (Exception ee) {
         logger.error("[{}][{}]failed when getting ResourceDataDD: {}", reportingName, entity, ee.getMessage());
         logger.trace("[{}][{}]failed when getting ResourceDataDD: {}", reportingName, entity, ee);
      }
      return resourceMap;
   }

   public ArrayList newJSErrorData(String reportingName) {
      ArrayList jsErrorList = null;
      try {
         if (newCollectorDD.containsKey(reportingName)) {
            ArrayList jsErrorListCopy = newCollectorDD.get(reportingName);
            if (jsErrorListCopy != null && jsErrorListCopy.size() > 0) {
               // Reads slot 1 after requiring only size above zero; a one-element list throws,
               // which is logged and gives null.
               jsErrorList = (ArrayList) jsErrorListCopy.get(1);
               jsErrorListCopy.set(1, new ArrayList());
            }
         }
      } catch (Exception ee) {
         logger.error("[{}][{}]failed when getting DD: {}", reportingName, entity, ee.getMessage());
         logger.trace("[{}][{}]failed when getting DD: {}", reportingName, entity, ee);
      }
      return jsErrorList;
   }

   private String[] getBrowserVersion(String browserDetails) {
      String browserVersion = null;
      String browser = null;
      if (browserDetails != null) {
         // Any text that contains none of the known browser names maps to "Others" with an unknown
         // version.
         if (browserDetails.indexOf("Internet Explorer") == -1 && browserDetails.indexOf("Opera") == -1 && browserDetails.indexOf("Chrome") == -1
            && browserDetails.indexOf("iOS Mobile") == -1 && browserDetails.indexOf("Firefox") == -1 && browserDetails.indexOf("Android Mobile") == -1
            && browserDetails.indexOf("Safari") == -1 && browserDetails.indexOf("Microsoft Edge") == -1 && browserDetails.indexOf("Others") == -1) {
            browser = "Others";
            browserVersion = "Unknown";
         } else if (browserDetails.lastIndexOf(" ") > 0) { // There is a version divide by last space
            // The text after the last space is taken as the version, so "Internet Explorer 11"
            // gives browser "Internet Explorer" and version "11".
            browser = browserDetails.substring(0, browserDetails.lastIndexOf(" "));
            if (browserDetails.indexOf("Others") > -1) {
               browserVersion = "Unknown";
            }
            // This assignment runs unconditionally, so the "Unknown" set just above never
            // survives.
            browserVersion = browserDetails.substring(browserDetails.lastIndexOf(" ") + 1);
         } else {
            browser = browserDetails;
            browserVersion = "Unknown";
         }
      } else {
         browserVersion = "Unknown";
         browser = "Unknown";
      }
      String[] result = {browser, browserVersion};
      return result;
   }
}
