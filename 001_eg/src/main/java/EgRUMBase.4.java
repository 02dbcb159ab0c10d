import com.eg.EgInstallInfo;
import com.eg.RUMAggregateStats;
import com.eg.RUMBeacon;
import com.eg.apm.EgLogbackManager;
import org.slf4j.Logger;
import com.egurkha.util.EgSorter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class EgRUMBase extends GenericTest {
    public static final Logger logger = EgLogbackManager.getInstance().getLogger("TEST_LOGGER");
    /* Properties file in which last read counts should be dumped */
    private static final String rumInfoProps = EgInstallInfo.getInstallDir() + "/agent/logs/ruminfo.properties";

    /**
     * This holds per-service results keyed by serviceName and is shared by every instance of the
     * class.
     */
    private static Hashtable resultData = new Hashtable();
    public String serviceName;
    public static Hashtable keyTransactionPatterns = new Hashtable();
    private boolean firstTime = false;

    /**
     * This is keyed by reportingName and shared across instances, so tests that share a
     * reportingName overwrite each other's details.
     */
    protected final static Hashtable<String, ArrayList> newCollectorDD = new Hashtable<String, ArrayList>();
    protected final static Hashtable<String, Boolean> serviceNameNewCollectorMapping = new Hashtable<String, Boolean>();
    static final ObjectMapper objectMapper=new ObjectMapper();

     String grpUrl;
  
    private void convertDDAndResourceDetails(String serviceNameAsGuid, List dataList, ArrayList dList){
        if(dList != null ){
            
            // dList must hold the stats map at index 0, keyed to JsonNode values. dataList is read
            // at indexes 1 and 2 without a null check, although a null check follows further down.
            Map<String,JsonNode> testStatsJson = (Map<String,JsonNode>) dList.get(0);
            for(Map.Entry<String, JsonNode> entry : testStatsJson.entrySet()){
                JsonNode rumStatJson = entry.getValue();
                RUMAggregateStats rumStat = convertJsonNode(rumStatJson);
                if(rumStat == null)continue;
                logger.debug("[{}] Total Beacons={} Normal={} Slow={} and Error={}", reportingName,rumStat.getPageViews(), rumStat.getPageViews()-rumStat.getSlowPageViews()-rumStat.getErrorPageViews(),rumStat.getSlowPageViews(),rumStat.getErrorPageViews());

                // The mapping is set once per entry that converts, so the service is marked true
                // only if at least one stat is non-null. An empty stats map leaves the mapping
                // unchanged.
                serviceNameNewCollectorMapping.put(serviceNameAsGuid, true);
            }
            
            ArrayList ddList = (ArrayList) dataList.get(1);
            HashMap resourceDetailsMap = new HashMap();
            ArrayList detailsList = new ArrayList();
            ArrayList healthyDDList = new ArrayList();
            
            if(ddList != null && ddList.size() > 0){

                int healthyDDCounter = 0, slowDDCounter = 0, errorDDCounter = 0;
                // Diagnostic Information
                healthyDDList =(ArrayList) ddList.get(2);
                ArrayList slowDDList = (ArrayList) ddList.get(1);
                ArrayList errorDDList = (ArrayList) ddList.get(0);
                
                if(healthyDDList != null)
                    healthyDDCounter = healthyDDList.size();
                if(slowDDList != null)
                    slowDDCounter = slowDDList.size();
                if(errorDDList != null)
                    errorDDCounter = errorDDList.size();

                for(int i=0;i<ddList.size();i++){
                    ArrayList tempArr = (ArrayList) ddList.get(i);
                    for(int j=0;j<tempArr.size();j++){   
                        try{
                            JsonNode jsonNode = (JsonNode)tempArr.get(j);

                            RUMBeacon beacon = objectMapper.convertValue(jsonNode, RUMBeacon.class);

                            // Resource Details
                            String resourceDetails = beacon.getRt();
                            if(resourceDetails != null && resourceDetails.length() > 0){
                                // Only when a closing quote exists past position 0 is the first
                                // character dropped and the text cut before the last quote. A
                                // value such as "abc" therefore becomes abc, and a value with no
                                // later quote is kept whole.
                                int index = resourceDetails.lastIndexOf("\"");
                                if(index > 0)
                                    resourceDetails = resourceDetails.substring(1,resourceDetails.lastIndexOf("\""));
                                // Every backslash is removed, since the regex "\\\\" matches one
                                // literal backslash.
                                resourceDetails = resourceDetails.replaceAll("\\\\","");
                                // Keyed by beacon rgd, so a later beacon with the same rgd
                                // overwrites an earlier one's resource details.
                                resourceDetailsMap.put(beacon.getRgd(),resourceDetails);
                            }
                        }catch(Exception e){
                            logger.trace("[{}][{}] Updating ResourceDetails failed for serviceName {} :{}",reportingName,entity,serviceName, e);
                            logger.error("[{}][{}] Updating ResourceDetails failed for serviceName {} :{}",reportingName,entity,serviceName, e.getMessage());
                        }
                    }
                }
                // Slow and error entries are appended onto the healthy list object taken from
                // ddList, so that inner list itself grows, and the detail list stored below holds
                // all three groups in healthy, slow, error order. This throws if slowDDList or
                // errorDDList is null, even though the counts above allow null.
                healthyDDList.addAll(slowDDList);
                healthyDDList.addAll(errorDDList);
                logger.debug("[{}] Normal DDs={} Slow DDs={} Error DDs={}", reportingName, healthyDDCounter, slowDDCounter, errorDDCounter);
            }

            // When present, the first element replaces the outer list, so the stored value is the
            // inner list. An empty or null list is stored as it came.
            ArrayList jsErrorList = (ArrayList) dataList.get(2);
            if(jsErrorList != null && jsErrorList.size() > 0){
                jsErrorList = (ArrayList) jsErrorList.get(0);
                logger.trace("jsErrorList {}", jsErrorList);
            }

            // The stored detail list has a fixed order: all DD entries, then the resource details
            // map keyed by rgd, then the JS error list.
            detailsList.add(healthyDDList);
            detailsList.add(resourceDetailsMap);
            detailsList.add(jsErrorList);

            newCollectorDD.put(reportingName, detailsList);
            
            if (dataList != null) {
                // A fourth element, when present, is cast to String. The text "sendConfig",
                // compared ignoring case, resets firstTime to false.
                if (dataList.size() == 4) {
                    String isSendConfig = (String) dataList.get(3); // This Will Return Send Config
                    if (isSendConfig.equalsIgnoreCase("sendConfig")) {
                        firstTime = false;
                        logger.debug("Message recieved from eG RUM Collector to send config in the next measurement cycle for {}",reportingName);
                    }
                }
            }
            
            logger.debug("[{}][{}] DD for new Collector = {}", reportingName, entity, newCollectorDD);
        }
    }

    /**
      * This method is used to get top requests
      */
    public Hashtable getTopNGroupUrlRequest(Hashtable ht){
        // Each inner list is expected to hold a sort value at index 0 and its RUMSummaryData at
        // index 1.
        ArrayList dummyList = new ArrayList();
        ArrayList innerList = new ArrayList();;
        Hashtable dummy = new Hashtable();
        Hashtable finalHT = new Hashtable();
        try{
            if(ht.isEmpty()){
                return finalHT;    // empty table
            }
            Iterator itr = ht.keySet().iterator();
            String grpUrl;
            while(itr.hasNext()){
                grpUrl = (String) itr.next();
                innerList = (ArrayList) ht.get(grpUrl);
                RUMSummaryData obj = (RUMSummaryData) innerList.get(1);
                dummyList.add(innerList);
                dummy.put(grpUrl,obj);
            }
            // Rows are sorted by column 1 as Double in descending order through EgSorter.
            EgSorter egSort = new EgSorter(dummyList,2);
            dummyList = (ArrayList) egSort.sort(1,"Double","desc");
            for(int m=0;m<dummyList.size();m++){
                 ArrayList arrList =(ArrayList) dummyList.get(m);
                 RUMSummaryData obj = (RUMSummaryData) arrList.get(1);
                 // Each sorted row is matched back to its group URLs by equals on the summary
                 // object. The result is a Hashtable, so the sort order does not survive into it;
                 // it only decides which URLs get copied, and every matching URL is copied.
                 Iterator dummyItr = dummy.keySet().iterator();
                 while(dummyItr.hasNext()){
                     String url = (String) dummyItr.next();
                     RUMSummaryData dummyObj = (RUMSummaryData) dummy.get(url);
                     if(obj.equals(dummyObj)){
                        finalHT.put(url,obj);
                     }
                 }
            }
            return finalHT;
        }catch(Exception ex){
           logger.error("[" + reportingName + "][" + entity + "] Exception occured in getTopNGroupUrlRequest() in EgRUMBase : " + ex.getMessage());
           logger.trace("[" + reportingName + "][" + entity + "] Exception occured in getTopNGroupUrlRequest() in EgRUMBase : ",ex);
        }
        return finalHT;
    }

    /**
     * This is method is used to categorise TopN info on group url testcard
     */
    public Hashtable getGroupStatistics(){
        Hashtable finalTable = new Hashtable();
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        try{
            if(resultTable == null){
                return finalTable;
            }else{
                if(!(resultTable.get("group") instanceof Hashtable)){
                    // Returns null, not an empty table, when the "group" entry is missing or is
                    // not a Hashtable. Callers must handle both outcomes.
                    return null;
                }
            }
            Hashtable table = (Hashtable) resultTable.get("group");
            if(table != null){
                Hashtable errPercentageTable = new Hashtable();
                Hashtable reqCountTable = new Hashtable();
                Hashtable avgPageLoadTimeTable = new Hashtable();
                Iterator itr = table.keySet().iterator();

                while(itr.hasNext()){
                    ArrayList dummyList = null;
                    String groupUrl = (String) itr.next();
                    RUMSummaryData obj = (RUMSummaryData) table.get(groupUrl);
                    Double errorPercentage = obj.getErrorPercentage();
                    // Groups with a zero error percentage are left out of the error ranking. A
                    // null value would throw here on unboxing and end up in the catch below.
                    if(errorPercentage != 0.0){
                        dummyList = new ArrayList();
                        dummyList.add(errorPercentage);
                        dummyList.add(obj);
                        errPercentageTable.put(groupUrl,dummyList);
                    }
                    Double requestCount = obj.getRequestCount();
                    dummyList = new ArrayList();
                    dummyList.add(requestCount);
                    dummyList.add(obj);
                    reqCountTable.put(groupUrl,dummyList);
                    Double avgPageLoadTime = obj.getAveragePageLoadTime();
                    dummyList = new ArrayList();
                    dummyList.add(avgPageLoadTime);
                    dummyList.add(obj);
                    avgPageLoadTimeTable.put(groupUrl,dummyList);
                }
                Hashtable hitCountTbl = new Hashtable();
                Hashtable pageLoadTbl = new Hashtable();
                Hashtable errorPercentageTbl = new Hashtable();
                if(!reqCountTable.isEmpty()){
                    hitCountTbl = getTopNGroupUrlRequest(reqCountTable);  // top N hits count
                }
                if(!avgPageLoadTimeTable.isEmpty()){
                    pageLoadTbl = getTopNGroupUrlRequest(avgPageLoadTimeTable); // top N page load time
                }
                if(!errPercentageTable.isEmpty()){
                    errorPercentageTbl = getTopNGroupUrlRequest(errPercentageTable); // top N error percentage
                }
                finalTable = finalDDForGroupUrlTest(hitCountTbl,pageLoadTbl,errorPercentageTbl);
                return finalTable;
            }
        }catch(Exception ex){
           logger.error("[" + reportingName + "][" + entity + "] Exception while categorizing the Group url in EgRUMBase : " + ex.getMessage());
           logger.trace("[" + reportingName + "][" + entity + "] Exception while categorizing the Group url in EgRUMBase : ",ex);
        }
        return finalTable;
    }

    /**
     * used to get top N request column wise in DD
     */
     public Hashtable finalDDForGroupUrlTest(Hashtable hitTable,Hashtable pgLoadTable, Hashtable errTable){
        Hashtable ht = new Hashtable();
        Set set = new HashSet();
        try{
            // A null argument throws and the catch returns the partly filled table.
            // getGroupStatistics always passes non-null tables.
            ArrayList dummyList = Collections.list(hitTable.keys());
            set.addAll(dummyList);
            dummyList = Collections.list(pgLoadTable.keys());
            set.addAll(dummyList);
            dummyList = Collections.list(errTable.keys());
            set.addAll(dummyList);
            ArrayList list = new ArrayList(set);
            for(int i=0;i<list.size();i++){
                ArrayList al = null;
                String value= "";
                String url = (String) list.get(i);
                // The code string builds up in order across the checks: "1" for top hits, "2" for
                // page load and "3" for errors. A URL found in all three ends up as "123", and the
                // last matching table's summary object replaces the earlier entry.
                StringBuffer sbf = new StringBuffer();
                 if(hitTable.containsKey(url)){
                    RUMSummaryData obj1 = (RUMSummaryData) hitTable.get(url);
                    sbf.append("1");
                    value = sbf.toString();
                    al = new ArrayList();
                    al.add(obj1);
                    al.add(value);
                    ht.put(url,al);
                }
                if(pgLoadTable.containsKey(url)){
                    RUMSummaryData obj2 = (RUMSummaryData) pgLoadTable.get(url);
                    sbf.append("2");
                    value = sbf.toString();
                    al = new ArrayList();
                    al.add(obj2);
                    al.add(value);
                    ht.put(url,al);
                }
                if(errTable.containsKey(url)){
                    RUMSummaryData obj3 = (RUMSummaryData) errTable.get(url);
                    sbf.append("3");
                    value = sbf.toString();
                    al = new ArrayList();
                    al.add(obj3);
                    al.add(value);
                    ht.put(url,al);
                }
           }
            return ht;
        }catch(Exception ex){
            logger.error("[" + reportingName + "][" + entity + "] Exception occured in finalDDForGroupUrlTest() in EgRUMBase : " + ex.getMessage());
            logger.trace("[" + reportingName + "][" + entity + "] Exception occured in finalDDForGroupUrlTest() in EgRUMBase : ",ex);
        }
        return ht;
    }

    /**
     * This method is used to get information based on browsers
     * */
    public Hashtable getBrowserStatistics(){
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        Hashtable table = null;
        if((resultTable != null) && (resultTable.get("browser") instanceof Hashtable)){
            table = (Hashtable) resultTable.get("browser");
        }else{
            return null;
        }
        return table;
    }

    /**
     * This method is used to get information based on devices
     * */
    public Hashtable getDeviceStatistics(){
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        Hashtable table = null;
        if((resultTable != null) && (resultTable.get("device") instanceof Hashtable)){
            table = (Hashtable) resultTable.get("device");
        }else{
            return null;
        }
        return table;
    }

    /**
     * This method is used to get information based on pageType
     * */
    public Hashtable getPageStatistics(){
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        Hashtable table = null;
        if((resultTable != null) && (resultTable.get("pageType") instanceof Hashtable)){
            table = (Hashtable) resultTable.get("pageType");
        }else{
            return null;
        }
        return table;
    }

    /**
     * This method is used to get information based on location
     * */
    public Hashtable getLocationStatistics(){
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        Hashtable table = null;
        if((resultTable != null) && (resultTable.get("entireLocation") instanceof Hashtable)){
            table = (Hashtable) resultTable.get("entireLocation");
        }else{
            return null;
        }
        return table;
    }

    /**
     * This method is used to get information based on region
     * */
    public Hashtable getRegionStatistics(){
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        Hashtable table = null;
        if((resultTable != null) && (resultTable.get("region") instanceof Hashtable)){
            table = (Hashtable) resultTable.get("region");
        }else{
            return null;
        }
        return table;
    }

    /**
     * This method is used to get information based on country
     * */
    public Hashtable getCountryStatistics(){
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        Hashtable table = null;
        if((resultTable != null) && (resultTable.get("country") instanceof Hashtable)){
            table = (Hashtable) resultTable.get("country");
        }else{
            return null;
        }
        return table;
    }

    /**
     * This method is used to categorise keyTransaction
     * and return key transaction list
     * */
    public Hashtable getKeyTransactionStatistics(){
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        Hashtable table;
        if(resultTable != null){
            // When results exist, the stored "keyTransaction" entry is returned as is, which may
            // be null or a non-Hashtable, in which case the cast throws.
            table = (Hashtable) resultTable.get("keyTransaction");
            return table;
        }else{
            Hashtable ht = new Hashtable();
            // dscName is declared outside the loop, so a pattern that is null or has neither ':'
            // nor '=' reuses the previous name, or "" at first. That entry then overwrites the
            // earlier key with a fresh empty summary.
            String dscName = "";
            if(keyTransactionPatterns.containsKey(reportingName)){
                ArrayList patternList = (ArrayList) keyTransactionPatterns.get(reportingName);
                for(int pl=0;pl<patternList.size();pl++){
                    String urlPattern = (String) patternList.get(pl);
                    if(urlPattern != null){
                        // ':' is checked before '=', so for "a=b:c" the name becomes "a=b".
                        if(urlPattern.indexOf(":")>-1){
                            dscName = urlPattern.substring(0,urlPattern.indexOf(":"));
                        }else if(urlPattern.indexOf("=")>-1){
                            dscName = urlPattern.substring(0,urlPattern.indexOf("="));
                        }
                    }
                  ht.put(dscName,new RUMSummaryData());
                }
                return ht;
            }
            return ht;
        }
    }

     /**
      * This method is used to get Previous RunTime
      */
    private long getPrevRunTime(){
        // The last run time is stored in ruminfo.properties under this reportingName.
        String lastRunTimeObj = getPreviousCount(rumInfoProps, reportingName);
        long lastRunTime = 0;

        // A missing entry gives 0. Text that is not numeric makes parseLong throw
        // NumberFormatException, which is not caught here.
        if(lastRunTimeObj != null){
            lastRunTime = Long.parseLong(lastRunTimeObj);
        }
        return lastRunTime;
    }
     /**
      * This method is used to store Last Run Time in Properties File
      */
     private void setLastRunTime(long time){
        String timeAsString = String.valueOf(time);
        setCurrentCount(timeAsString, rumInfoProps, reportingName);
    }
}
