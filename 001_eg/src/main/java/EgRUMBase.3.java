import com.eg.EgInstallInfo;
import com.eg.RUMAggregateStats;
import com.eg.apm.EgLogbackManager;
import org.slf4j.Logger;
import com.egurkha.util.EgSorter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class EgRUMBase   extends GenericTest {
	public static final  Logger logger = EgLogbackManager.getInstance().getLogger("TEST_LOGGER");
	String  grpUrl;
     public String serviceName ;
     /**
      * The install directory is read once, when the class is initialised.
      */
     private static final String path = EgInstallInfo.getInstallDir() + "/agent/logs/RUM_PageVisit_Counter_";
     /**
      * These tables are static and keyed by service name, so all instances in the process share
      * them.
      */
     public static Hashtable totalRequestDDTable = new Hashtable();
     protected static final Hashtable<String, Boolean> serviceNameNewCollectorMapping = new Hashtable<String, Boolean>();
 	static  final ObjectMapper objectMapper = new ObjectMapper(); 
	
	/**
	 * Appends the value to the list stored under the key, creating the list on first use;
	 * duplicate values are kept.
	 */
	public void collectData(Hashtable testDDTable, String key, String value) {
		try {
			if (testDDTable.containsKey(key) == true) {
				// Existing values must be ArrayLists, or the cast fails and the value is dropped
				// after logging.
				List dummy = (ArrayList) testDDTable.get(key);
				dummy.add(value);
			} else {
				List dummy = new ArrayList();
				dummy.add(value);
				testDDTable.put(key, dummy);
			}

		} catch (Exception ex) {
			logger.error("[" + reportingName + "][" + entity + "] Exception in collectData " + ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity + "] Exception in collectData ...", ex);

		}

	}

	// Collects every guid listed under the keys of the Hashtable

	public Set collectKey(Hashtable ht) {
		ArrayList dummyList = new ArrayList();
		Set set = new HashSet();
		try {
			if (ht.isEmpty()) {
				return set;
			}

			for (Enumeration<String> enumerator = ht.keys(); enumerator.hasMoreElements();) {

				String key = (String) enumerator.nextElement();
				dummyList = (ArrayList) ht.get(key);
				for (int m = 0; m < dummyList.size(); m++) {
					String guid = (String) dummyList.get(m);
					set.add(guid);

				}
			}
		} catch (Exception ex) {
			logger.error("[" + reportingName + "][" + entity + "] Exception occured in collectKey()..." + ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity + "] Exception occured in collectKey()...", ex);
		}
		return set;

	}


	
	/**
	 * This method categorize the total requests guid based on All Grouped URLs and
	 * Page Type
	 * 
	 * @param allDDTable
	 * @param topNKeys
	 * @param all
	 * @param pageType
	 */
	public void updateDDTablesForTopNDD(Hashtable allDDTable, String topNKeys, ArrayList all, String pageType) {
		try {
			Hashtable pageTypeTable = new Hashtable();
			ArrayList requestList;
			if (allDDTable.containsKey(topNKeys)) {
				pageTypeTable = (Hashtable) allDDTable.get(topNKeys);
				if (pageTypeTable.containsKey(pageType)) {
					requestList = (ArrayList) pageTypeTable.get(pageType);
					requestList.add(all);
					// The list and table are updated in place, so these puts only rebind the same
					// objects.
					pageTypeTable.put(pageType, requestList);
					allDDTable.put(topNKeys, pageTypeTable);
				} else {
					requestList = new ArrayList();
					requestList.add(all);
					pageTypeTable.put(pageType, requestList);
					allDDTable.put(topNKeys, pageTypeTable);
				}

			} else {
				pageTypeTable = new Hashtable();
				requestList = new ArrayList();
				requestList.add(all);
				pageTypeTable.put(pageType, requestList);
				allDDTable.put(topNKeys, pageTypeTable);
			}
		} catch (Exception ex) {
			logger.error("[" + reportingName + "][" + entity
					+ "] Exception occured while collecting the all requests in allDDTable() in EgRUMBase : "
					+ ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity
					+ "] Exception occured while collecting the all requests in allDDTable() in EgRUMBase : ", ex);
		}

	}



	/* This method is used for checking condition when top_N_DD_Limit is set */

	private Set getTopRequestDD(Hashtable allDDTable, String columnType, int topN_DD_Limit) {
		// The result is the union of guids across all group URLs and page types, so a guid present
		// in several lists appears once.
		ArrayList dummyList = new ArrayList();
		Set topNDDSet = new HashSet();
		Hashtable pageTypeTable = new Hashtable();
		try {
			if (allDDTable.isEmpty()) {
				return topNDDSet;
			}
			for (Enumeration allGrpUrl = allDDTable.keys(); allGrpUrl.hasMoreElements();) {
				String grpUrl = (String) allGrpUrl.nextElement();
				pageTypeTable = (Hashtable) allDDTable.get(grpUrl);

				for (Enumeration pageTypeKey = pageTypeTable.keys(); pageTypeKey.hasMoreElements();) {
					String pageType = (String) pageTypeKey.nextElement();
					dummyList = (ArrayList) pageTypeTable.get(pageType);

					// Each entry in the list is itself a list whose element 1 is read as the guid
					// below.
					EgSorter egSort = new EgSorter(dummyList, 2);
					dummyList = (ArrayList) egSort.sort(1, columnType, "desc");
					for (int m = 0; m < dummyList.size(); m++) {

						// A limit of -1 keeps every entry; otherwise only the first topN_DD_Limit
						// entries of each group URL and page type pair are kept after the
						// descending sort.
						if (topN_DD_Limit == -1 || m < topN_DD_Limit) {
							ArrayList arrList = (ArrayList) dummyList.get(m);
							String healthyGuid = (String) arrList.get(1);
							topNDDSet.add(healthyGuid);
						}

					}
				}

			}
		} catch (Exception ex) {
			logger.error("[" + reportingName + "][" + entity + "] Exception occured in getTopRequestDD() in EgRUMBase : "
					+ ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity + "] Exception occured in getTopRequestDD() in EgRUMBase : ",
					ex);
		}

		return topNDDSet;
	}

	
	private String getGroupUrl(String mesurl, String url_level) {
		String groupUrl = null;
		try {
			String segIndex[] = url_level.split(",");

			// Sorting is lexicographic on the raw strings, so "10" comes before "2"; segments are
			// appended in that string order, not numeric order.
			Arrays.sort(segIndex);

			URL url = new URL(mesurl);

			String path = url.getPath();

			String segments[] = path.split("/");
			int numOfSeg = segments.length, numOfSegIndx = segIndex.length;
			StringBuilder strBuild = new StringBuilder("/");
			int lastSegIndx = 0;
			int nextIndex;

			for (int i = 0; i < numOfSegIndx; i++) {

				nextIndex = Integer.parseInt(segIndex[i].trim());

				// Index 0 is skipped because a path starting with "/" splits into an empty first
				// segment; indexes beyond the path are ignored rather than failing.
				if (nextIndex < numOfSeg && nextIndex > 0) {
					lastSegIndx = nextIndex;
					strBuild.append(segments[nextIndex]);
					strBuild.append('/');
				}
			}

			// Only the leading "/" is present, meaning no requested index matched, so the last
			// path segment is used instead. Example: "/a/b/page.html" with level "9" groups as
			// "/page.html".
			if (strBuild.length() == 1 && numOfSeg != 0) {
				lastSegIndx = numOfSeg - 1;
				strBuild.append(segments[numOfSeg - 1]);
				strBuild.append('/');
			}

			// A trailing segment holding a dot is taken as a file name, so the closing "/" is
			// dropped. Example: levels "1,3" on "/shop/x/item.jsp" give "/shop/item.jsp", while
			// levels "1,2" give "/shop/x/".
			if (lastSegIndx != 0 && segments[lastSegIndx].contains(".")) {
				groupUrl = strBuild.substring(0, (strBuild.length() - 1));
				return groupUrl;
			}

			groupUrl = strBuild.toString();
		} catch (Exception ex) {
			logger.error("[" + reportingName + "][" + entity
					+ "] Exception occured in parsing group URL in EgRUMBase : " + ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity
					+ "] Exception occured in parsing group URL in EgRUMBase : ", ex);

		}

		return groupUrl;
	}


/**
 * This method is used for changing double value to Double value
 * 
 * @param x
 * @return dObj
 */
	public Double changedoubleToDoubleVal(double x) {
		Double dObj = new Double(0);

		try {
			dObj = new Double(x);

		} catch (Exception ex) {
			logger.error("[" + reportingName + "][" + entity
					+ "] Exception occured while parsing the double value in EgRUMBase : " + ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity
					+ "] Exception occured while parsing the double value in EgRUMBase : ", ex);

		}
		return dObj;
	}

	/**
	 * This is used to change String Value to double Value
	 * 
	 * @param x
	 * @return dObj
	 */
	public Double changeStringToDoubleVal(String x) {
		double dbl = 0.0;
		Double dObj = new Double(0);
		try {
			dbl = Double.parseDouble(x);

			dObj = new Double(dbl);
		} catch (Exception ex) {
			logger.debug("[" + reportingName + "][" + entity
					+ "] Exception occured while parsing the String value in EgRUMBase : " + ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity
					+ "] Exception occured while parsing the String value in EgRUMBase : ", ex);

		}
		return dObj;
	}

	/**
	 * Returns defaultValue for null or non-numeric input, including values outside the int range.
	 */
	private int changeStringToIntegerVal(String x, int defaultValue) {
		int output = defaultValue;
		try {
			output = Integer.parseInt(x);
		} catch (Exception ex) {
			output = defaultValue;
			logger.debug("[" + reportingName + "][" + entity
					+ "] Exception occured while parsing the String value to Integer  : " + x);
		}
		return output;
	}

	/**
	 * Converts a date string from one format to another
	 * 
	 * @param dateStr
	 * @param oldDateFormat
	 * @param newDateFormat
	 * @return the reformatted date, or an empty string if parsing fails
	 */

	public String getEgSorterDate(String dateStr,String oldDateFormat,String newDateFormat) {
		String date = "";
		try {
			
			// New formatters are built on every call because SimpleDateFormat is not thread-safe
			// to share.
			SimpleDateFormat collectorSDF = new SimpleDateFormat(oldDateFormat);
			SimpleDateFormat egSorterSDF = new SimpleDateFormat(newDateFormat);
			Date dat = collectorSDF.parse(dateStr);
			date = egSorterSDF.format(dat);

		} catch (Exception ex) {
			logger.error("[" + reportingName + "][" + entity
					+ "] Exception occured while using egSorter in EgRUMBase : " + ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity
					+ "] Exception occured while using egSorter in EgRUMBase : ", ex);
		}
		return date;
	}

	public static int getLineNumber() {
		// Element 0 is getStackTrace itself and element 1 is this method, so element 2 is the
		// caller's line.
		return Thread.currentThread().getStackTrace()[2].getLineNumber();
	}

	public boolean isDDSent(String entity) {
		 // Unboxing throws NullPointerException when no status was stored for this service and
		 // entity pair.
		 boolean DDStatus = (boolean)EgRUMBase.SendDDStatusMap.get(serviceName +":"+ entity);
	        return DDStatus;
	}

	public boolean isTotalRequestDDNeed() {
	        // Unboxing throws NullPointerException when this service has no entry in
	        // totalRequestDDTable.
	        boolean status = (boolean) EgRUMBase.totalRequestDDTable.get(serviceName);
	        return status;
	}


	private static Hashtable SendDDStatusMap = new Hashtable();
	private static Hashtable resultData = new Hashtable();

    /**
     * Falls back to a single default RUMSummaryData under reportingName when the service has no
     * stored application table or that table is empty.
     */
    public Hashtable getApplicatonStatistics() {

        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        if (resultTable != null && resultTable.get("application") instanceof Hashtable) {
            Hashtable table = (Hashtable) resultTable.get("application");
            if (!table.isEmpty()) {
                return table;
            }
            Hashtable ht = new Hashtable();
            ht.put(reportingName, new RUMSummaryData());
            return ht;
        }
        Hashtable ht = new Hashtable();
        ht.put(reportingName, new RUMSummaryData());
        return ht;
    }


	/**
	 * Each pass overwrites the same serviceName entry in resultData, so only the row from the last
	 * key enumerated survives.
	 */
	private void formatNewCollectorData(Hashtable resultDataTable) {
		Enumeration resultDatakeys = resultDataTable.keys();
		while (resultDatakeys.hasMoreElements()) {
			String key = (String) resultDatakeys.nextElement();
			ArrayList all = (ArrayList) resultDataTable.get(key);
			Hashtable summarizedData = new Hashtable();
			// Positions 0 to 7 of each row must hold the application, browser, device, country,
			// location, region, group and page type tables, in that order.
			summarizedData.put("pageType", all.get(7));
			summarizedData.put("browser", all.get(1));
			summarizedData.put("device", all.get(2));
			summarizedData.put("country", all.get(3));
			summarizedData.put("entireLocation", all.get(4));
			summarizedData.put("region", all.get(5));
			summarizedData.put("group", all.get(6));
			summarizedData.put("application", all.get(0));
			resultData.put(this.serviceName, summarizedData);
		}
	}
   /**
    * A service with no recorded mapping counts as not using the new collector.
    */
   private boolean checkNewCollector(String serviceNameAsGuid) {
	   Boolean resultObj = serviceNameNewCollectorMapping.get(serviceNameAsGuid);
	    if(resultObj != null) {
	    	logger.debug("[{}][{}] checkNewCollector() serviceNameAsGuid {} serviceNameNewCollectorMapping : {}",reportingName,entity,serviceNameAsGuid,serviceNameNewCollectorMapping);
	    	return resultObj.booleanValue();
	    }
	    else {
	 	   return false;
	    }
     }


    public Map getApplicationStatisticsMap() {
        Map finalMap = new HashMap();
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        try {
            if (resultTable == null) {
                return finalMap;
            }
            // A missing "application" entry gives null here, and the isEmpty call then throws; the
            // catch returns that null rather than the empty map.
            finalMap = (Map) resultTable.get("application");

            if (finalMap.isEmpty()) {
                return finalMap;
            }
            return finalMap;
        } catch (Exception e) {
            logger.error("[{}][{}] Exception while categorizing the application in EgRUMBase :{}", reportingName,
                    entity, e.getMessage());

        }
        return finalMap;
    }

    public Map getGroupStatisticsMap() {
        Map finalMap = new HashMap();
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        try {
            if (resultTable == null) {
                return finalMap;
            }
            // As in the application lookup, a missing key makes this method return null through
            // the catch.
            finalMap = (Map) resultTable.get("group");
            if (finalMap.isEmpty()) {
                return finalMap;
            }
            return finalMap;
        } catch (Exception e) {
            logger.error("[{}][{}] Exception while categorizing the Group url in EgRUMBase :{}", reportingName, entity,
                    e.getMessage());

        }
        return finalMap;
    }

    public Map getBrowserStatisticsMap() {
        Map finalMap = new HashMap();
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        try {
            if (resultTable == null) {
                return finalMap;
            }
            finalMap = (Map) resultTable.get("browser");
            if (finalMap.isEmpty()) {
                return finalMap;
            }
            return finalMap;
        } catch (Exception e) {
            logger.error("[{}][{}] Exception while categorizing the Browser in EgRUMBase :{}", reportingName, entity,
                    e.getMessage());

        }
        return finalMap;
    }

    public Map getDeviceStatisticsMap() {
        Map finalMap = new HashMap();
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        try {
            if (resultTable == null) {
                return finalMap;
            }
            finalMap = (Map) resultTable.get("device");
            if (finalMap.isEmpty()) {
                return finalMap;
            }
            return finalMap;
        } catch (Exception e) {
            logger.error("[{}][{}] Exception while categorizing the Device in EgRUMBase :{}", reportingName, entity,
                    e.getMessage());

        }
        return finalMap;
    }

    public Map getPageTypeStatisticsMap() {
        Map finalMap = new HashMap();
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        try {
            if (resultTable == null) {
                return finalMap;
            }
            finalMap = (Map) resultTable.get("pageType");
            if (finalMap.isEmpty()) {
                return finalMap;
            }
            return finalMap;
        } catch (Exception e) {
            logger.error("[{}][{}] Exception while categorizing the Page in EgRUMBase :{}", reportingName, entity,
                    e.getMessage());

        }
        return finalMap;
    }

    public Map getLocationStatisticsMap() {
        Map finalMap = new HashMap();
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        try {
            if (resultTable == null) {
                return finalMap;
            }
            finalMap = (Map) resultTable.get("entireLocation");
            if (finalMap.isEmpty()) {
                return finalMap;
            }
            return finalMap;
        } catch (Exception e) {
            logger.error("[{}][{}] Exception while categorizing the Location in EgRUMBase :{}", reportingName, entity,
                    e.getMessage());

        }
        return finalMap;
    }

    public Map getCountryStatisticsMap() {
        Map finalMap = new HashMap();
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        try {
            if (resultTable == null) {
                return finalMap;
            }
            finalMap = (Map) resultTable.get("country");
            if (finalMap.isEmpty()) {
                return finalMap;
            }
            return finalMap;
        } catch (Exception e) {
            logger.error("[{}][{}] Exception while categorizing the Country in EgRUMBase :{}", reportingName, entity,
                    e.getMessage());

        }
        return finalMap;
    }

    public Map getRegionStatisticsMap() {
        Map finalMap = new HashMap();
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        try {
            if (resultTable == null) {
                return finalMap;
            }
            finalMap = (Map) resultTable.get("region");
            if (finalMap.isEmpty()) {
                return finalMap;
            }
            return finalMap;
        } catch (Exception e) {
            logger.error("[{}][{}] Exception while categorizing the Region in EgRUMBase :{}", reportingName, entity,
                    e.getMessage());

        }
        return finalMap;
    }
    
	private RUMAggregateStats convertJsonNode(JsonNode rumStatJson) {
		RUMAggregateStats rumStat = null;
		try {
			// Returns null when the JSON does not map onto RUMAggregateStats, so callers must
			// check for null.
			rumStat = objectMapper.convertValue(rumStatJson, RUMAggregateStats.class);
		} catch (Exception e) {
			logger.error("[{}][{}] JsonNode conversion failed for serviceName {} :{}", reportingName, entity, serviceName,
					e);
		}
		return rumStat;
	}

   
}
