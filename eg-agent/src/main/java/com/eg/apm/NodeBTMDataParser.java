/*
 * Turns JSON arrays of Node.js agent messages into monitoring data. computeNodeJsData routes each
 * element by its key: transaction ("btm") messages become MethodInfo objects carrying flat
 * Properties, while infra and dump messages are merged into per-component clusters held by
 * NodeDataRepository. A transaction is built in a fixed order: base properties, then
 * slow/stalled/error flags, then the call-trace string (which also collects span ids), then
 * outbound HTTP, SQL, NoSQL, cache and JMS calls matched to those ids, then transaction errors and
 * SQL limit summaries. One running id counter numbers every child call and exception across these
 * steps. A shared child map and the ALL_SQL totals are filled along the way.
 */
package com.eg.apm;

import com.eg.jtm.MethodInfo;
import com.eg.jtm.PropsManager;
import org.slf4j.Logger;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class NodeBTMDataParser {

	/**
	 * Enum singleton holding the one ObjectMapper that every parse here shares. Unknown JSON
	 * fields are ignored on reading, so payloads with extra keys still map onto NodeBTM, NodeInfra
	 * and NodeDumps. Null fields are left out when writing.
	 */
	public enum Mapper {
		INSTANCE;
		private final ObjectMapper mapper;

		Mapper() {
			mapper = new ObjectMapper();
			mapper.configure(
					DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		}

		public ObjectMapper getObjectMapper() {
			return mapper;
		}

	}

	protected static final Logger log = NodeBTMLogger.nodeLogger;
	/**
	 * Built per instance from the runtime class, so a subclass logs under its own name. Every log
	 * line in this class starts with it.
	 */
	public String logPrefix = new StringBuilder(" [").append(
			this.getClass().getName()).append("] ").toString();
	/**
	 * Separates the fields of one call-trace entry. The time offset follows
	 * callTraceTimeDelimiter, and each entry ends with callTraceLineDelimiter (see
	 * prepareCallTraceDetails).
	 */
	private static final String callTraceDelimiter = "#=#";
	private static final String callTraceLineDelimiter = "%*%";
	private static final String callTraceTimeDelimiter = "~$~";
	/**
	 * Written as the response-time field of every call-trace entry except the root.
	 */
	private static final String NOT_Available = "N/A";

	/**
	 * Keys are checked in the order infra, btm, nodeDump, so an element carrying more than one is
	 * handled only by the first match. Elements with none of these keys are skipped. Only btm
	 * elements add to the returned list; infra and dump data go to NodeDataRepository instead. An
	 * empty array returns an empty list. An element that is not a JSONObject throws
	 * ClassCastException out of this method, because the cast sits outside any try.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList computeNodeJsData(JSONArray nodeJsArray) {
		ArrayList finalMethodInfoList = new ArrayList();
		log.info("{} : recevied JSON Array object from queue  : {} Size is {} ",
				new Object[] { logPrefix, nodeJsArray, nodeJsArray.size() });

		for (int index = 0; index < nodeJsArray.size(); index++) {

			JSONObject infraOrBtmJsonObject = (JSONObject) nodeJsArray
					.get(index);
			/*
			 * Infra details processing
			 */
			if (infraOrBtmJsonObject.get("infra") != null) {
				processInfraData(infraOrBtmJsonObject,
						Mapper.INSTANCE.getObjectMapper());
			} else if (infraOrBtmJsonObject.get("btm") != null) {
				/*
				 * BTM details processing
				 */
				processNodeJsBtmData(infraOrBtmJsonObject, finalMethodInfoList,
						Mapper.INSTANCE.getObjectMapper());

			} else if (infraOrBtmJsonObject.get("nodeDump") != null) {
				/*
				 * Node Js dump details processing
				 */
				processDumpData(infraOrBtmJsonObject,
						Mapper.INSTANCE.getObjectMapper());
			}

		}
		return finalMethodInfoList;
	}

	/**
	 * Builds at most one MethodInfo of type http:inbound per btm element and appends it to
	 * finalMethodInfoList. A btm carrying is404Request is reduced to request counters. Any other
	 * btm is mapped to NodeBTM and enriched step by step. An exception before the final add leaves
	 * the list unchanged and is only logged.
	 */
	@SuppressWarnings("unchecked")
	private void processNodeJsBtmData(JSONObject infraOrBtmJsonObject,
			ArrayList finalMethodInfoList, ObjectMapper objectMapper) {
		try {

			log.info("{} : Process NodeJs BtmData : {} ", logPrefix,
					infraOrBtmJsonObject);
			NodeBTM btmObject = null;
			MethodInfo minfo = new MethodInfo();
			ArrayList<String> idMapper = new ArrayList<String>();
			HashMap<String, double[]> slowSQLTimeDetails = new HashMap<String, double[]>();

			/* setting method type */
			minfo.setType("http:inbound");
			// Running child id. prepareExternalCallDetails returns the last id it used, and the
			// transaction-error step continues numbering from there.
			long id = 0;

			/*
			 * Get btm json object
			 */
			JSONObject btmJSON = (JSONObject) infraOrBtmJsonObject.get("btm");
			String componentId = (String) infraOrBtmJsonObject
					.get("componentId");

			/*
			 * Check 404 request details
			 */
			boolean is404Request = btmJSON.containsKey("is404Request");
			if (is404Request) {
				/*
				 * Process 404 Request details
				 */
				process404RequestDetails(is404Request, btmJSON, componentId,
						minfo, finalMethodInfoList);

			} else {

				/*
				 * Convert the btm JSON object to NodeBTM object
				 */
				btmObject = objectMapper.readValue(btmJSON.toString(),
						NodeBTM.class);
				log.info("{} : componentId : {} : btmObject : {} ", new Object[] {
						logPrefix, componentId, btmObject.toString() });
				/*
				 * Prepare the properties and child calls of the BTM method
				 * info from the NodeBTM object
				 */

				Properties props = null;
				// The steps below depend on their order. prepareCallTraceDetails must fill
				// idMapper before prepareExternalCallDetails, which only looks at calls whose ids
				// appear there. The error step reuses the CHILD_MAP that the external-call step
				// stored in props. prepareMethodInfoObject overwrites flags that
				// prepareBtmPropsDetails set to false.
				if (btmObject != null) {
					// Supplies the SQL execution cut-off used when classifying SQL calls.
					PropsManager propsManager = APMComponentIDRepository
							.getRepository().getAPMComponent(componentId)
							.getPropsManager();

					/*
					 * Get BTM Props Details which will be required for other BTM
					 * details for Node JS
					 */
					props = prepareBtmPropsDetails(btmObject, componentId,
							propsManager);

					/*
					 * Prepare MethodInfo Object for Node JS
					 */
					prepareMethodInfoObject(props, btmObject, minfo, propsManager);

					/*
					 * Prepare Call trace details
					 */
					prepareCallTraceDetails(btmObject, props, idMapper);

					/*
					 * Get All External Call Details like Http,SQL,NoSQL etc
					 * from BTM
					 */

					id = prepareExternalCallDetails(btmObject, props,
							propsManager, minfo, idMapper, slowSQLTimeDetails);

					/*
					 * Prepare Transaction Error details
					 */
					boolean isErrorTransaction = btmObject.isTransactionError();
					if (btmObject != null && isErrorTransaction
							&& btmObject.getErrors() != null) {
						// Worked example: external calls ended at id 7 and the btm holds 2 errors.
						// id becomes 9, and prepareBusinessErorrDetails starts numbering from 9.
						id += btmObject.getErrors().length;
						prepareBusinessErorrDetails(btmObject, props, minfo, id);
					}

					/*
					 * Prepare Slow SQL details here
					 */
					prepareExceedCallDetails(btmObject, props,
							slowSQLTimeDetails);
					// ALL_SQL exists only if some SQL call reached the cut-off or failed, or if a
					// non-MongoDB limit summary was seen. Its {count, total time} pair is copied
					// to SlowSQLTime.
					if (slowSQLTimeDetails != null
							&& slowSQLTimeDetails.size() > 0) {
						props.put("SlowSQLTime",
								slowSQLTimeDetails.get("ALL_SQL"));
					}

					/*
					 * Setting Props
					 */
					minfo.setProperties(props);

					/*
					 * Adding MethodInfo into ArrayList
					 */
					finalMethodInfoList.add(minfo);

					log.trace("{} final methodInfo Objects :  {}", logPrefix,
							finalMethodInfoList);
				} else {
					log.info("{} Data is not from btm or infra , something else",
							logPrefix);
				}
			}

		} catch (Exception e) {
			log.error(
					"{} exception occurred while process NodeJs Btm Data {}",
					logPrefix, e);
		}
	}

	/**
	 * Stores rfqcn and bfqcn under the ROOT and BOTTOM keys, plus a detail list, on the
	 * transaction props. The list holds exactly one array: either all twelve
	 * rfqcn/bfqcn/rcause/bcause values with their messages, or only the four rfqcn/bfqcn entries.
	 * Each call overwrites all three keys, so when several errors pass through here the last one
	 * processed wins.
	 */
	private void prepareExceptionTestDetails(NodeCodeError nodeCodeError, Properties props) {
		try {
			if (nodeCodeError != null) {
				String[] exceptionDetailsArray = null;
				ArrayList finalExceptionList = new ArrayList();
				String rfqcn = nodeCodeError.getRfqcn();	
				String rfqcn_msg = nodeCodeError.getRfqcn_msg();
				String bfqcn = nodeCodeError.getBfqcn();
				String bfqcn_msg = nodeCodeError.getBfqcn_msg();
				// Example: getSize() of 5 gives the 12-slot layout; a size of 4 or less gives only
				// the first four slots.
				if(nodeCodeError.getSize()>4){
					exceptionDetailsArray = new String[12];
					exceptionDetailsArray[0] = rfqcn;
					exceptionDetailsArray[1] = rfqcn_msg;
					exceptionDetailsArray[2] = bfqcn;
					exceptionDetailsArray[3] = bfqcn_msg;
					exceptionDetailsArray[4] =nodeCodeError.getRcause_1();
					exceptionDetailsArray[5] = nodeCodeError.getRcause_1_msg();
					exceptionDetailsArray[6] = nodeCodeError.getRcause_2();
					exceptionDetailsArray[7] = nodeCodeError.getRcause_2_msg();
					exceptionDetailsArray[8] = nodeCodeError.getBcause_1();
					exceptionDetailsArray[9] = nodeCodeError.getBcause_1_msg();
					exceptionDetailsArray[10] = nodeCodeError.getBcause_2();
					exceptionDetailsArray[11] = nodeCodeError.getBcause_2_msg();
				}else{
					exceptionDetailsArray = new String[4];
					exceptionDetailsArray[0] = rfqcn;
					exceptionDetailsArray[1] = rfqcn_msg;
					exceptionDetailsArray[2] = bfqcn;
					exceptionDetailsArray[3] = bfqcn_msg;
				}   
				finalExceptionList.add(exceptionDetailsArray);

				props.put("NODEJS_EXCEPTION_FQCN_ROOT", rfqcn);
				props.put("NODEJS_EXCEPTION_FQCN_BOTTOM", bfqcn);
				props.put("NODEJS_EXCEPTION_DETAILS", finalExceptionList);
			}
		} catch (Exception e) {
			log.error("{} error while preparing exception test details {} ", logPrefix, e);
		}
	}

	/**
	 * Records only the 404 counters; no call trace or child calls are built for this case.
	 * requestDetails is read as the map json-simple produced. Both counts must be present as Long
	 * values, otherwise the cast or unboxing throws and nothing is added. The stored array is
	 * {requestCount, requestRedirectCount}.
	 */
	private void process404RequestDetails(boolean is404Request,
			JSONObject btmJSON, String componentId, MethodInfo minfo,
			ArrayList finalMethodInfoList) {
		try {
			Properties props = new Properties();
			HashMap request404 = (HashMap) btmJSON.get("requestDetails");
			double[] req404count = new double[2];
			long reqCount = (Long) request404.get("requestCount");
			long reqReCount = (Long) request404.get("requestRedirectCount");
			req404count[0] = (double) reqCount;
			req404count[1] = (double) reqReCount;
			props.put("Request404Details", req404count);
			props.put("is404Request", true);
			props.put("JvmGUID", componentId);
			props.put("isHttpStatusCodeTestEnabled", true);
			minfo.setProperties(props);
			finalMethodInfoList.add(minfo);

		} catch (Exception e) {
			log.error(
					"{} exception occurred while preparing 404 request details NodeJs BTM  {}",
					logPrefix, e);
		}
	}

	private void prepareExceedCallDetails(NodeBTM btmObject, Properties props,
			HashMap<String, double[]> slowSQLTimeDetails) {
		try {
			ExceedSqlDetails[] otherSqlDetails = btmObject
					.getOtherSqlDetails();
			Map<String, double[]> fastSqlDetails = new HashMap<String, double[]>();
			Map<String, double[]> errorSqlDetails = new HashMap<String, double[]>();
			Map<String, double[]> slowSqlDetails = new HashMap<String, double[]>();
			for (int index = 0; index < otherSqlDetails.length; index++) {

				if (otherSqlDetails[index].getNodeOrder().equals("FASTSQL")) {
					log.debug(
							"{} preapring FASTQUERY for : {} = {} ",
							new Object[] { logPrefix,
									btmObject.getEg_guid(),
									otherSqlDetails[index].getServerType() });
					String hostAddress = parseAddress(otherSqlDetails[index]
							.getHost());
					String jdbcUrl = new StringBuilder(String.valueOf(otherSqlDetails[index]
							.getServerType())).append("://").append(hostAddress)
							.append(":").append(otherSqlDetails[index].getPort())
							.append("/").append(otherSqlDetails[index].getDbName())
							.toString();
					double[] countExeTime = new double[2];
					// getQuery() fills the count half of the pair, matching the {count, time}
					// layout that updateAllSQLDetails expects.
					countExeTime[0] = (double)otherSqlDetails[index].getQuery();
					countExeTime[1] = (double)otherSqlDetails[index].getResTime();
					// MongoDB endpoints are kept in the category map but left out of the ALL_SQL
					// totals.
					if (jdbcUrl.indexOf("mongodb") <= -1) {
						updateAllSQLDetails(countExeTime, slowSQLTimeDetails);
					}
					fastSqlDetails.put(jdbcUrl, countExeTime);

				}

				if (otherSqlDetails[index].getNodeOrder().equals(
						"ErrorExceedSql")) {
					log.debug(
							"{} preapring Error Exceed Sql for : {} = {} ",
							new Object[] { logPrefix,
									btmObject.getEg_guid(),
									otherSqlDetails[index].getServerType() });
					String hostAddress = parseAddress(otherSqlDetails[index]
							.getHost());
					String jdbcUrl = new StringBuilder(String.valueOf(otherSqlDetails[index]
							.getServerType())).append("://").append(hostAddress)
							.append(":").append(otherSqlDetails[index].getPort())
							.append("/").append(otherSqlDetails[index].getDbName())
							.toString();
					double[] countExeTime = new double[2];
					countExeTime[0] = (double)otherSqlDetails[index].getQuery();
					countExeTime[1] = (double)otherSqlDetails[index].getResTime();
					if (jdbcUrl.indexOf("mongodb") <= -1) {
						updateAllSQLDetails(countExeTime, slowSQLTimeDetails);
					}
					errorSqlDetails.put(jdbcUrl, countExeTime);
				}

				if (otherSqlDetails[index].getNodeOrder().equals(
						"SlowExceedSql")) {
					log.debug(
							"{} preapring Slow Exceed Sql for : {} = {} ",
							new Object[] { logPrefix,
									btmObject.getEg_guid(),
									otherSqlDetails[index].getServerType() });
					String hostAddress = parseAddress(otherSqlDetails[index]
							.getHost());
					String jdbcUrl = new StringBuilder(String.valueOf(otherSqlDetails[index]
							.getServerType())).append("://").append(hostAddress)
							.append(":").append(otherSqlDetails[index].getPort())
							.append("/").append(otherSqlDetails[index].getDbName())
							.toString();
					double[] countExeTime = new double[2];
					countExeTime[0] = (double)otherSqlDetails[index].getQuery();
					countExeTime[1] = (double)otherSqlDetails[index].getResTime();
					if (jdbcUrl.indexOf("mongodb") <= -1) {
						updateAllSQLDetails(countExeTime, slowSQLTimeDetails);
					}
					slowSqlDetails.put(jdbcUrl, countExeTime);
				}

			}
			if (fastSqlDetails.size() > 0) {

				props.put("Fast_Method_Map", fastSqlDetails);
			}
			if (slowSqlDetails.size() > 0) {
				props.put("Slow_Exceed_Sql_Limit_Map", slowSqlDetails);
			}
			if (errorSqlDetails.size() > 0) {
				props.put("Error_Exceed_Sql_Limit_Map", errorSqlDetails);
			}

		} catch (Exception e) {

			log.error(
					"{} exception occurred while processing exceed SQL call details {}",
					logPrefix, e);
		}
	}

	/**
	 * Adds a {count, time} pair into the ALL_SQL entry. When the entry is missing, get returns
	 * null and the array access throws NullPointerException; that catch is the path that creates
	 * the entry from a fresh copy of the pair. Example: adding {1, 200} to an empty map stores {1,
	 * 200}, and adding {1, 50} next gives {2, 250}.
	 */
	private void updateAllSQLDetails(double[] countExeTimes,
			HashMap<String, double[]> allSqlDetailsMap) {
		try {
			double[] countExeTime = allSqlDetailsMap.get("ALL_SQL");
			countExeTime[0] = countExeTime[0] + countExeTimes[0]; // count
			countExeTime[1] = countExeTime[1] + countExeTimes[1]; // time
		} catch (NullPointerException e) {
			allSqlDetailsMap.put("ALL_SQL", new double[] { countExeTimes[0],
					countExeTimes[1] });
		}

	}

	/**
	 * A host containing localhost or starting with 127 collapses to localhost, so loopback
	 * variants produce the same URL key. Null and all other hosts pass through unchanged.
	 */
	private String parseAddress(String host) {
		String finalHostAddress = host;
		try {
			if (finalHostAddress != null
					&& (finalHostAddress.indexOf("localhost") > -1 || finalHostAddress
							.startsWith("127"))) {
				finalHostAddress = "localhost";
			}
		} catch (Exception e) {

			log.error(
					"{} exception occurred while parsing hostAddress for SQL call  {}",
					logPrefix, e);
		}
		return finalHostAddress;
	}

	/**
	 * Walks the span ids collected by prepareCallTraceDetails in order. For each id it adds the
	 * HTTP, SQL and NoSQL calls whose id matches, threading the id counter through each helper.
	 * Cache and JMS calls are not matched to spans and are added once, while the first span id is
	 * handled. All child MethodInfos go through one shared map, stored as CHILD_MAP when it is
	 * non-empty. Each call type has its own try, so one failing type does not stop the others.
	 */
	@SuppressWarnings("unchecked")
	private long prepareExternalCallDetails(NodeBTM btmObject, Properties props,
			PropsManager propsManager, MethodInfo minfo, ArrayList<String> idMapper, HashMap<String, double[]> slowSQLTimeDetails) {
		// Example: span ids [a, b], one failed HTTP call on a and one SQL call on b. The HTTP call
		// gets 1 and its exception 2, the SQL call gets 3, and 3 is returned.
		long id = 0;
		try {
			NodeExternalCallDetails externalCallDetails = null;
			NodeHttp[] httpArray = null;
			NodeSql[] sqlArray = null;
			NodeNoSql[] noSqlArray = null;
			NodeCache[] cacheArray = null;
			NodeJms[] nodeJms = null;
			HashMap<Long, MethodInfo> childMapReference = new HashMap<Long, MethodInfo>();
			externalCallDetails = btmObject.getExternalCallDetails();
			log.debug("{} preapring external calls details for {} : {} ",
					new Object[] { logPrefix, btmObject.getEg_guid(),
							externalCallDetails.toString() });
			if (externalCallDetails != null) {
				String sequenceId;
				for (int index = 0; index < idMapper.size(); index++) {
					sequenceId = idMapper.get(index);
					try {
						httpArray = externalCallDetails.getHttp();
						if (httpArray != null && httpArray.length > 0) {
							log.debug(
									"{} preapring http external outbound calls for {} : {} : {} ",
									new Object[] { logPrefix,
											btmObject.getEg_guid(), id, sequenceId });
							id = prepareHttpExternalCallDetails(httpArray,
									childMapReference, id, minfo, sequenceId, props);
						}
					} catch (Exception e) {
						log.error(
								"{} exception occurred while preapring outbound http calls : {} ",
								logPrefix, e);
					}

					try {
						sqlArray = externalCallDetails.getSql();
						if (sqlArray != null && sqlArray.length > 0) {
							log.debug("{} preapring sql external outbound calls for {} : {} : {} ",new Object[] { logPrefix,btmObject.getEg_guid(),id,sequenceId });
							id = prepareSqlExternalCallDetails(sqlArray,childMapReference, minfo, id, props, propsManager,sequenceId,slowSQLTimeDetails);
						}
					} catch (Exception e) {
						log.error("{} exception occurred while getting sql calls {} ",logPrefix, e);
					}

					try {
						noSqlArray = externalCallDetails.getNosql();
						if (noSqlArray != null && noSqlArray.length > 0) {
							log.debug(
									"{} preapring non sql external outbound calls for {} : {} : {} ",
									new Object[] { logPrefix,btmObject.getEg_guid(), id, sequenceId });
							id = prepareNonSqlExternalCallDetails(noSqlArray,childMapReference, minfo, props, id,sequenceId);
						}
					} catch (Exception e) {
						log.error("{} exception occurred while getting nosql calls {}",logPrefix, e);
					}
					try {
						cacheArray = externalCallDetails.getCache();
						// The index == 0 test keeps cache calls from being added again for every
						// later span id; the JMS block below uses the same test.
						if (index == 0 && cacheArray != null && cacheArray.length > 0) {
							log.debug("{} preapring cache external outbound calls for {} : {} : {} ",new Object[] { logPrefix,btmObject.getEg_guid(),id,cacheArray.toString() });
							id = prepareCacheExternalCallDetails(cacheArray,childMapReference, minfo, props, id);
						}
					} catch (Exception e) {
						log.error("{} exception occurred while getting sql calls {}",logPrefix, e);
					}

					try {
						nodeJms = externalCallDetails.getJms();
						if (index == 0 && nodeJms != null && nodeJms.length > 0) {
							log.debug("{} preapring jms external outbound calls for {} : {} : {} ",new Object[] { logPrefix,btmObject.getEg_guid(),id,nodeJms.toString() });
							id = prepareJmsExternalCallDetails(nodeJms,childMapReference, minfo, props, id);
						}
					} catch (Exception e) {
						log.error("{} exception occurred while getting jms calls {}",logPrefix, e);
					}

				}
				// The arrays are read only inside the loop, so with no span ids they all stay null
				// and firstNode is true. Otherwise firstNode is true only if the external-call
				// object returned no array at all; an empty array still counts as present.
				if (httpArray == null && sqlArray == null && noSqlArray == null
						&& cacheArray == null && nodeJms == null) {
					props.put("firstNode", true);
				} else {
					props.put("firstNode", false);
				}
				if (childMapReference.size() > 0) {
					props.put("CHILD_MAP", childMapReference);
				}

				return id;
			}

		} catch (Exception e) {
			log.error(
					"{} exception occurred while preparing ExternalCallDetails calls {}",
					logPrefix, e);
		}

		return id;
	}

	/**
	 * Adds every JMS call as a child with the next id, its pointcut as type, and its provider,
	 * queue, type and NODE_ORDER as properties. NODE_ORDER falls back to 1.1 when absent. A call
	 * with a non-empty error stack takes one more id for its EXCEPTION child.
	 */
	private long prepareJmsExternalCallDetails(NodeJms[] nodeJms, HashMap<Long, MethodInfo> childMapReference, MethodInfo minfo, Properties props, long jmsId) {
		long id = jmsId;
		try {
			if (nodeJms != null) {
				MethodInfo innerMethodinfo;
				NodeJms jmsNode;
				Properties propsInner;
				int jmsSize = nodeJms.length;
				if (jmsSize > 0) {
					for (int jmsCount = 0; jmsCount < jmsSize; jmsCount++) {
						innerMethodinfo = new MethodInfo();
						jmsNode = nodeJms[jmsCount];
						id += 1;
						innerMethodinfo.setId(id);
						int jmsResTime = jmsNode.getResTime();
						innerMethodinfo.setExecutionTime(Long.parseLong(new StringBuilder(""   + jmsResTime).toString()));
						innerMethodinfo.setType(jmsNode.getPointcut());
						NodeBTMErrors errStack = jmsNode.getError();
						String errorStackTrace = "";
						// Newlines in the stack are replaced by the ?^? marker so the stored trace
						// has no line breaks. An error whose stack is empty adds no exception
						// child. The same handling is repeated in each outbound-call helper.
						if (errStack != null && errStack.getStack().length() > 0) {
							errorStackTrace = errStack.getStack();
							errorStackTrace = errorStackTrace.replace("\n", "?^?");
						}
						propsInner = new Properties();
						propsInner.put("JMS-PROVIDER", jmsNode.getProvider());
						propsInner.put("JMS-QUEUE", jmsNode.getQueue());
						propsInner.put("TYPE", jmsNode.getType());
						if (jmsNode.getNodeOrder() == null) {
							propsInner.put("NODE_ORDER", "1.1");
						} else {
							propsInner.put("NODE_ORDER", jmsNode.getNodeOrder());
						}
						innerMethodinfo.setProperties(propsInner);
						minfo.addToChildInfo(childMapReference, innerMethodinfo);
						if (errorStackTrace != null && errorStackTrace.length() > 0) {
							id += 1;
							prepareExternalErrorDetails(id, errStack.getErrorTime(), errorStackTrace, minfo, childMapReference, errStack.getCodeError(), props);
						}
					}
					return id;
				}
			}
		} catch (Exception e) {
			log.error("{} exception occurred while preparing ExternalCallDetails calls for jms {}", logPrefix, e);
		}

		return id;
	}

	/**
	 * Uses the same numbering scheme as the JMS helper, but every cache call is typed REDIS and
	 * described by host, port and command.
	 */
	private long prepareCacheExternalCallDetails(NodeCache[] cacheArray, HashMap<Long, MethodInfo> childMapReference, MethodInfo minfo, Properties props, long cacheId) {
		long id = cacheId;
		try {
			if (cacheArray != null) {
				MethodInfo innerMethodinfo;
				NodeCache cacheNode;
				Properties propsInner;
				int cacheSize = cacheArray.length;
				if (cacheSize > 0) {
					for (int cacheCount = 0; cacheCount < cacheSize; cacheCount++) {
						innerMethodinfo = new MethodInfo();
						cacheNode = cacheArray[cacheCount];
						id += 1;
						innerMethodinfo.setId(id);
						int cacheResTime = cacheNode.getResTime();
						innerMethodinfo.setExecutionTime(Long.parseLong(new StringBuilder("" + cacheResTime).toString()));
						innerMethodinfo.setType("REDIS");
						NodeBTMErrors errStack = cacheNode.getError();
						String errorStackTrace = "";
						if (errStack != null && errStack.getStack().length() > 0) {
							errorStackTrace = errStack.getStack();
							errorStackTrace = errorStackTrace.replace("\n", "?^?");
						}
						propsInner = new Properties();
						propsInner.put("redisIP", cacheNode.getHost());
						propsInner.put("redisPort", cacheNode.getPort());
						propsInner.put("redisDetails", cacheNode.getCommand());
						innerMethodinfo.setProperties(propsInner);
						minfo.addToChildInfo(childMapReference, innerMethodinfo);
						if (errorStackTrace != null && errorStackTrace.length() > 0) {
							id += 1;
							prepareExternalErrorDetails(id, errStack.getErrorTime(), errorStackTrace, minfo, childMapReference, errStack.getCodeError(), props);
						}
					}
					return id;
				}
			}
		} catch (Exception e) {
			log.error("{} exception occurred while preparing Cache ExternalCallDetails calls {}", logPrefix, e);
		}

		return id;
	}

	/**
	 * Adds only the NoSQL calls whose id equals the current span id, typed MONGODB. The server
	 * details string uses the host as normalized by parseAddress. A match also sets isSQLPresent
	 * on the transaction. Each child carries its one-line error trace, which is empty when there
	 * is none.
	 */
	private long prepareNonSqlExternalCallDetails(NodeNoSql[] noSqlArray, HashMap<Long, MethodInfo> childMapReference, MethodInfo minfo, Properties props, long sqlID, String sequenceCallGraphId) {
		long id = sqlID;
		try {
			if (noSqlArray != null) {
				MethodInfo innerMethodinfo;
				NodeNoSql nosqlNode;
				Properties propsInner;
				int nosqlSize = noSqlArray.length;
				if (nosqlSize > 0) {
					for (int nosqlCount = 0; nosqlCount < nosqlSize; nosqlCount++) {
						innerMethodinfo = new MethodInfo();
						nosqlNode = noSqlArray[nosqlCount];
						// A call with a null id never matches any span.
						if (nosqlNode.getId() != null && nosqlNode.getId().equals(sequenceCallGraphId)) {
							id += 1;
							innerMethodinfo.setId(id);
							int sqlResTime = nosqlNode.getResTime();
							innerMethodinfo.setExecutionTime(Long.parseLong(new StringBuilder("" + sqlResTime).toString()));
							props.put("isSQLPresent", true);
							innerMethodinfo.setExecutionTime(Long.parseLong(new StringBuilder("" + sqlResTime).toString()));
							innerMethodinfo.setType("MONGODB");
							NodeBTMErrors errStack = nosqlNode.getError();
							String errorStackTrace = "";
							if (errStack != null && errStack.getStack().length() > 0) {
								errorStackTrace = errStack.getStack();
								errorStackTrace = errorStackTrace.replace("\n", "?^?");
							}
							propsInner = new Properties();
							String hostAddress = parseAddress(nosqlNode.getHost());
							propsInner.put("mongoServerDetails", new StringBuilder("mongodb://").append(hostAddress).append(":").append(nosqlNode.getPort()).append("/").append(nosqlNode.getDbName()).toString());
							propsInner.put("mongoTableName", nosqlNode.getEntityName());
							propsInner.put("queryType", nosqlNode.getQueryType());
							propsInner.put("mongoQuery", nosqlNode.getQuery());
							propsInner.put("error", errorStackTrace);
							innerMethodinfo.setProperties(propsInner);
							minfo.addToChildInfo(childMapReference, innerMethodinfo);
							if (errorStackTrace != null && errorStackTrace.length() > 0) {
								id += 1;
								prepareExternalErrorDetails(id, errStack.getErrorTime(), errorStackTrace, minfo, childMapReference, errStack.getCodeError(), props);
							}
						}
					}
					return id;
				}
			}
		} catch (Exception e) {
			log.error("{} exception occurred while preparing Non SQL ExternalCallDetails calls {}", logPrefix, e);
		}

		return id;
	}

	private long prepareSqlExternalCallDetails(NodeSql[] sqlArray,HashMap<Long, MethodInfo> childMapReference, MethodInfo minfo, long httpID,Properties props, PropsManager propsManager, String sequenceId,HashMap<String, double[]> slowSQLTimeDetails){
		long id = httpID;
		try{
			MethodInfo sqlMethodinfo;
			Properties propsInner;
			props.put("isSQLPresent", true);
			for (int index = 0; index < sqlArray.length; index++){
				if (sqlArray[index].getId() != null && sqlArray[index].getId().equals(sequenceId)) {
					sqlMethodinfo = new MethodInfo();
					id += 1;
					long sqlResTime = sqlArray[index].getResTime();
					// A failure here is logged per call, and the id already incremented for that
					// call is kept.
					try {
						if(sqlResTime >= propsManager.getSQLExecCutOff()){
							updateAllSQLDetails(new double[] {1.0,(double)sqlResTime}, slowSQLTimeDetails);
						}

						sqlMethodinfo.setId(id);
						sqlMethodinfo.setExecutionTime(Long.valueOf(sqlResTime));
						sqlMethodinfo.setType("SQL");
						propsInner = new Properties();
						propsInner.put("sqlStmt",sqlArray[index].getQuery());
						propsInner.put("jdbcUrl",new StringBuilder(String.valueOf(sqlArray[index].getServerType())).append("://").append(sqlArray[index].getHost()).append(":").append(sqlArray[index].getPort()).append("/").append(sqlArray[index].getDbName()).toString());
						NodeBTMErrors errStack = sqlArray[index].getError();
						String errorStackTrace = "";
						if (errStack != null && errStack.getStack().length() > 0) {
							errorStackTrace = errStack.getStack();
							errorStackTrace = errorStackTrace.replace("\n", "?^?");
						}
						propsInner.put("sqlError", errorStackTrace);
						propsInner.put("stackTrace", errorStackTrace);
						sqlMethodinfo.setProperties(propsInner);
						minfo.addToChildInfo(childMapReference, sqlMethodinfo);
						if (errorStackTrace != null && errorStackTrace.length() > 0) {
							id += 1;
							prepareExternalErrorDetails(id, errStack.getErrorTime(), errorStackTrace, minfo, childMapReference, errStack.getCodeError(), props);
							updateAllSQLDetails(new double[] {1.0,(double)sqlResTime}, slowSQLTimeDetails);
						}
					} catch (Exception e) {
						log.error("{} error while getting SQL execution cutoff {} ", logPrefix, e);
					}
				}

			}
			return id;
		}catch(Exception e){
			log.error("{} exception occurred while preparing SQL ExternalCallDetails calls {}", logPrefix, e);
		}
		return id;
	}

	/**
	 * Adds HTTP calls matching the span id, with URL, method, node order and status code as
	 * properties. A status of 0 is stored as -, and RM is always -. The exception child, if any,
	 * follows the HTTP child with the next id. If the loop throws, the ids already used are still
	 * returned.
	 */
	private long prepareHttpExternalCallDetails(NodeHttp[] httpArray, HashMap<Long, MethodInfo> childMapReference,long initialId, MethodInfo minfo, String sequenceId, Properties props) {
		long id = initialId;
		try {
			for (int index = 0; index < httpArray.length; index++) {
				if (httpArray[index].getId() != null && httpArray[index].getId().equals(sequenceId)) {
					MethodInfo httpMethodinfo = new MethodInfo();
					NodeHttp httpNode = httpArray[index];
					id += 1;
					httpMethodinfo.setId(id);
					long resTime = httpNode.getResTime();
					httpMethodinfo.setExecutionTime(resTime);
					httpMethodinfo.setType("HTTP");
					int httpStatusCode = httpNode.getStatusCode();
					Properties propsInner = new Properties();
					propsInner.put("EXTURL", httpNode.getUri());
					propsInner.put("METHOD", httpNode.getMethod());
					propsInner.put("NODE_ORDER", httpNode.getNodeOrder());
					if (httpStatusCode == 0) {
						propsInner.put("SC", "-");
					} else {
						propsInner.put("SC", String.valueOf(httpStatusCode));
					}
					propsInner.put("RM", "-");
					httpMethodinfo.setProperties(propsInner);
					minfo.addToChildInfo(childMapReference, httpMethodinfo);
					NodeBTMErrors errStack = httpNode.getError();
					String errorStackTrace = "";
					if (errStack != null && errStack.getStack().length() > 0) {
						errorStackTrace = errStack.getStack();
						errorStackTrace = errorStackTrace.replace("\n", "?^?");
					}
					if (errorStackTrace != null && errorStackTrace.length() > 0) {
						id += 1;
						prepareExternalErrorDetails(id, errStack.getErrorTime(), errorStackTrace, minfo, childMapReference, errStack.getCodeError(), props);
					}
				}
			}
			return id;
		} catch (Exception e) {
			log.error("{} exception occurred while preparing HTTP ExternalCallDetails calls {}", logPrefix, e);
		}
		return id;
	}

	/**
	 * Serialises the spans into one string, one entry per span: label, response time, self time or
	 * duration, name, type, then the start offset. Span ids are added to idMapper in first-seen
	 * order, with nulls and duplicates skipped. Example: spans starting at 1000, 1010 and 1030
	 * with durations 50, 20 and 10, and resTime 55, give entries beginning 0#=#55#=#20,
	 * 0.0#=#N/A#=#20 and 0.1#=#N/A#=#10. Their offsets are 0, 10 and 20.
	 */
	private void prepareCallTraceDetails(NodeBTM btmObject, Properties props,
			ArrayList<String> idMapper) {
		try {
			NodeTraceSpan[] callTraceArr = btmObject.getCallTrace();
			StringBuilder callTraceStrB = new StringBuilder();
			// The offset of every entry is measured from the first span's start time.
			long callTraceStartTime = callTraceArr[0].getStartTime();
			long rootSelfTime = calculateSelfTimeForRootMethod(callTraceArr);
			if (callTraceArr != null) {
				for (int j = 0; j < callTraceArr.length; ++j) {
					NodeTraceSpan span = callTraceArr[j];
					// The root is labelled 0, and the span at position j is labelled 0.(j-1), so
					// the second span becomes 0.0.
					if (j == 0) {
						callTraceStrB.append("0");
					} else {

						callTraceStrB.append(new StringBuilder("0.")
								.append((j - 1)).toString());

					}
					callTraceStrB.append(callTraceDelimiter);
					if (j == 0) {
						callTraceStrB.append(btmObject.getResTime());
					} else {

						callTraceStrB.append(NOT_Available);
					}
					callTraceStrB.append(callTraceDelimiter);
					long startTime = span.getStartTime();
					if (j == 0) {
						callTraceStrB.append(rootSelfTime);
					} else {
						callTraceStrB.append(span.getDuration());
					}
					callTraceStrB.append(callTraceDelimiter);
					callTraceStrB.append(span.getName());
					callTraceStrB.append(callTraceDelimiter);
					callTraceStrB.append(span.getType());
					if (span.getId() != null && !idMapper.contains(span.getId())) {
						idMapper.add(span.getId());
					}
					callTraceStrB.append(callTraceTimeDelimiter);
					callTraceStrB.append(startTime - callTraceStartTime);
					callTraceStrB.append(callTraceLineDelimiter);
				}
			}

			props.put("callTrace", callTraceStrB.toString());

		} catch (Exception e) {
			log.error(
					"{} exception occurred while preparing call trace Details calls {}",
					logPrefix, e);
		}

	}

	/**
	 * Root self time is the root duration minus the sum of all other span durations. If that comes
	 * out negative, the full root duration is used instead. Example: root 100 with spans of 30 and
	 * 40 gives 30; root 100 with spans of 80 and 40 gives -20, so 100 is returned.
	 */
	private long calculateSelfTimeForRootMethod(NodeTraceSpan[] callTraceArr) {
		long selfTime = 0;
		try {
			long totalTime = 0;
			long duration = 0;
			for (int j = 0; j < callTraceArr.length; ++j) {
				NodeTraceSpan span = callTraceArr[j];
				if (j == 0) {
					totalTime = span.getDuration();
				} else {
					duration += span.getDuration();
				}
			}
			selfTime = totalTime - duration;
			if (selfTime < 0) {
				selfTime = totalTime;
			}
			return selfTime;
		} catch (Exception e) {
			log.error(
					"{} exception occurred while calculating duration for root method {}",
					logPrefix, e);
		}
		return selfTime;
	}

	/**
	 * Uses the btm's own slow and stalled thresholds when they parse as numbers, and keeps the
	 * defaults of 4000 and 60000 otherwise. Example with defaults: a resTime of 5000 sets
	 * isSlowURL, and 60000 or more sets isStalled instead, since the two ranges do not overlap.
	 * isErrorURL is only ever set to true here, so a status-code error already flagged by
	 * prepareBtmPropsDetails stays flagged.
	 */
	private void prepareMethodInfoObject(Properties props, NodeBTM btmObject, MethodInfo minfo, PropsManager propsManager) {
		try {

			int resTime = btmObject.getResTime();
			double slowThesh = 4000d;
			double stalledThesh = 60000d;

			/* Parse the thresholds to double */
			try {
				String slowStr;
				if((slowStr = btmObject.getSlowUrlThreshold())!=null)
					slowThesh = Double.parseDouble(slowStr);
			} catch (Exception e) {
			}

			try {
				String stalledStr;
				if((stalledStr =btmObject.getStallUrlThreshold())!=null)
					stalledThesh = Double.parseDouble(stalledStr);
			} catch (Exception e) {
			}

			try {
				log.debug(
						"{} btm slowThesh - {}, resTime - {}",
						new Object[] { logPrefix, slowThesh, resTime });

				minfo.setExecutionTime(Long.parseLong(new StringBuilder(""
						+ resTime).toString()));

				if (resTime >= slowThesh && resTime < stalledThesh)
					props.put("isSlowURL", true);

				if (resTime >= stalledThesh)
					props.put("isStalled", true);

				if (btmObject.isTransactionError()) {
					props.put("isErrorURL", true);
				}

			} catch (Exception e) {
				log.error(
						"{} error while setting slow and stalled threshold {}",
						logPrefix, e);
			}
			minfo.setExecutionTime(Long.parseLong(new StringBuilder(""
					+ resTime).toString()));

		} catch (Exception e) {

			log.error(
					"{} exception occurred while preparing Method Info Object {}",
					logPrefix, e);
		}
	}

	/**
	 * Fills the base transaction properties and the false defaults that later steps may turn true.
	 * Properties rejects null values, so a null field on the btm object throws. The outer catch
	 * then returns props filled only up to that point.
	 */
	private Properties prepareBtmPropsDetails(NodeBTM btmObject,
			String componentId, PropsManager propsManager) {
		Properties props = new Properties();
		try {

			props.setProperty("JvmGUID", componentId);
			props.setProperty("PS", btmObject.getName());
			props.put("keyTransaction", false);
			props.put("isSQLPresent", false);
			props.put("isSlowURL", false);
			props.put("isErrorURL", false);
			props.put("isStalled", false);
			props.put("CONTEXT", btmObject.getUri());
			props.put("remoteHost", btmObject.getRemote_host());
			props.put("Thread_GUID", btmObject.getThreadGuid());
			props.put("SlowLimit", btmObject.getSlowUrlThreshold());
			props.put("StalledLimit", btmObject.getStallUrlThreshold());
			props.put("QUERYSTRING", btmObject.getQueryString());
			props.put("SESSIONID", btmObject.getSessid());
			props.put("THREAD", btmObject.getThreadId() == null ? "-" : btmObject.getThreadId());
			props.put("DEVICE", btmObject.getDevice());
			props.put("OS", btmObject.getOs());
			props.put("BROWSER", btmObject.getBrowser());
			props.put("REFERER", btmObject.getReferer());
			props.put("REDIRECTED_ERROR_PAGE", btmObject.isRedirectedErrorPage());
			props.put("is404Request", false);
			props.put("isHttpStatusCodeTestEnabled", true);
			props.put("STATUS_MESSAGE", btmObject.getStatusMessage());
			props.put("User-Agent".toLowerCase(), btmObject.getUserAgent());
			props.put("REMOTE_ADDRESS_HEADER_NAME", btmObject.getRemoteAddressHeaderName());
			// A value of - counts as not available. The getter must not return null here.
			boolean isxForwardedValueAvailable = !btmObject.getRemoteAddressHeaderValue().equals("-");
			int statusCode = btmObject.getStatusCode();
			// Example: status 500 stores 500 and sets isErrorURL; status 0 stores -; status 200
			// stores 200. Only the non-error branch writes an empty ExceptionTrace.
			if (isErrorStatusCode(statusCode)) {
				props.put("STATUS", statusCode);
				props.put("isErrorURL", true);

			} else {
				if (statusCode == 0) {
					props.put("STATUS", "-");
				} else {
					props.put("STATUS", statusCode);

				}
				props.put("ExceptionTrace", "");

			}
			String headers = btmObject.getHeaders();
			String cookies = btmObject.getCookies();
			// Headers arrive as a JSON object string and are copied key by key into the table.
			// Cookies are stored whole under the cookie key.
			try {
				Hashtable headersDetails = new Hashtable();
				if (headers != null && !headers.equals("-")) {
					parseCookiesHeadersDeails(headers, headersDetails, true);
				}

				if (cookies != null && !cookies.equals("-")) {
					headersDetails.put("cookie", cookies);
				}
				// The remote address header value is stored separately only when no headers were
				// sent. A null headers value throws at this line, which skips the HEADERS entry.
				if (headers.equals("-") && isxForwardedValueAvailable) {
					props.put("REMOTE_ADDRESS_HEADER_VALUE", btmObject.getRemoteAddressHeaderValue());
				}
				if (headersDetails != null) {
					props.put("HEADERS", headersDetails);
				}
			} catch (Exception e) {
				log.error(
						"{} error while parsing HTTP Headers from {} {}",
						new Object[] { logPrefix, headers, e });

			}
			props.put("METHODTYPE", btmObject.getMethod());
			// Example: eg_guid abc and nodeOrder 1.2 give GUID abc#~#1.2. The requestID is the URI
			// followed by @ and the request time.
			props.put("GUID", new StringBuilder(String.valueOf(btmObject.getEg_guid()))
			.append("#~#").append(btmObject.getNodeOrder()).toString());
			String reqTime = btmObject.getReqTime();

			props.put("requestID", new StringBuilder(String.valueOf(btmObject.getUri()))
			.append(" @ ").append(reqTime).toString());

			props.put("DataBaseHT", "true");
			props.put("TimeZone", btmObject.getTz());
			props.put("requestType", btmObject.getReqType());
			props.put("urlPatternsMatched", btmObject.getUri());
			props.put("UTC", btmObject.getUtc());

			props.put("CustomPC", new Hashtable());

		} catch (Exception e) {

			log.error(
					"{} exception occurred while preparing BTM Props Details {}",
					logPrefix, e);
		}
		return props;

	}

	/**
	 * Places one infra message into the component's cluster. Standalone mode uses the worker key
	 * Standalone; other modes use the reported worker id. A message whose GC array has 1000 or
	 * more entries only extends the GC history and does not touch the master, worker or error
	 * data. Otherwise error messages are appended to the error list, master messages replace the
	 * master, and worker messages are stored under their worker id. The cluster is then written
	 * back to the repository.
	 */
	private void processNodeJsErrorInfraDetails(NodeInfra infraObject,
			NodeInfraCluster currentInfraObject,
			NodeDataRepository nodeRepository, String componentId,
			boolean isErrorInfra) {
		try {
			NodeGC[] gcData;
			String workerID = null;

			/*
			 * Get worker Id , is master and worker count info from infra data
			 */
			if (infraObject.getMode().equals("STANDALONE")) {
				workerID = "Standalone";
			} else {
				workerID = infraObject.getWorkerId();
			}
			gcData = infraObject.getGc();
			boolean isMaster = infraObject.isMaster();
			int workerCount = infraObject.getWorkerCount();
			log.info(
					"{} WorkerID : {}  isMaster : {}  workerCount : {} infraObject : {} ",
					new Object[] { logPrefix, workerID, isMaster, workerCount,
					infraObject.toString() });

			if (gcData != null && gcData.length >= 1000) {
				/*
				 * process gc details
				 */
				processNodeGcDetails(currentInfraObject, gcData, isMaster,
						workerID);
			} else {

				currentInfraObject.setWorkerCount(workerCount);
				if (isErrorInfra) {
					currentInfraObject.getErrorList().add(infraObject);
					log.info("{} metrics are from nodejs error MASTER",
							logPrefix);
				} else {
					if (isMaster) {
						currentInfraObject.setMaster(infraObject);
						log.info("{} metrics are from nodejs MASTER", logPrefix);
					} else {

						log.info("{} metrics are from nodejs Worker",
								logPrefix);
						currentInfraObject.setWorker(workerID, infraObject);

					}
				}
				nodeRepository.setInfraById(componentId, currentInfraObject);
				log.trace(
						"{} added infra objects into existing repository {}",
						logPrefix, currentInfraObject);
			}

		} catch (Exception e) {

			log.error(
					"{} Error while trying to extract data for Node JS Error Infra Details ",
					logPrefix, e);

		}

	}

	/**
	 * The GC history is created under "master" or the worker id the first time it is used. Later
	 * batches are appended to that key. A key that does not exist yet is created with the
	 * batch.
	 */
	private void processNodeGcDetails(NodeInfraCluster currentInfraObject,
			NodeGC[] gcData, boolean isMaster, String workerID) {
		try {
			HashMap<String, ArrayList<NodeGC[]>> gcMapDetails = currentInfraObject
					.getNodeGcMap();
			if (gcMapDetails == null) { // If gc is processing for first time
				ArrayList<NodeGC[]> nodeGcArray = new ArrayList<NodeGC[]>();
				nodeGcArray.add(gcData);
				if (isMaster) {
					currentInfraObject.setNodeGcMap("master", nodeGcArray);
				} else {
					currentInfraObject.setNodeGcMap(workerID, nodeGcArray);
				}
			} else { // not for first time
				ArrayList<NodeGC[]> listGc;
				if (isMaster) {
					// Master GC data always goes under the master key, whatever the worker id is.
					listGc = gcMapDetails.get("master");
				} else {
					listGc = gcMapDetails.get(workerID);
				}
				if (listGc == null) {
					listGc = new ArrayList<NodeGC[]>();
					currentInfraObject.setNodeGcMap(isMaster ? "master" : workerID, listGc);
				}
				listGc.add(gcData);
			}

		} catch (Exception e) {
			log.error(
					"{} Error while trying to merging gc data for Node JS Infra Details ",
					logPrefix, e);
		}

	}

	/**
	 * Creates the EXCEPTION child for an outbound call. It uses the id the caller reserved, the
	 * error time as execution time and the one-line trace. It then records the error's rfqcn/bfqcn
	 * details on the transaction props.
	 */
	private void prepareExternalErrorDetails(long id, long errorTime, String errorStackTrace, MethodInfo minfo, HashMap<Long, MethodInfo> childMapReference, NodeCodeError nodeCodeError, Properties props) {
		try {
			MethodInfo errorMethodinfo = new MethodInfo();
			errorMethodinfo.setId(id);
			errorMethodinfo.setExecutionTime(errorTime);
			errorMethodinfo.setType("EXCEPTION");
			Properties errorPropsInner = new Properties();
			errorPropsInner.setProperty("EXCEPTION", errorStackTrace);
			errorMethodinfo.setProperties(errorPropsInner);
			minfo.addToChildInfo(childMapReference, errorMethodinfo);
			prepareExceptionTestDetails(nodeCodeError,props);
		} catch (Exception e) {
			log.error("{} error while preparing exception for external calls {} ", logPrefix, e);
		}
	}

	/**
	 * Adds one EXCEPTION child per transaction error into the CHILD_MAP that the external-call
	 * step left in props, or into a new map if none was stored. It also records each error's
	 * rfqcn/bfqcn details.
	 */
	private void prepareBusinessErorrDetails(NodeBTM btmObject, Properties props, MethodInfo minfo,long id ) {
		try{
			NodeBTMErrors[] nodeBtmErrors = null;
			HashMap<Long, MethodInfo> childMapReference = (HashMap<Long, MethodInfo>) props.get("CHILD_MAP");
			if(childMapReference == null){
				childMapReference = new HashMap<Long, MethodInfo>();
			}

			if(btmObject !=null){
				nodeBtmErrors = btmObject.getErrors();
				for(int index=0; index< nodeBtmErrors.length; index++){
					prepareExceptionTestDetails(nodeBtmErrors[index].getCodeError(), props);
					MethodInfo errorMethodinfo = new MethodInfo();
					// id grows by the loop index each time. Example: starting at 9 with three
					// errors gives ids 9, 10 and 12.
					id = id + index;
					errorMethodinfo.setId(id);
					errorMethodinfo.setExecutionTime(nodeBtmErrors[index].getErrorTime());
					errorMethodinfo.setType("EXCEPTION");
					Properties propsInner = new Properties();
					// Every error must carry a stack. Its newlines are replaced by the same ?^?
					// marker used for outbound calls.
					String errorStack = nodeBtmErrors[index].getStack().replace("\n", "?^?");
					propsInner.setProperty("EXCEPTION", errorStack);
					errorMethodinfo.setProperties(propsInner);
					minfo.addToChildInfo(childMapReference, errorMethodinfo);
				}
				if(childMapReference.size() > 0){
					props.put("CHILD_MAP", childMapReference);
				}
			}


		}catch(Exception e){
			log.error("{} exception occurred while process NodeJs BTM Data for Exception {}",logPrefix, e);
		}

	}

	/*
	 * Parse and Process Infra details of Node JS
	 */
	private void processInfraData(JSONObject innerJsonObject,
			ObjectMapper objectMapper) {
		// Maps the infra payload to NodeInfra and creates an empty NodeInfraCluster for a
		// componentId seen for the first time. It then fetches that cluster and hands it on. A
		// non-null error field marks the message as error infra, which is listed rather than
		// stored as master or worker.
		try {
			JSONObject infraJSON = (JSONObject) innerJsonObject.get("infra");
			NodeInfra infraObject = objectMapper.readValue(
					infraJSON.toJSONString(), NodeInfra.class);
			NodeDataRepository nodeRepository = NodeDataRepository
					.getRepository();

			String componentId = (String) innerJsonObject.get("componentId");
			log.info("{} ComponentId : {}  infraObject : {}  ", new Object[] {
					logPrefix, componentId, infraObject });
			/*
			 * Store infra details into INFRA Map
			 */

			try {
				if (!nodeRepository.isInfraIdExists(componentId)) {
					log.info(
							"{} adding new component JVMGUID into node infra repository : {}",
							logPrefix, componentId);
					nodeRepository.setInfraById(componentId,
							new NodeInfraCluster());
				} else {
					log.info(
							"{} component JVMGUID is already added into node infra repository : {}",
							logPrefix, componentId);

				}
				NodeInfraCluster currentInfraObject = nodeRepository
						.getInfraById(componentId);

				/* get error infra */
				if (infraObject.getError() != null) {
					/*
					 * this is error infra object process separately
					 */
					processNodeJsErrorInfraDetails(infraObject,
							currentInfraObject, nodeRepository, componentId,
							true);

				} else {
					processNodeJsErrorInfraDetails(infraObject,
							currentInfraObject, nodeRepository, componentId,
							false);
				}

			} catch (Exception e) {
				log.error("{} Error while storing infra into repo {}",
						logPrefix, e);
			}

		} catch (Exception e) {

			log.error(
					"{} exception occurred while process NodeJs NormalDetails Infra :  {}",
					logPrefix, e);
		}

	}

	/*
	 * Parse and Process Node Dump details of Node JS
	 */
	private void processDumpData(JSONObject innerJsonObject,
			ObjectMapper objectMapper) {
		// Maps the nodeDump payload to NodeDumps and creates an empty NodeDumpCluster for a new
		// componentId before fetching it. Failures are only logged.
		try {
			JSONObject infraJSON = (JSONObject) innerJsonObject.get("nodeDump");
			NodeDumps nodeDumps = objectMapper.readValue(
					infraJSON.toJSONString(), NodeDumps.class);

			NodeDataRepository nodeRepository = NodeDataRepository
					.getRepository();

			String componentId = (String) innerJsonObject.get("componentId");
			log.trace("{} ComponentId : {}  nodeDumps : {}  ", new Object[] {
					logPrefix, componentId, nodeDumps });
			/*
			 * Store dump details into Dump Map
			 */

			if (!nodeRepository.isDumpIdExists(componentId)) {
				log.info(
						"{} adding new component JVMGUID into node dump repository : {}",
						logPrefix, componentId);
				nodeRepository.setDumpById(componentId, new NodeDumpCluster());
			} else {
				log.info(
						"{} component JVMGUID is already added into node dump repository : {}",
						logPrefix, componentId);
			}
			NodeDumpCluster currentInfraObject = nodeRepository
					.getDumpById(componentId);
			processNodeJsDumpDetails(nodeDumps, currentInfraObject,
					nodeRepository, componentId);

		} catch (Exception e) {

			log.error(
					"{} exception occurred while process NodeJs dumps data :  {}",
					logPrefix, e);
		}

	}

	/**
	 * Standalone mode uses the worker key Standalone; other modes use the reported worker id. A
	 * master dump replaces the master entry, while worker dumps are stored under their worker id.
	 * The cluster is written back to the repository afterwards.
	 */
	private void processNodeJsDumpDetails(NodeDumps nodeDumps,
			NodeDumpCluster currentDumpObject,
			NodeDataRepository nodeRepository, String componentId) {
		try {
			String workerID = null;
			/*
			 * Get worker Id , is master and worker count info from dump data
			 */
			if (nodeDumps.getMode().equals("STANDALONE")) {
				workerID = "Standalone";
			} else {
				workerID = nodeDumps.getWorkerId();
			}
			boolean isMaster = nodeDumps.isMaster();
			int workerCount = nodeDumps.getWorkerCount();
			log.info(
					"{} WorkerID : {}  isMaster : {}  workerCount : {} dump Object : {} ",
					new Object[] { logPrefix, workerID, isMaster, workerCount,
					currentDumpObject });
			currentDumpObject.setWorkerCount(workerCount);
			if (isMaster) {
				currentDumpObject.setMaster(nodeDumps);
				log.info("{} metrics are from Nodejs master", logPrefix);
			} else {

				log.info("{} metrics are from Nodejs worker", logPrefix);
				currentDumpObject.setWorkers(workerID, nodeDumps);
			}

			nodeRepository.setDumpById(componentId, currentDumpObject);
			log.trace("{} added dump objects into existing repository {}",
					logPrefix, currentDumpObject);

		} catch (Exception e) {

			log.error(
					"{} Error while trying to extract data for Node JS dump Details ",
					logPrefix, e);
		}

	}

	/**
	 * Status 0 and 100 to 399 count as normal; everything else is an error. Example: 302 is
	 * normal, while 404, 99 and -1 are errors.
	 */
	private boolean isErrorStatusCode(int statusCode) {
		/*
		 * if error status == 0 make it normal status
		 */
		if (statusCode == 0) {
			return false;
		} else {
			if (statusCode >= 100 && statusCode <= 399) {
				return false;
			} else {
				return true;
			}
		}

	}

	/**
	 * Parses a JSON object string. With isHeaders true, each key/value pair is copied into
	 * headersDetails and an empty string is returned. With isHeaders false, the pairs are returned
	 * as k=v; text and the table is left untouched. A parse failure is logged and yields an empty
	 * result. A value that is not a string throws ClassCastException to the caller.
	 */
	public String parseCookiesHeadersDeails(String headers,
			Hashtable headersDetails, boolean isHeaders) {

		JSONParser jsonParser = new JSONParser();
		StringBuilder cookiesBuilder = new StringBuilder();

		JSONObject jsonHeader = null;
		try {
			jsonHeader = (JSONObject) jsonParser.parse(headers);
		} catch (ParseException e) {
			log.error("{} error while parsing headers {}", logPrefix, e);
		}
		if (jsonHeader != null && jsonHeader.size() > 0) {
			Set headerData = jsonHeader.keySet();
			Iterator itr = headerData.iterator();
			while (itr.hasNext()) {
				String headerKey = itr.next().toString();
				String headerValue = (String) jsonHeader.get(headerKey);
				if (isHeaders) {
					headersDetails.put(headerKey, headerValue);
				} else {
					cookiesBuilder.append(headerKey).append("=")
					.append(headerValue).append(";");
				}
			}

		}
		return cookiesBuilder.toString();

	}

	/**
	 * Builds a MethodInfo for each HTTP call, but each iteration replaces the previous one. The
	 * returned object therefore describes the last array element, with id equal to the array
	 * length. Unlike prepareHttpExternalCallDetails, a status of 0 is stored as 0. An empty array
	 * returns null.
	 */
	public MethodInfo getHttpCallDetails(NodeHttp[] httpArray) {
		int httpSize = 0;
		httpSize = httpArray.length;
		MethodInfo innerMethodinfo = null;
		if (httpSize > 0) {
			for (int httpCount = 0; httpCount < httpSize; httpCount++) {
				innerMethodinfo = new MethodInfo();
				NodeHttp httpNode = httpArray[httpCount];
				long id = httpCount + 1;
				innerMethodinfo.setId(id);
				innerMethodinfo.setExecutionTime(Long
						.parseLong(new StringBuilder(""
								+ httpNode.getResTime()).toString()));
				innerMethodinfo.setType("HTTP");
				Properties propsInner = new Properties();
				propsInner.put("EXTURL", httpNode.getUri());
				propsInner.put("METHOD", httpNode.getMethod());
				propsInner.put("NODE_ORDER",
						new StringBuilder(String.valueOf(httpNode.getNodeOrder())).toString());
				propsInner.put("SC",
						new StringBuilder(httpNode.getStatusCode() + "").toString());
				propsInner.put("RM", "-");
				innerMethodinfo.setProperties(propsInner);

			}
			return innerMethodinfo;
		}
		return innerMethodinfo;
	}

}
