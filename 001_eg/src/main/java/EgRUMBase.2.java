import com.eg.Base64Coder;
import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.apm.EgLogbackManager;
import org.slf4j.Logger;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Base for RUM tests. Static tables are shared by every instance in the agent and are keyed by
 * service name, service:entity or reportingName:portNo, so two tests for the same service read and
 * overwrite each other's entries.
 */
public abstract class EgRUMBase extends GenericTest {
	public static final Logger logger =EgLogbackManager.getInstance().getLogger("TEST_LOGGER");
	private static final String rumInfoProps=EgInstallInfo.getInstallDir() + "/agent/logs/ruminfo.properties";
	private static final String path = EgInstallInfo.getInstallDir() + "/agent/logs/"+ "RUM_PageVisit_Counter_";
	private static Hashtable commonTestTimeMap = new Hashtable();
	private static Hashtable resultData = new Hashtable();
	private static Hashtable geoMMDBTable = new Hashtable();
	public static Hashtable flagTable = new Hashtable();
	private boolean isDone = false;
	private static Hashtable SendDDStatusMap = new Hashtable();
	private static HashMap serviceDDStatusMap = new HashMap();
	private String collectorDateFormat = "yyyy-MM-dd kk:mm:ss";
	private String egSorterDateFormat = "MM/dd/yyyy kk:mm:ss";
	private String slowTransactionCutOff;
	private String tolerateCutOffINI;
	private String url_level;
	private String urlString;
	private String geoXmlUrlString;
	private String ignoreErrorMsg;
	private int slowTopNDD_Limit;
	private int errorTopNDD_Limit;
	public int healthyTopNDD_Limit;
	private String is_trail;
	public String allFilterUrlPatterns;
	String collectorName;
	private String rumPerDayProps;
	public String serviceName;
	public static Hashtable perDayLimitTable = new Hashtable();
	private boolean is_perday_limit_exceeded;
	public static Hashtable totalRequestDDTable = new Hashtable();
	private String rumUrlDelimiters;
	private int maxDecodeAttempts;
	private String requiredPageTypes;
	private boolean firstTime = false;
	private boolean dataFromNewCollector = false;
	private String isIncludePageTypeInTopNDD = "false";
	double requestPerMinute;
	EgDateInfo dateInfo;
	private static Hashtable countryCodeNameMapping;
	String urlParameters;
	String totalRequestDD;
	double slowCutOff = 0.0D;
	double tolerateCutOff = 0.0D;
	String[] errCounters = { "eventType", "timeStr", "rumParentGUID","rumBaseGUID", "errMessage", "errFileName", "errLineNumber",
			"errColumnNumber", "errStack", "errMetaData" };
	HashMap sessionMapping = new HashMap();

	public boolean computeValues() {
		logger.debug("[" + reportingName + "][" + entity
				+ "] Start executing EgRumBase compute values for Service Name : "
				+ reportingName + ", Port: " + portNo);
		flagTable.put(reportingName, "true");

		if (is_trail.equalsIgnoreCase("true")) {
			String dateAsString = getCurrentDateAsString("ddMMMyyyy");
			rumPerDayProps = path + dateAsString + ".properties";
			createFile(rumPerDayProps);
		}

		this.serviceName = reportingName;
		String targetUrl = "";
		IniFile inifile = new IniFile(EgInstallInfo.getInstallDir()
				+ "/agent/config/eg_tests.ini");
		String serviceNameAsGuid = inifile.getValue("RUM_ServiceName_Mapping",
				this.serviceName);
		if ((serviceNameAsGuid == null) || (serviceNameAsGuid.length() <= 0)) {
			serviceNameAsGuid = this.serviceName;
		}

		this.collectorName = inifile.getValue("Real_user_monitor_URL_Mapping",
				this.reportingName);
		targetUrl = inifile.getValue("PRIVATE_RUM_COLLECTORS",
				this.collectorName);
		logger.debug("[" + reportingName + "][" + entity
				+ "] Private Collector URL is : " + targetUrl);
		if ((targetUrl == null) || (targetUrl.length() <= 0)) {
			targetUrl = inifile.getValue("PUBLIC_RUM_COLLECTORS",
					this.collectorName);
			logger.debug("[" + reportingName + "][" + entity
					+ "] The Private Collector URL is not found using public collector URL !!!");
			logger.debug("[" + reportingName + "][" + entity
					+ "] Public Collector URL is : " + targetUrl);
		}

		if ((targetUrl != null) && (targetUrl.length() > 0)) {
			if (targetUrl.trim().startsWith("https")) {
				logger.debug("[" + reportingName + "][" + entity
						+ "] Setting SSL Properties");

				enableSsl();
			}

			Date local_date = new Date(this.dateInfo.egetUTCDate());
			TimeZone timezone = EgDateInfo.getRealTimeZone();
			String timeZoneID = timezone.getID();
			String timeZoneIDShort = timezone
					.getDisplayName(timezone.inDaylightTime(local_date), 0);
			logger.debug("[" + reportingName + "][" + entity
					+ "] timeZoneID=" + timeZoneID + " \t "
					+ "timeZoneIDShort=" + timeZoneIDShort);

			this.urlString = targetUrl;
			String uri = "rumcollector/servlet/com.eg.RumMeasureData";
			String geoXmlUri = "rumcollector/servlet/com.eg.GeoXmlDownload?serviceNameAsGuid="
					+ serviceNameAsGuid;
			this.geoXmlUrlString = (targetUrl + "/" + geoXmlUri);
			this.urlString = (this.urlString + "/" + uri);
			logger.debug(new StringBuilder().append("[").append(reportingName)
					.append("][").append(entity)
					.append("] Final Collector URL : ").append(this.urlString)
					.toString());
			if ((this.totalRequestDD != null)
					&& (this.totalRequestDD.equalsIgnoreCase("true")))
				totalRequestDDTable.put(this.serviceName, Boolean.valueOf(true));
			else {
				totalRequestDDTable.put(this.serviceName, Boolean.valueOf(false));
			}
			// Locking on the reportingName string serialises runs of the same service only when
			// they share the same String instance. The code inside reads and writes the prev-run
			// time and the shared DD status maps.
			synchronized (this.reportingName) {
				long prevTime = getPrevRunTime();

				long now = System.currentTimeMillis();
				long diff = now - prevTime;
				// diff is a long, so diff / 1000L truncates to whole seconds before the division
				// by 60.0 yields fractional minutes. For example, a diff of 299999 ms gives 299 s,
				// which is about 4.983 minutes.
				this.requestPerMinute = (diff / 1000L / 60.0D);
				logger.debug(new StringBuilder().append("[")
						.append(this.reportingName).append("][")
						.append(this.entity)
						.append("] Request per minute: ")
						.append(this.requestPerMinute).append(", Measure period: ")
						.append(this.measurePeriod).append(".").toString());

				logger.debug(new StringBuilder().append("[")
						.append(this.reportingName).append("][")
						.append(this.entity).append("] prevTime: ")
						.append(prevTime).append(", time now: ").append(now)
						.append(" measure period is ")
						.append(0.9D * this.measurePeriod).toString());

				// The cycle counts as due once 90% of measurePeriod has passed. For example, with
				// a measurePeriod of 300000, a run after 270000 ms or more collects new data. This
				// slack lets a slightly early run still do the work.
				if (diff >= 0.9D * this.measurePeriod) {
					this.isDone = true;
					setLastRunTime(now);
					serviceDDStatusMap.put(this.serviceName, "Not-Sent");
					logger.debug(new StringBuilder().append("[")
							.append(this.reportingName).append("][")
							.append(this.entity)
							.append("] Next measurement cycle is started !!! ")
							.toString());
				}
				else {
					this.isDone = false;
					this.firstTime = true;
					// When the cycle is not due, the test time of the last collecting run is
					// reused, so repeated results keep reporting the same timestamp.
					this.testDateAndTime = ((String) commonTestTimeMap.get(this.reportingName + ":" + this.portNo));
					logger.debug(new StringBuilder().append("[")
							.append(this.reportingName).append("][")
							.append(this.entity)
							.append("] Next measurement cycle is not started !!!")
							.toString());
				}

				EgTestInfo ti = new EgTestInfo("agent");
				if ((ti.isDDDisabled(this.entity))
						|| (ti.isDDDisabled(this.reportingName, this.portNo, null,
								this.entity))) {
					// A true value here goes with entities whose DD is disabled, and also with
					// entities that arrive after another entity has already claimed the send for
					// this cycle.
					SendDDStatusMap.put(this.serviceName + ":" + this.entity,
							Boolean.valueOf(true));
					logger.trace("[" + reportingName + "][" + entity
							+ "] DD is disabled");
				} else {
					// Only the first entity to arrive after a new cycle resets the service to
					// "Not-Sent" and is marked to send DD (false in SendDDStatusMap). Later
					// entities see "sent" and are marked true.
					String status = (String) serviceDDStatusMap
							.get(this.serviceName);
					if ((status != null) && (status.length() > 0)) {
						if (status.equalsIgnoreCase("sent")) {
							SendDDStatusMap.put(this.serviceName + ":"
									+ this.entity, Boolean.valueOf(true));
						} else {
							serviceDDStatusMap.put(this.serviceName, "sent");
							SendDDStatusMap.put(this.serviceName + ":"
									+ this.entity, Boolean.valueOf(false));
						}
					} else {
						serviceDDStatusMap.put(this.serviceName, "sent");
						SendDDStatusMap.put(this.serviceName + ":" + this.entity,
								Boolean.valueOf(false));
					}
				}

				HashMap agentManagerInfo = getAgentMangerDetails();
				String managerIP = null;
				String managerPort = null;
				String agentIP = null;
				if ((agentManagerInfo != null) && (agentManagerInfo.size() > 0)) {
					managerIP = (String) agentManagerInfo.get("managerIP");
					managerPort = (String) agentManagerInfo.get("managerPort");
					agentIP = (String) agentManagerInfo.get("agentIP");
				}

				logger.debug(new StringBuilder().append("Current GUID : ")
						.append(serviceNameAsGuid)
						.append(", Current GUID Agent Manger Details: ")
						.append(agentManagerInfo).toString());

				if (this.isDone) {
					System.gc();

					String filterUrlPatternsKey = this.reportingName
							+ "-filterUrlPatterns";
					String oldFilterUrlPatterns = getPreviousCount(rumInfoProps,
							filterUrlPatternsKey);
					// filterUrlPatterns is sent to the collector only when it differs from the
					// value stored in ruminfo.properties, or when no value is stored yet. The new
					// value is persisted first so that the next run sends it again only after
					// another change.
					if (oldFilterUrlPatterns != null) {
						if (!oldFilterUrlPatterns
								.equalsIgnoreCase(this.allFilterUrlPatterns)) {
							setCurrentCount(this.allFilterUrlPatterns,
									rumInfoProps, filterUrlPatternsKey);
							this.urlParameters = ("service="
									+ serviceNameAsGuid + "&"
									+ "timeZoneStr=" + timeZoneID + "&"
									+ "filterUrlPatterns="
									+ this.allFilterUrlPatterns);
						} else {
							this.urlParameters = ("service="
									+ serviceNameAsGuid + "&"
									+ "timeZoneStr=" + timeZoneID);
						}
					} else {
						setCurrentCount(this.allFilterUrlPatterns,
								rumInfoProps, filterUrlPatternsKey);
						this.urlParameters = ("service="
								+ serviceNameAsGuid + "&"
								+ "timeZoneStr=" + timeZoneID + "&"
								+ "filterUrlPatterns="
								+ this.allFilterUrlPatterns);
					}

					StringBuilder builder = new StringBuilder();
					builder.append(this.urlParameters)
							.append("&collectorName="
									+ this.collectorName)
							.append("&componentName="
									+ this.serviceName)
							.append("&agentIP=" + agentIP);
					builder.append("&managerIP=" + managerIP)
							.append("&managerPort=" + managerPort);

					// firstTime is set only on a run that found the cycle not yet due. On a
					// collecting run of a fresh instance it is false, so the aggregation
					// parameters and agentRestarted=true are added.
					if (!this.firstTime) {
						builder.append(
								"&collAggr=true&slowTransactionCutOff="
										+ this.slowTransactionCutOff)
								.append("&tolerateCutOffINI="
										+ this.tolerateCutOffINI)
								.append("&url_level=" + this.url_level)
								.append("&agentRestarted=true");
					}
					this.urlParameters = builder.toString();
					logger.debug("[{}][{}] Parameters for collector request : {}",
							this.reportingName, this.entity, this.urlParameters);

					// The current test time is cached here so that non-due runs can reuse it.
					commonTestTimeMap.put(this.reportingName + ":"
							+ this.portNo, this.testDateAndTime);
					try {
						Hashtable resultDataTable = getCurrentMeasurePeriodData();
						if (this.is_trail.equalsIgnoreCase("true")) {
							// The per-day limit is enforced only in trial mode. When the limit is
							// exceeded, the method returns before processing and before the
							// setLastRunTime call near the end of this block. The prev-run time
							// was already advanced on entry to this cycle.
							resultDataTable = chekForPerDayLimit(resultDataTable);
							logger.debug(new StringBuilder().append("[")
									.append(this.reportingName).append("][")
									.append(this.entity)
									.append("] is_perday_limit_exceeded : ")
									.append(this.is_perday_limit_exceeded)
									.toString());
							if (this.is_perday_limit_exceeded) {
								logger.debug(new StringBuilder().append("[")
										.append(this.reportingName)
										.append("][").append(this.entity)
										.append("] Daily limit has been exceeded, Terminating the test execution !!!")
										.toString());

								return checkNewCollector(serviceNameAsGuid);
							}

						} else {
							this.is_perday_limit_exceeded = false;
							perDayLimitTable.put(this.reportingName,
									Boolean.valueOf(false));
						}

						// The previous summary for this service is dropped before processing. If
						// this run then fails or has no data, resultData holds nothing for the
						// service instead of stale values.
						if (resultData.containsKey(this.serviceName) == true) {
							resultData.remove(this.serviceName);
						}

						logger.trace(new StringBuilder().append("[")
								.append(this.reportingName).append("][")
								.append(this.entity)
								.append("] resultDataTable in EgRUMBase : ")
								.append(resultDataTable.size()).toString());
						if ((resultDataTable != null)
								&& (!resultDataTable.isEmpty())) {
							if (!this.dataFromNewCollector) {
								Hashtable all = new Hashtable();
								Hashtable allError = new Hashtable();
								Set ipList = new HashSet();
								GeoLocalXmlFile geoLocalXmlFile = new GeoLocalXmlFile(
										this.reportingName);

								Hashtable groupHealthyDDTable = new Hashtable();
								Hashtable groupSlowDDTable = new Hashtable();
								Hashtable groupErrorDDTable = new Hashtable();

								Enumeration resultDatakeys = resultDataTable
										.keys();
								while (resultDatakeys.hasMoreElements()) {
									String key = (String) resultDatakeys
											.nextElement();

									Hashtable ht = (Hashtable) resultDataTable
											.get(key);
									String isErrorEvent = (String) ht
											.get(this.errCounters[0]);
									// Any record that carries an eventType is treated as a JS
									// error event and goes only to allError. It never reaches the
									// page-view summaries or the top-N DD tables.
									if (isErrorEvent != null) {
										String requestTime = (String) ht
												.get(this.errCounters[1]);
										String rumParentGUID = (String) ht
												.get(this.errCounters[2]);
										String rumBaseGUID = (String) ht
												.get(this.errCounters[3]);
										String errGUID = key;
										String errMessage = (String) ht
												.get(this.errCounters[4]);
										String errFileName = (String) ht
												.get(this.errCounters[5]);
										String errLineNumber = (String) ht
												.get(this.errCounters[6]);
										String errColumnNumber = (String) ht
												.get(this.errCounters[7]);
										String errStack = (String) ht
												.get(this.errCounters[8]);
										String errMetaData = (String) ht
												.get(this.errCounters[9]);
										RumErrorData rumErrorObj = new RumErrorData();
										rumErrorObj.setErrGUID(errGUID);
										rumErrorObj.setRequestTime(requestTime);
										rumErrorObj
												.setTimeZoneID(timeZoneIDShort);
										rumErrorObj
												.setRumParentGUID(rumParentGUID);
										rumErrorObj.setRumBaseGUID(rumBaseGUID);
										rumErrorObj.setErrMessage(errMessage);
										rumErrorObj.setErrFileName(errFileName);
										rumErrorObj
												.setErrLineNumber(errLineNumber);
										rumErrorObj
												.setErrColumnNumber(errColumnNumber);
										rumErrorObj.setErrStack(errStack);
										rumErrorObj.setErrMetaData(errMetaData);

										allError.put(key, rumErrorObj);
									} else {
										boolean filterUrlmatches = false;
										String mesurl = (String) ht
												.get(this.counters[1]);
										if (mesurl != null) {
											boolean isUrlEncoded = isUrlEncoded(mesurl);
											if (isUrlEncoded) {
												int numDecodeAttempts = 0;
												String decodeUrl = mesurl;
												// The URL is decoded at most maxDecodeAttempts + 1
												// times. Decoding stops early once the string no
												// longer looks encoded, which handles values that
												// were encoded more than once.
												while (numDecodeAttempts <= this.maxDecodeAttempts) {
													numDecodeAttempts++;
													decodeUrl = decodeUrl(decodeUrl);
													if (!isUrlEncoded(decodeUrl))
														break;
												}
												mesurl = decodeUrl;
											}
										}
										// Page views whose URL matches any comma-separated filter
										// pattern are dropped entirely. The literal "None"
										// disables filtering.
										if (!this.allFilterUrlPatterns
												.equalsIgnoreCase("None")) {
											StringTokenizer filterTokens = new StringTokenizer(
													this.allFilterUrlPatterns,
													",");
											while (filterTokens.hasMoreTokens()) {
												String filterUrl = filterTokens
														.nextToken();
												boolean patternMatched = patternMatch(
														mesurl, filterUrl);
												if (patternMatched) {
													filterUrlmatches = true;
													break;
												}
											}
										}
										if (filterUrlmatches) {
											logger.debug(new StringBuilder()
													.append("[")
													.append(this.reportingName)
													.append("][")
													.append(this.entity)
													.append("] mesurl ")
													.append(mesurl)
													.append(" matches with filter url So, we ignore this page view !!!")
													.toString());
										} else {
											String mesURLFragment = "-";
											try {
												mesURLFragment = new URI(mesurl)
														.getFragment();
												if (mesURLFragment == null) {
													mesURLFragment = "-";
												}

											}
											catch (Exception e) {
												mesURLFragment = "-";
											}

											String userAgent = "";
											String country_code = "-";

											country_code = (String) ht
													.get(this.counters[27]);
											if (country_code == null) {
												country_code = "-";
											}

											userAgent = (String) ht
													.get(this.counters[26]);
											if (userAgent == null) {
												userAgent = "";
											}

											String referrer = (String) ht
													.get(this.counters[28]);

											String userName = "-";
											String pageType = (String) ht
													.get(this.counters[0]);

											// Session id arrives as "<base64 session>||[<node id>]"
											String sessionId = (String) ht
													.get(this.counters[2]);
											// sessionId has the form "<base64 session>||[<node
											// id>]". A "||" at index 0 or no "||" at all leaves
											// sessionId unchanged and userName as "-".
											if (sessionId != null) {
												int pipe_index = sessionId
														.indexOf("||");
												if (pipe_index > 0) {
													String sessionString = sessionId
															.substring(
																	0,
																	pipe_index);
													String btmNodeId = sessionId
															.substring(
																	pipe_index + 2,
																	sessionId.length());
													String btmSessionId = Base64Coder
															.decodeString(sessionString);
													if (btmNodeId != null) {
														if (btmNodeId
																.startsWith("[")) {
															btmNodeId = btmNodeId
																	.substring(1);
														}
														if (btmNodeId
																.endsWith("]")) {
															btmNodeId = btmNodeId
																	.substring(
																			0,
																			btmNodeId
																					.length() - 1);
														}
													}

													// The decoded session may end with "#|#<user>". The
													// session part runs up to the first marker and the
													// user name starts after the last marker.
													if (btmSessionId
															.indexOf("#|#") > 0) {
														String btmSessionIdParsed = btmSessionId
																.substring(
																		0,
																		btmSessionId
																				.indexOf("#|#"));

														userName = btmSessionId
																.substring(btmSessionId
																		.lastIndexOf("#|#") + 3);
														btmSessionId = btmSessionIdParsed;
													}

													// Long session ids keep only the first 7 characters
													// plus everything from index 43 onwards, which drops
													// characters 7 to 42. For example, a 50-character id
													// becomes 7 + 7 = 14 characters before "||node" is
													// appended.
													if (btmSessionId.length() > 43) {
														String sessionIDStart = btmSessionId
																.substring(0, 7);
														String sessionIDend = btmSessionId
																.substring(43);
														sessionId = sessionIDStart
																+ sessionIDend
																+ "||" + btmNodeId;
													} else if (!btmSessionId
															.equals("-")) {
														sessionId = btmSessionId
																+ "||"
																+ btmNodeId;
													} else {
														// A session of "-" is stored as an empty id. All
														// such views then share the empty key in
														// sessionMapping.
														sessionId = "";
													}
													if ((userName != null)
															&& (!userName
																	.equals("-"))) {
														boolean isUserNameEncoded = isUrlEncoded(userName);
														if (isUserNameEncoded) {
															userName = decodeUrl(userName);
														}

														// The first user name seen for a session wins. Later
														// views of the same session that carry no user name
														// inherit it from sessionMapping, which lives for
														// the whole test instance.
														if ((this.sessionMapping != null)
																&& (!this.sessionMapping
																		.containsKey(sessionId))) {
															this.sessionMapping
																	.put(sessionId,
																			userName);
														}
													} else if ((this.sessionMapping != null)
															&& (this.sessionMapping
																	.containsKey(sessionId))) {
														userName = (String) this.sessionMapping
																.get(sessionId);
													}
												}
											}

											String ip = (String) ht
													.get(this.counters[3]);
											String os = (String) ht
													.get(this.counters[4]);
											String device = (String) ht
													.get(this.counters[5]);
											String browserDetail = (String) ht
													.get(this.counters[6]);
											String country = "";
											// The country-code mapping takes priority over the
											// country name the collector sent. Local XML geo data
											// below overrides both.
											if (countryCodeNameMapping
													.containsKey(country_code))
												country = (String) countryCodeNameMapping
														.get(country_code);
											else {
												country = (String) ht
														.get(this.counters[7]);
											}
											String region = (String) ht
													.get(this.counters[8]);
											String city = (String) ht
													.get(this.counters[9]);

											String latitude = (String) ht
													.get(this.counters[10]);
											String longitude = (String) ht
													.get(this.counters[11]);

											ArrayList geoDetails = geoLocalXmlFile
													.getLocation(ip);
											logger.debug(
													new StringBuilder()
															.append("[")
															.append(this.reportingName)
															.append("][")
															.append(this.entity)
															.append("] Geo Location Details from Local XML File IP :")
															.append(ip)
															.append(" ,Geo Location :")
															.append(geoDetails)
															.toString());

											boolean isDefaultGeo = geoLocalXmlFile
													.isDefault(geoDetails);

											// The local geo list holds country, code, region,
											// city, latitude and longitude at indices 0 to 5. Any
											// IP with a default or missing local entry and no MMDB
											// cache entry is queued for the MMDB lookup after the
											// loop.
											if ((geoDetails != null)
													&& (geoDetails.size() >= 6)) {
												country = (String) geoDetails
														.get(0);
												country_code = (String) geoDetails
														.get(1);
												if (countryCodeNameMapping
														.containsKey(country_code)) {
													country = (String) countryCodeNameMapping
															.get(country_code);
												}
												String tempRegion = (String) geoDetails
														.get(2);
												String tempCity = (String) geoDetails
														.get(3);

												// The region and city are re-encoded through UTF-8.
												// Characters that cannot be encoded come out as
												// replacement characters rather than failing.
												ByteBuffer byteBufferRegion = StandardCharsets.UTF_8
														.encode(tempRegion);
												region = new String(
														byteBufferRegion.array(),
														0, byteBufferRegion.limit(),
														StandardCharsets.UTF_8);

												ByteBuffer byteBufferCity = StandardCharsets.UTF_8
														.encode(tempCity);
												city = new String(
														byteBufferCity.array(),
														0, byteBufferCity.limit(),
														StandardCharsets.UTF_8);

												latitude = (String) geoDetails
														.get(4);
												longitude = (String) geoDetails
														.get(5);

												if (isDefaultGeo) {
													boolean isIPExist = geoMMDBTable
															.containsKey(ip);
													if (!isIPExist)
														ipList.add(ip);
												}
											} else {
												boolean isIPExist = geoMMDBTable
														.containsKey(ip);
												if (!isIPExist) {
													ipList.add(ip);
												}
											}

											String timeStr = (String) ht
													.get(this.counters[12]);
											String PageLoadTime = (String) ht
													.get(this.counters[13]);

											String FirstbyteTime = (String) ht
													.get(this.counters[14]);
											String ServerConnectionTime = (String) ht
													.get(this.counters[15]);
											String ResponseAvailableTime = (String) ht
													.get(this.counters[16]);
											String FrontEndTime = (String) ht
													.get(this.counters[17]);
											String DocumentReadyTime = (String) ht
													.get(this.counters[18]);
											String DocumentDownloadTime = (String) ht
													.get(this.counters[19]);
											String DocumentProcessingTime = (String) ht
													.get(this.counters[20]);
											String PageRenderTime = (String) ht
													.get(this.counters[21]);

											String error = (String) ht
													.get(this.counters[23]);
											String resourceTimingDetails = (String) ht
													.get(this.counters[29]);

											if ((resourceTimingDetails == null) || (resourceTimingDetails.length() <= 0) || (resourceTimingDetails.equals("{}"))) {
												resourceTimingDetails = "-";
											}
											String isNav = (String) ht
													.get(this.counters[30]);
											if (isNav == null) {
												isNav = "-5";
											}
											String isRsrc = (String) ht
													.get(this.counters[31]);
											if (isRsrc == null) {
												isRsrc = "-5";
											}

											String rumParentGUID = (String) ht
													.get(this.counters[32]);
											if (rumParentGUID == null) {
												rumParentGUID = "-";
											}
											String rumBaseGUID = (String) ht
													.get(this.counters[33]);
											if (rumBaseGUID == null) {
												rumBaseGUID = "-";
											}

											String gatewayIp = (String) ht
													.get(this.counters[34]);
											if (gatewayIp == null) {
												gatewayIp = "-";
											}

											// browserInitiReqValue sums the app cache, redirection
											// and browser wait times that are present. "-5" marks
											// a missing value, and when all three are missing the
											// sum itself becomes -5. For example, 10 + "-5" + 30
											// gives 40.
											long browserInitiReqValue = 0L;
											String appCacheTime = (String) ht
													.get(this.counters[36]);
											if ((appCacheTime != null)
													&& (appCacheTime.length() > 0)
													&& (!appCacheTime
															.equals("-5"))) {
												browserInitiReqValue += parseLong(
														appCacheTime, 0L);
											} else {
												appCacheTime = "-5";
											}
											String redirectionTime = (String) ht
													.get(this.counters[37]);
											if ((redirectionTime != null)
													&& (redirectionTime
															.length() > 0)
													&& (!redirectionTime
															.equals("-5"))) {
												browserInitiReqValue += parseLong(
														redirectionTime, 0L);
											} else {
												redirectionTime = "-5";
											}
											String browserWaitTime = (String) ht
													.get(this.counters[38]);
											if ((browserWaitTime != null)
													&& (browserWaitTime
															.length() > 0)
													&& (!browserWaitTime
															.equals("-5"))) {
												browserInitiReqValue += parseLong(
														browserWaitTime, 0L);
											} else {
												browserWaitTime = "-5";
											}
											if ((appCacheTime.equals("-5"))
													&& (redirectionTime
															.equals("-5"))
													&& (browserWaitTime
															.equals("-5"))) {
												browserInitiReqValue = -5L;
											}

											String btmGuid = (String) ht
													.get(this.counters[39]);
											if ((btmGuid == null)
													|| (btmGuid.length() <= 0)) {
												btmGuid = "-";
											}
											String btmNodeOrder = (String) ht
													.get(this.counters[40]);
											if ((btmNodeOrder == null)
													|| (btmNodeOrder.length() <= 0)) {
												btmNodeOrder = "-";
											}
											String btmExecTime = (String) ht
													.get(this.counters[41]);
											if ((btmExecTime == null)
													|| (btmExecTime.length() <= 0)
													|| btmExecTime.equals("-")) {
												btmExecTime = "0.0";
											}
											String networkDownlink = (String) ht
													.get(this.counters[42]);
											if ((networkDownlink == null)
													|| (networkDownlink.length() <= 0)) {
												networkDownlink = "-5";
											}
											String networkEffectiveType = (String) ht
													.get(this.counters[43]);
											if ((networkEffectiveType == null)
													|| (networkEffectiveType
															.length() <= 0)) {
												networkEffectiveType = "-";
											}
											String networkRTT = (String) ht
													.get(this.counters[44]);
											if ((networkRTT == null)
													|| (networkRTT.length() <= 0)) {
												networkRTT = "-5";
											}

											String groupUrl = getGroupUrl(
													mesurl, this.url_level);
											if (groupUrl == null) {
												groupUrl = "-";
											}
											StringTokenizer tokenizer = new StringTokenizer(
													this.rumUrlDelimiters, ",");
											String mesURLParams = null;
											ArrayList delimiterIndexList = new ArrayList();
											while (tokenizer.hasMoreTokens()) {
												String delimiter = tokenizer
														.nextToken();
												// The URL is split at the earliest of the configured
												// delimiters. For "/a?x=1#f" with delimiters "?,#",
												// the path becomes "/a" and the params become "x=1"
												// once the fragment is cut.
												if (mesurl.indexOf(delimiter) > -1) {
													delimiterIndexList
															.add(Integer
																	.valueOf(mesurl
																			.indexOf(delimiter)));
												}
											}
											Collections.sort(delimiterIndexList);

											if (delimiterIndexList.size() > 0) {
												int delimiterIdx = ((Integer) delimiterIndexList
														.get(0)).intValue();
												mesURLParams = mesurl
														.substring(delimiterIdx + 1);
												mesurl = mesurl.substring(0,
														delimiterIdx);
											}
											if (mesURLParams != null) {
												int hashIndex = mesURLParams
														.indexOf("#");
												if (hashIndex > -1) {
													mesURLParams = mesURLParams
															.substring(0,
																	hashIndex);
												}
											} else {
												mesURLParams = "-";
											}

											// Params longer than 2000 characters are cut to 1995
											// characters plus "...", giving 1998 characters in
											// total.
											if (mesURLParams.length() > 2000) {
												mesURLParams = mesURLParams
														.substring(0, 1995)
														+ "...";
											}

											// When the page load time is missing, it is derived as
											// front-end time plus first-byte time. For example,
											// 1200 + 300 gives "1500.0". Either value being null
											// or non-numeric throws.
											if ((PageLoadTime == null)
													|| (PageLoadTime.length() == 0)) {
												PageLoadTime = new Double(
														Double.parseDouble(FrontEndTime)
																+ Double.parseDouble(FirstbyteTime))
														.toString();
											}

											// latitude and longitude are dereferenced here and
											// throw if the record had none and no local geo data
											// filled them.
											if ((latitude.equals(""))
													|| (longitude.equals(""))) {
												latitude = "0.00";
												longitude = "0.00";
											}
											double loadTime = Double
													.parseDouble(PageLoadTime
															.toString());
											boolean isSlow = false;
											boolean isError = false;

											RUMMeasureData rumPojo = new RUMMeasureData();

											String pageName = (String) ht
													.get(this.counters[45]);
											if ((pageName == null)
													|| (pageName.length() <= 0)) {
												pageName = "-";
											}
											String meta = (String) ht
													.get(this.counters[46]);
											if ((meta == null)
													|| (meta.length() <= 0)) {
												meta = "-";
											}
											String status = (String) ht
													.get(this.counters[47]);
											if ((status == null)
													|| (status.length() <= 0)) {
												status = "-";
											}

											isError = hasJSError(error,
													this.ignoreErrorMsg);
											// A status of "error" forces the view to count as an
											// error even when hasJSError found none. A view that
											// is both slow and an error is flagged only as an
											// error.
											if (status.equalsIgnoreCase("error")) {
												isError = true;
												rumPojo.setErrorRequest(isError);
											}

											isSlow = isSlowPageView(loadTime,
													this.slowCutOff);
											if ((!isError) && (isSlow)) {
												rumPojo.setSlowRequest(true);
											}
											computeAndUpdateUserExperienceStatus(
													loadTime, this.slowCutOff,
													this.tolerateCutOff,
													isError, rumPojo);

											rumPojo.setErrorMessage(error);

											rumPojo.setKey(key);

											rumPojo.setRequestTime(timeStr);

											String mesURLProtocol = "-";
											String mesURLDomain = "-";
											String mesURLPort = "-";
											try {
												// On success mesurl is reduced to the path only. If
												// parsing fails, the full string is kept and
												// protocol, domain and port stay "-".
												URL mesUrlObj = new URL(mesurl);
												mesURLProtocol = mesUrlObj
														.getProtocol();
												mesURLDomain = mesUrlObj
														.getHost();
												int port = mesUrlObj.getPort();
												if (port == -1) {
													mesURLPort = "-";
												} else {
													mesURLPort = String
															.valueOf(port);
												}
												mesurl = mesUrlObj.getPath();
											}

											catch (Exception e)
											{
												mesURLProtocol = "-";
												mesURLDomain = "-";
												mesURLPort = "-";
											}

											long networktime = 0L;
											String DNSLookupTime = (String) ht
													.get(this.counters[24]);
											String TCPConnectTime = (String) ht
													.get(this.counters[25]);
											String sslHandshakeTime = (String) ht
													.get(this.counters[35]);
											if ((DNSLookupTime != null)
													&& (DNSLookupTime.length() > 0)
													&& (!DNSLookupTime
															.equals("-5"))) {
												networktime += parseLong(
														DNSLookupTime, 0L);
											} else {
												DNSLookupTime = "-5";
											}
											if ((TCPConnectTime != null)
													&& (TCPConnectTime
															.length() > 0)
													&& (!TCPConnectTime
															.equals("-5"))) {
												networktime += parseLong(
														TCPConnectTime, 0L);
											} else {
												TCPConnectTime = "-5";
											}

											// The SSL handshake time counts toward network time
											// for any protocol except http, including "-" when URL
											// parsing failed. An empty or missing value becomes
											// "-5".
											if ((sslHandshakeTime != null)
													&& (sslHandshakeTime
															.length() > 0)
													&& (!mesURLProtocol
															.equalsIgnoreCase("http"))) {
												networktime += parseLong(
														sslHandshakeTime, 0L);
											} else {
												sslHandshakeTime = "-5";
											}

											// Network time is -5 only when DNS, TCP and SSL are
											// all missing. Otherwise it is the sum of the parts
											// that are present.
											if ((DNSLookupTime.equals("-5"))
													&& (TCPConnectTime
															.equals("-5"))
													&& (sslHandshakeTime
															.equals("-5"))) {
												networktime = -5L;
											}

											int isNavInt = changeStringToIntegerVal(
													isNav, -5);

											rumPojo.setUrlProtocol(mesURLProtocol);
											rumPojo.setUrlDomain(mesURLDomain);
											rumPojo.setUrlPort(mesURLPort);
											rumPojo.setUrlParams(mesURLParams);
											rumPojo.setUrlString(mesurl);
											rumPojo.setApplicationName(this.serviceName);
											rumPojo.setGroupName(groupUrl);
											rumPojo.setPageType(pageType);
											rumPojo.setUserSession(sessionId);
											rumPojo.setRequestPerMinute(changedoubleToDoubleVal(this.requestPerMinute));
											rumPojo.setIpAddress(ip);
											rumPojo.setGatewayIpAddress(gatewayIp);
											rumPojo.setDevice(device);
											rumPojo.setBrowser(browserDetail);
											rumPojo.setOs(os);
											rumPojo.setCountry(country);
											rumPojo.setCountryCode(country_code);
											rumPojo.setRegion(region);
											rumPojo.setCity(city);
											rumPojo.setUserAgent(userAgent);
											rumPojo.setTimeZone(timeZoneIDShort);
											rumPojo.setIgnoreErrorMessage(this.ignoreErrorMsg);
											rumPojo.setReferrer(referrer);
											rumPojo.setResourceTimingDetails(resourceTimingDetails);
											rumPojo.setSlowTime(changedoubleToDoubleVal(this.slowCutOff));
											rumPojo.setToleratedTime(changedoubleToDoubleVal(this.tolerateCutOff));
											rumPojo.setPageLoadTime(changeStringToDoubleVal(PageLoadTime));
											rumPojo.setFrontEndtime(changeStringToDoubleVal(FrontEndTime));
											rumPojo.setPageRenderTime(changeStringToDoubleVal(PageRenderTime));
											rumPojo.setDocumentReadyTime(changeStringToDoubleVal(DocumentReadyTime));
											rumPojo.setDocumentDownloadTime(changeStringToDoubleVal(DocumentDownloadTime));
											rumPojo.setDocumentProcessingTime(changeStringToDoubleVal(DocumentProcessingTime));
											rumPojo.setFirstByteTime(changeStringToDoubleVal(FirstbyteTime));
											rumPojo.setResponseAvailableTime(changeStringToDoubleVal(ResponseAvailableTime));
											rumPojo.setServerConnectionTime(changeStringToDoubleVal(ServerConnectionTime));
											rumPojo.setDNSLookUpTime(changeStringToDoubleVal(DNSLookupTime));
											rumPojo.setTCPConnectionTime(changeStringToDoubleVal(TCPConnectTime));
											rumPojo.setLatitude(changeStringToDoubleVal(latitude));
											rumPojo.setLongitude(changeStringToDoubleVal(longitude));
											rumPojo.setIsNavigationSupport(isNavInt);
											rumPojo.setIsResourceSupport(changeStringToIntegerVal(isRsrc, -5));
											rumPojo.setRumParentGUID(rumParentGUID);
											rumPojo.setRumBaseGUID(rumBaseGUID);
											rumPojo.setSslHandshakeTime(changeStringToDoubleVal(sslHandshakeTime));
											rumPojo.setAppCacheTime(changeStringToDoubleVal(appCacheTime));
											rumPojo.setRedirectionTime(changeStringToDoubleVal(redirectionTime));
											rumPojo.setBrowserWaitTime(changeStringToDoubleVal(browserWaitTime));
											rumPojo.setBrowserInitialReqTime(browserInitiReqValue);
											rumPojo.setBtmGuid(btmGuid);
											rumPojo.setBtmNodeOrder(btmNodeOrder);
											rumPojo.setBtmExecTime(changeStringToDoubleVal(btmExecTime));
											rumPojo.setNetworkDownlink(changeStringToDoubleVal(networkDownlink));
											rumPojo.setNetworkEffectiveType(networkEffectiveType);
											rumPojo.setNetworkRTT(changeStringToDoubleVal(networkRTT));

											// pageType is dereferenced without a null check. Each
											// page type gets its own breakdown into network,
											// server, content and render times.
											if ((pageType.equals("Page"))
													|| (pageType
															.equals("IFrame"))) {
												// isNav 0 means no navigation timing, so network
												// time is unknown and the first-byte time stands for
												// the server time. A value other than 0 or 1 is
												// resolved by checking whether load time equals
												// first byte + download + processing.
												if (isNavInt == 0) {
													rumPojo.setNetworkTime(-5.0D);
													rumPojo.setServerTime(changeStringToDoubleVal(FirstbyteTime));
													rumPojo.setContentDownloadTime(changeStringToDoubleVal(DocumentReadyTime));
													rumPojo.setBrowserRenderingTime(changeStringToDoubleVal(PageRenderTime));
												} else if (isNavInt == 1) {
													rumPojo.setNetworkTime(networktime);
													rumPojo.setServerTime(changeStringToDoubleVal(ResponseAvailableTime));
													rumPojo.setContentDownloadTime(changeStringToDoubleVal(DocumentReadyTime));
													rumPojo.setBrowserRenderingTime(changeStringToDoubleVal(PageRenderTime));
												} else {
													double pltDouble = changeStringToDoubleVal(PageLoadTime);
													double fbtDouble = changeStringToDoubleVal(FirstbyteTime);
													double ddtDouble = changeStringToDoubleVal(DocumentDownloadTime);
													double dptDouble = changeStringToDoubleVal(DocumentProcessingTime);
													if (pltDouble == fbtDouble+ ddtDouble+ dptDouble) {
														rumPojo.setNetworkTime(-5.0D);
														rumPojo.setServerTime(changeStringToDoubleVal(FirstbyteTime));
														rumPojo.setContentDownloadTime(changeStringToDoubleVal(DocumentReadyTime));
														rumPojo.setBrowserRenderingTime(changeStringToDoubleVal(PageRenderTime));
													} else {
														rumPojo.setNetworkTime(networktime);
														rumPojo.setServerTime(changeStringToDoubleVal(ResponseAvailableTime));
														rumPojo.setContentDownloadTime(changeStringToDoubleVal(DocumentReadyTime));
														rumPojo.setBrowserRenderingTime(changeStringToDoubleVal(PageRenderTime));
													}
												}
											} else if (pageType.equals("Ajax")) {
												// For Ajax without TCP timing, download and
												// processing times are moved into the document-ready
												// and render slots, and processing time is zeroed.
												if (TCPConnectTime
														.equals("-5")) {
													rumPojo.setNetworkTime(-5.0D);
													rumPojo.setServerTime(changeStringToDoubleVal(FirstbyteTime));
													rumPojo.setResponseAvailableTime(changeStringToDoubleVal(FirstbyteTime));
													rumPojo.setContentDownloadTime(changeStringToDoubleVal(DocumentDownloadTime));
													rumPojo.setDocumentReadyTime(changeStringToDoubleVal(DocumentDownloadTime));
													rumPojo.setBrowserRenderingTime(changeStringToDoubleVal(DocumentProcessingTime));
													rumPojo.setPageRenderTime(changeStringToDoubleVal(DocumentProcessingTime));
													rumPojo.setDocumentProcessingTime(0.0D);
												} else {
													rumPojo.setNetworkTime(networktime);
													rumPojo.setServerTime(changeStringToDoubleVal(ResponseAvailableTime));
													rumPojo.setContentDownloadTime(changeStringToDoubleVal(DocumentReadyTime));
													rumPojo.setBrowserRenderingTime(changeStringToDoubleVal(PageRenderTime));
												}

											} else if (pageType
													.equals("Virtual Page")) {
												rumPojo.setNetworkTime(-5.0D);
												rumPojo.setServerTime(-5.0D);
												rumPojo.setContentDownloadTime(-5.0D);
												rumPojo.setBrowserRenderingTime(-5.0D);
											}

											rumPojo.setUserName(userName);
											rumPojo.setPageName(pageName);
											rumPojo.setMeta(meta);
											rumPojo.setStatus(status);
											rumPojo.setURLFragment(mesURLFragment);
											String pageTypeKey = pageType;
											// Unless the flag is anything other than "false", all
											// page types share a single top-N bucket per group
											// URL.
											if ((this.isIncludePageTypeInTopNDD != null)
													&& (this.isIncludePageTypeInTopNDD
															.equalsIgnoreCase("false"))) {
												pageTypeKey = "excludePageTypeInTopNDD";
											}
											if (isSlow) {
												ArrayList reqDDList = new ArrayList();
												// The slow and healthy top-N lists rank by load time
												// as a Double. The error list ranks by request time
												// converted to the sorter date format.
												reqDDList.add(new Double(
														PageLoadTime));
												reqDDList.add(key);
												updateDDTablesForTopNDD(
														groupSlowDDTable,
														groupUrl, reqDDList,
														pageTypeKey);
											}
											if (isError) {
												String reqTime = getEgSorterDate(
														timeStr,
														this.collectorDateFormat,
														this.egSorterDateFormat);
												ArrayList reqDDList = new ArrayList();
												reqDDList.add(reqTime);
												reqDDList.add(key);
												updateDDTablesForTopNDD(
														groupErrorDDTable,
														groupUrl, reqDDList,
														pageTypeKey);
											}
											// A healthy limit of 0 skips collecting healthy
											// candidates.
											if ((this.healthyTopNDD_Limit != 0)
													&& (!isSlow) && (!isError)) {
												ArrayList reqDDList = new ArrayList();
												reqDDList.add(new Double(
														PageLoadTime));
												reqDDList.add(key);
												updateDDTablesForTopNDD(
														groupHealthyDDTable,
														groupUrl, reqDDList,
														pageTypeKey);
											}
											logger.info(
													" RUM Measure Data Pojo : "
															+ rumPojo);
											all.put(key, rumPojo);
										}
									}
								}
								Hashtable ipGeoTable = new Hashtable();
								if ((ipList != null) && (ipList.size() > 0)) {
									GeoLocationInfoMgrThread geoMgrThread = new GeoLocationInfoMgrThread(
											new ArrayList(ipList));
									ipGeoTable = geoMgrThread.getGeoDetails();
								}
								// MMDB results are merged into a static cache that is never
								// pruned, so each IP is looked up once for the life of the agent.
								geoMMDBTable.putAll(ipGeoTable);

								logger.debug(
										new StringBuilder()
												.append("[")
												.append(this.reportingName)
												.append("][")
												.append(this.entity)
												.append("] Ip's and Geo Location Details from MMDB :")
												.append(geoMMDBTable)
												.toString());

								Iterator allIterator = all.entrySet()
										.iterator();
								while (allIterator.hasNext()) {
									Map.Entry entry = (Map.Entry) allIterator
											.next();
									String guidKey = (String) entry.getKey();
									RUMMeasureData pojoValue = (RUMMeasureData) entry
											.getValue();
									String ip = pojoValue.getIpAddress();

									ArrayList geoDetails = (ArrayList) geoMMDBTable
											.get(ip);
									// MMDB data replaces the geo fields only when the country is
									// not "Unknown". The earlier local or collector values are
									// kept otherwise.
									if ((geoDetails != null)
											&& (geoDetails.size() > 5)) {
										String country = (String) geoDetails
												.get(0);
										String country_code = (String) geoDetails
												.get(1);
										if (countryCodeNameMapping
												.containsKey(country_code)) {
											country = (String) countryCodeNameMapping
													.get(country_code);
										}
										String region = (String) geoDetails
												.get(2);
										String city = (String) geoDetails.get(3);
										String latitude = (String) geoDetails
												.get(4);
										String longitude = (String) geoDetails
												.get(5);
										if (!country
												.equalsIgnoreCase("Unknown")) {
											pojoValue.setCountry(country);
											pojoValue.setCountryCode(country_code);
											pojoValue.setRegion(region);
											pojoValue.setCity(city);
											// Double.valueOf throws on an empty or non-numeric
											// coordinate, which aborts the run through the outer
											// catch.
											pojoValue.setLatitude(Double
													.valueOf(latitude));
											pojoValue.setLongitude(Double
													.valueOf(longitude));
										}
									}
									String contryCode = pojoValue
											.getCountryCode();
									if ((contryCode != null)
											&& (contryCode
													.equalsIgnoreCase("NIL"))) {
										// The collector code "NIL" is normalised to "Unknown".
										pojoValue.setCountryCode("Unknown");
									}
								}
								RUMMeasureCategory cat = new RUMMeasureCategory();

								Hashtable summarizedData = new Hashtable();

								ArrayList requiredPageTypesList = new ArrayList();
								// "Page" is always required. Configured types are split on any of
								// the characters '~' or '#', and "Virtual_Page" also adds "Virtual
								// Page", which is the pageType value compared above.
								requiredPageTypesList.add("Page");

								Hashtable topNSlowErrorHealthyDDKeyTable = new Hashtable();

								Set topNSlowErrorHealthyDDKeySet = new HashSet();
								// The key sets are unioned, so a view that appears in more than
								// one top-N list is counted only once.
								topNSlowErrorHealthyDDKeySet.addAll(getTopRequestDD(
										groupSlowDDTable, "Double",
										this.slowTopNDD_Limit));
								topNSlowErrorHealthyDDKeySet.addAll(getTopRequestDD(
										groupErrorDDTable, "Date",
										this.errorTopNDD_Limit));
								topNSlowErrorHealthyDDKeySet.addAll(getTopRequestDD(
										groupHealthyDDTable, "Double",
										this.healthyTopNDD_Limit));
								topNSlowErrorHealthyDDKeyTable.put("topNDDKeys",
										topNSlowErrorHealthyDDKeySet);
								StringTokenizer pageTypeTokens = new StringTokenizer(
										this.requiredPageTypes, "~#~");
								while (pageTypeTokens.hasMoreTokens()) {
									requiredPageTypesList.add(pageTypeTokens
											.nextToken());
								}

								if (requiredPageTypesList
										.contains("Virtual_Page")) {
									requiredPageTypesList.add("Virtual Page");
								}
								summarizedData = cat.computeSummarizedData(all,
										topNSlowErrorHealthyDDKeyTable,
										this.reportingName,
										requiredPageTypesList, allError);

								if (summarizedData != null)
									resultData.put(this.serviceName,
											summarizedData);
							} else {
								formatNewCollectorData(resultDataTable);
							}
						} else {
							resultData.remove(this.serviceName);
						}

						resultDataTable = null;
					} catch (Exception e) {
						logger.error("[" + this.reportingName + "]["
								+ this.entity
								+ "] Exception in EgRUMBase " + e.getMessage());
						logger.trace("[" + this.reportingName + "]["
								+ this.entity + "] Exception in EgRUMBase ", e);
					}
					logger.debug("[" + this.reportingName + "]["
							+ this.entity
							+ "] Setting last run time to the properties file.");
					// This runs even after an exception, which advances the prev-run time so the
					// failed period is not retried.
					setLastRunTime(System.currentTimeMillis());
				}
			}

			// Every exit path ends in checkNewCollector, including the paths that did no
			// collection.
			return checkNewCollector(serviceNameAsGuid);
		}

		logger.debug("[" + this.reportingName + "]["
				+ this.entity
				+ "] Unable get the target Collector URL for service : "
				+ this.serviceName);
		logger.debug("[" + this.reportingName + "]["
				+ this.entity + "] Terminating the test execution !!!");
		return checkNewCollector(serviceNameAsGuid);
	}

}
