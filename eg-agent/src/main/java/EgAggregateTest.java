import com.eg.EgAgentTopoInfo;
import com.eg.EgAggregateInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class EgAggregateTest extends EgSmartTest
{
	// the number of measurement periods that aggregation is to be done over.
	long n = 1L;
	/**
	 * When true, the function methods receive collapsed_info = true and return one Double per
	 * column and function across all descriptors, and computeMeasures reports one row per site;
	 * when false each descriptor keeps its own value and its own row.
	 */
	public boolean aggregateInfos = false;
	/**
	 * Replaced from agg in the constructor; only the value "LEAST" changes anything, in
	 * multi_condition's All and Majority rules, where a component is then counted under its lowest
	 * flagged severity.
	 */
	String targetViolationByDescType = "ALL";
	/**
	 * Entries are "column:function:factor" strings split on ':'. The first token is a column of
	 * the queried table, the second the name of the public method processData invokes, the third
	 * the "unit#factor" text handed to processFactors.
	 */
	public Vector measureList = null;
	public Vector testList = null;
	/**
	 * Names here and in _info_include are compared with the part of each info value after its '+',
	 * by equality or through isMatch.
	 */
	public Vector _info = new Vector(); // _info Descriptors that should not be
										// part of the aggregation.
	public Vector _info_include = new Vector(); // _info Descriptors that should
												// be part of the
												// aggregation.
	public Hashtable completeList = new Hashtable();
	/**
	 * Filled by fillHashForDD_1 and fillHashForDD_2 as column -> function -> per-key detail;
	 * computeMeasures copies the column/function level into ddVector after each site. Neither map
	 * nor ddVector is cleared between runs except by freeTest.
	 */
	public Hashtable getMeasuresForDD = new Hashtable();
	public Vector ddVector = new Vector();
	/**
	 * Looked up from agg on the first process call and then kept; it keys zeroMeasures and the
	 * site-separation lookup, and it is the table name getAggregateMeasurementValues queries.
	 */
	public String testName = null;
	EgAggregateInfo agg = new EgAggregateInfo();
	/**
	 * When false, fillHashForDD_1 and fillHashForDD_2 return at once and computeMeasures adds
	 * nothing to ddVector.
	 */
	public boolean needToStoreMeasuresForDD = false; // default behaviour
	/**
	 * Test name -> Vector whose first two elements are Doubles: an upper limit and a replacement.
	 * The function methods swap a valid value above the limit for the replacement before using it.
	 * Loaded by the first computeMeasures call and kept afterwards.
	 */
	public Hashtable zeroMeasures = null;
	/**
	 * Loaded from agg by condition or multi_condition while empty; maps a column to a string whose
	 * part after the first ':' selects the comparison details.
	 */
	public Hashtable column_name_mapping = new Hashtable();
	/*
	 * Descriptor key vs the measurement times used in the previous run;
	 * records carrying one of these times are not aggregated again.
	 */
	private Hashtable previousMsmtTime = new Hashtable();
	/**
	 * Remains true only when no include or exclude list was configured; process then also drops
	 * rows whose host:port:site:info key appears in agg's component info list.
	 */
	private boolean incAll_OR_excNone_Infos = true;
	boolean sum_function_used = false;
	/**
	 * Row positions (column index + 5) of columns that use sum; process writes "0" into these
	 * fields of the single reused row it keeps for a key, so a sum does not add again a sample
	 * whose time the previous run already used.
	 */
	private ArrayList measures_with_sum_fn = new ArrayList();

	/**
	 * Drops the descriptor detail gathered by earlier runs; computeMeasures only appends to
	 * ddVector, so without this call entries from every run accumulate.
	 */
	public void freeTest()
	{
		ddVector = new Vector();
		getMeasuresForDD = new Hashtable();
	}

	/**
	 * Reads the descriptor filters from the test parameters. A configured exclude list wins:
	 * include_descriptors is read only when excludeDescriptor is missing or "none", so at most one
	 * of _info and _info_include gets entries, and an include list of "all" leaves both empty.
	 */
	public EgAggregateTest(String[] params_)
	{
		super(params_);
		fixedTestPeriod = true;
		isNewDynamicInfoTest = true;
		isAggregateTest = true;
		// The factor read here is replaced by agg.getTimeLag() at the start of each
		// computeMeasures call, before process builds any query with it.
		n = agg.getMeasureFactor();
		String tmpStr = getValueForParam("aggregateDescriptor");
		// Only "true" or "yes", in any case, turn on collapsed results; every other value keeps
		// one row per descriptor.
		if (tmpStr.equalsIgnoreCase("true") || tmpStr.equalsIgnoreCase("yes"))
			aggregateInfos = true;
		String excludeDescsStr = getValueForParam("excludeDescriptor");
		if (excludeDescsStr == null
				|| excludeDescsStr.trim().equalsIgnoreCase("none"))
		{
			String incl_Descriptors = getValueForParam("include_descriptors");
			if ((incl_Descriptors != null)
					&& !(incl_Descriptors.trim().equalsIgnoreCase("all")))
			{
				incAll_OR_excNone_Infos = false;
				// adding descriptors to _info_include
				String tmp = incl_Descriptors.trim();
				// A comma after the first character switches to token parsing: "a, b,,c" adds "a",
				// "b" and "c", trimmed but with their case kept; tokens that trim to nothing are
				// dropped.
				if (tmp.indexOf(",") > 0)
				{
					StringTokenizer str = new StringTokenizer(tmp, ",");
					while (str.hasMoreTokens())
					{
						String descName = (str.nextToken()).trim();
						if (descName.length() > 0)
						{
							_info_include.add(descName);
						}
					}
				}
				else
				{
					// only one name
					if (tmp.length() > 0)
						_info_include.add(tmp);
				}
			}
		}
		else
		{
			incAll_OR_excNone_Infos = false;
			// adding descriptors to _info
			String tmp = excludeDescsStr.trim();
			// Same parsing as the include list above, filling _info instead.
			if (tmp.indexOf(",") > 0)
			{
				StringTokenizer str = new StringTokenizer(tmp, ",");
				while (str.hasMoreTokens())
				{
					String descName = (str.nextToken()).trim();
					if (descName.length() > 0)
					{
						_info.add(descName);
					}
				}
			}
			else
			{
				// only one name
				if (tmp.length() > 0)
					_info.add(tmp);
			}
		}
		targetViolationByDescType = agg.getTargetViolationByDescriptorsType();
	}

	/**
	 * Runs one aggregation: gathers results per site through process, reports them with
	 * addNewMeasure and, when enabled, collects DD detail. Several checks below return from the
	 * whole method rather than skip one site, so sites after a malformed entry or an empty result
	 * are not reported.
	 */
	public void computeMeasures(Hashtable measureTable)
	{

		// Loaded once and kept for all later runs.
		if (zeroMeasures == null)
			zeroMeasures = agg.getZeroMeasures(entity);

		// Entities ending in "_agx" reload their measure list on every run; others keep the first
		// list they loaded.
		if (entity.endsWith("_agx"))
			measureList = agg.getMeasurementsName(entity);
		else
		{
			if (measureList == null)
				measureList = agg.getMeasurementsName(entity);
		}

		// Cleared every run so the recorded positions follow the current measureList.
		measures_with_sum_fn.clear();

		sum_function_used = false;
		if (measureList != null)
		{
			int measure_Size = measureList.size();
			// the columns in the order of the query
			ArrayList columns = new ArrayList();
			// columns repeats the distinct first tokens in measureList order, the order process
			// uses for its select list, so column i is field i + 5 of a row, after the five fixed
			// fields. Example: "A:sum:x", "B:max:y", "A:avg:z" give columns [A, B] and record 5
			// for A.
			for (int i = 0; i < measure_Size; i++)
			{
				String measure = (String) measureList.get(i);
				StringTokenizer strTk = new StringTokenizer(measure, ":");
				String column = strTk.nextToken();
				if (!columns.contains(column))
					columns.add(column);
				String funcName = strTk.nextToken();
				if (funcName.trim().equalsIgnoreCase("sum"))
				{
					sum_function_used = true;
					// measure values start at column 5 of a result row
					measures_with_sum_fn.add(new Integer(columns.indexOf(column) + 5));
				}
			}
		}

		// the number of measurement periods that aggregation is to be done
		// over.
		n = agg.getTimeLag();
		// Site name -> the table process returned for it; "NULL" is the key used for a test
		// without sites.
		Hashtable data = new Hashtable();

		// check if this is a site oriented test
		// if it is then we must process it differently...
		if (entity != null && agg.isSiteOrientedTest(entity))
		{
			// Each web site of this server is processed on its own: the query is limited to the
			// site's aggregate site, while the result is stored under the site itself.
			EgAgentTopoInfo topoInfo = new EgAgentTopoInfo("agent");
			String sites[] = topoInfo
					.getWebSitesForServer(reportingName + ":NULL");
			if (sites != null && sites.length > 0)
			{
				for (int j = 0; j < sites.length; j++)
				{
					String aggr_site = topoInfo
							.getSiteForAggregateSite(sites[j]);
					// This sets the inherited siteName field to the current site; the branch below
					// declares a local variable of the same name instead.
					siteName = sites[j];
					// do 1 measurement per period for each siteName.
					Hashtable result = process(entity, reportingName + ":"
							+ portNo, aggr_site);

					if (result != null)
					{
						data.put(siteName, result);
					}
				}
			}
		}
		else
		{
			// get the data
			String siteName = "NULL";
			// A single pass with site "NULL", so process adds no site to its component keys and
			// the query gets no site condition.
			Hashtable result = process(entity, reportingName + ":" + portNo,
					"NULL");

			if (result != null)
			{
				data.put(siteName, result);
			}
		}
		Iterator sites = data.keySet().iterator();
		while (sites.hasNext())
		{
			String sitename = (String) sites.next();
			Hashtable result = (Hashtable) data.get(sitename);
			// Collapsed mode: result maps column -> function -> Double, and each measure entry
			// adds one field in measureList order. An entry whose column is absent from result
			// adds no field, which shifts the later fields left.
			if (aggregateInfos)
			{
				ArrayList fields = new ArrayList();
				for (int z = 0; z < measureList.size(); z++)
				{
					Double derivedMsmtValue = new Double(-1);
					String measure = (String) measureList.get(z);
					// A null or short entry, or an empty result, ends computeMeasures outright
					// instead of skipping this site.
					if (measure == null)
						return;
					StringTokenizer mtok = new StringTokenizer(measure, ":");
					if (mtok.countTokens() < 3)
						return;
					if (result == null || result.size() == 0)
						return;

					Hashtable infoList = (Hashtable) result.get(mtok
							.nextToken());

					if (infoList != null)
					{
						derivedMsmtValue = (Double) (infoList.get(mtok
								.nextToken()));
						fields.add(derivedMsmtValue);
					}
				}
				// A site row uses the descriptor "site#~#~#"; without a site the row is reported
				// without a descriptor.
				if (sitename != null && !sitename.equalsIgnoreCase("NULL")
						&& sitename.length() != 0)
				{
					String test_desc = sitename + "#~#~#";
					addNewMeasure(test_desc, fields);
				}
				else
				{
					addNewMeasure(fields);
				}

			}
			else
			{
				// Per-descriptor mode: result maps column -> function -> (descriptor ->
				// one-element list), and the descriptors found under the first measure entry
				// decide which rows are produced.
				if (measureList == null || measureList.size() == 0)
					return;

				Double derivedMsmtValue = new Double(-1);
				String msmt_name = (String) measureList.get(0);

				if (msmt_name == null)
					return;

				StringTokenizer mtok = new StringTokenizer(msmt_name, ":");
				if (mtok.countTokens() < 3)
					return;

				Hashtable msmt = (Hashtable) result.get(mtok.nextToken());

				if (msmt == null)
					return;

				Hashtable msmtList = (Hashtable) msmt.get(mtok.nextToken());
				if (msmtList == null)
					return;

				// One row per descriptor, with one field per measure entry in measureList order.
				Iterator it = msmtList.keySet().iterator();
				while (it.hasNext())
				{
					ArrayList fields = new ArrayList();
					String desc = (String) it.next();
					ArrayList valueSet = (ArrayList) msmtList.get(desc);
					// A descriptor missing under a column or function gets -5 in that field. A
					// null or short entry, or a missing column or function, adds -5 and stops the
					// loop, so that row has fewer fields than there are entries.
					for (int msCount = 0; msCount < measureList.size(); msCount++)
					{
						String measure_name = (String) measureList.get(msCount);

						if (measure_name == null)
						{
							fields.add(new Double(-5));
							break;
						}

						StringTokenizer mstk = new StringTokenizer(
								measure_name, ":");
						if (mstk.countTokens() < 3)
						{
							fields.add(new Double(-5));
							break;
						}
						Hashtable mainList = (Hashtable) result.get(mstk
								.nextToken());

						if (mainList == null)
						{
							fields.add(new Double(-5));
							break;
						}

						Hashtable innerList = (Hashtable) mainList.get(mstk
								.nextToken());
						if (innerList == null)
						{
							fields.add(new Double(-5));
							break;
						}
						valueSet = (ArrayList) innerList.get(desc);

						if (valueSet != null)
						{
							derivedMsmtValue = (Double) valueSet.get(0);
							fields.add(derivedMsmtValue);
						}
						else
						{
							fields.add(new Double(-5));
						}
					}

					// if descriptor starts with +
					if (desc.startsWith("+") || desc.indexOf("+") >= 0)
					{
						// Keeps the text after the first '+': "+disk1" becomes "disk1", while a
						// bare "+" leaves nothing and stays "+".
						String tmpDesc = desc.substring(desc.indexOf("+") + 1);
						if (tmpDesc != null && tmpDesc.length() > 0)
							desc = tmpDesc;
					}

					// A site row uses "site#~#~#" followed by the descriptor, or the site part
					// alone for a bare "+"; without a site a bare "+" row has no descriptor.
					if (sitename != null && !sitename.equalsIgnoreCase("NULL")
							&& sitename.length() != 0)
					{
						String test_desc = sitename + "#~#~#" + desc;
						if (desc.length() >= 1 && !desc.equals("+"))
							addNewMeasure(test_desc, fields);
						else
							addNewMeasure(sitename + "#~#~#", fields);
					}
					else
					{
						if (desc.length() >= 1 && !desc.equals("+"))
						{
							addNewMeasure(desc, fields);
						}
						else
						{
							addNewMeasure(fields);
						}
					}
				}
			}

			// Runs once per site, so each site appends the column/function pairs again. A column
			// with nothing stored is skipped; a column present without the function adds null to
			// ddVector.
			if (needToStoreMeasuresForDD)
			{
				String testName = "";
				String measureName = "";
				Hashtable infoList = null;

				for (int z = 0; z < measureList.size(); z++)
				{
					String measure = (String) measureList.get(z);
					StringTokenizer mtok = new StringTokenizer(measure, ":");
					testName = mtok.nextToken();
					measureName = mtok.nextToken();

					if (getMeasuresForDD != null && getMeasuresForDD.size() > 0)
					{
						Object tmp = getMeasuresForDD.get(testName);
						if (tmp != null && ((Hashtable) tmp).size() > 0)
						{
							infoList = (Hashtable) ((Hashtable) tmp)
									.get(measureName);
							ddVector.add(infoList);
						}
					}
				}
			}
		}
	}

	/**
	 * Function use to process data according to function defined
	 */
	public final Hashtable process(String entityName, String wrapper_name,
			String siteName)
	{
		// measurement name vs (function name vs factor)
		Hashtable functionsToUse_ = new Hashtable();
		// Boxed so it can travel in the reflective argument array; processData declares that slot
		// as primitive boolean so it matches the collapsed_info parameter of the function methods.
		Boolean returnInfos = new Boolean(aggregateInfos);
		Hashtable outputResult = new Hashtable();
		// getting test name
		if (testName == null)
			testName = agg.getTestName(entityName);

		List measurementNames = measureList;
		// Entries are ':'-separated with the host first; nodes keeps only the host, and the full
		// entry is used only when the test is site-separated.
		List managed_component_nodes = agg.getManagedComponents(wrapper_name);
		List nodes = new ArrayList();
		ArrayList nodes_with_siteDetails = new ArrayList();
		EgAggregateHelper aggHelper = new EgAggregateHelper();
		boolean site_Separated = false;
		Vector siteInfo = new Vector();
		siteInfo.add(testName);
		// A one-element request holding the test name returns test name -> Boolean; true keeps
		// whole component entries so rows are matched on port and descriptor prefix as well as
		// host.
		Hashtable site_separation_Info = aggHelper.getAggregateData(siteInfo);
		if (site_separation_Info != null)
		{
			site_Separated = ((Boolean) site_separation_Info.get(testName))
					.booleanValue();
		}
		// Example: entry "h1:8080" with site "S" adds "h1:NULL:NULL:S" when not site-separated and
		// "h1:8080:S" when site-separated; with no site the ":S" is left off.
		for (int i = 0; i < managed_component_nodes.size(); i++)
		{
			String m = (String) managed_component_nodes.get(i);
			StringTokenizer tkz = new StringTokenizer(m, ":");
			String name = tkz.nextToken();
			nodes.add(name);
			if (!site_Separated)
			{
				if (siteName != null && !siteName.equalsIgnoreCase("NULL")
						&& siteName.length() > 0)
				{
					nodes_with_siteDetails.add((name + ":" + "NULL" + ":"
							+ "NULL" + ":" + siteName));
				}
				else
				{
					nodes_with_siteDetails.add((name + ":" + "NULL" + ":"
							+ "NULL"));
				}
			}
			else
			{
				if (siteName != null && !siteName.equalsIgnoreCase("NULL")
						&& siteName.length() > 0)
				{
					nodes_with_siteDetails.add(m + ":" + siteName);
				}
				else
				{
					nodes_with_siteDetails.add(m);
				}
			}
		}
		// descriptor key vs measurement times used in this run
		Hashtable msmnt_lastTime = new Hashtable();
		// measurement name vs its functions joined with '#'
		Hashtable msmnt_info_list = new Hashtable();
		// measurement name vs (descriptor key vs measured values)
		Hashtable eachInfo_msmnt_val = new Hashtable();
		// Column -> unit, taken from the optional "measureUnit" entry of the query answer; avg and
		// avg_sum round up when it is "Number".
		Hashtable measureListUnitMappingTable = null;
		// Distinct columns joined with ',', used as the select list.
		String infoName_concat_string = "";
		List infoName_to_include = new ArrayList();
		// Keys in the same host:port:site:info form as the row keys built below; matching rows are
		// dropped when no include or exclude list is set.
		List componentInfoList = agg.getComponentsInfo(entityName,
				wrapper_name);

		// Without managed components nothing is queried and an empty table, not null, is returned.
		if (nodes != null && nodes.size() > 0)
		{
			// fetching functions to be applied to each measurements
			for (int i = 0; i < measurementNames.size(); i++)
			{
				// Groups the entries by column: "A:sum:x" and "A:avg:y" give msmnt_info_list A ->
				// "sum#avg" and functionsToUse_ A -> {sum=x, avg=y}. The first entry for a column
				// also creates its value table and appends it to the select list.
				String measurementName_functionName = (String) measurementNames
						.get(i);
				StringTokenizer strtok = new StringTokenizer(
						measurementName_functionName, ":");
				String scriptName1 = strtok.nextToken();
				String measName = strtok.nextToken();
				String function1 = strtok.nextToken();

				if (msmnt_info_list.containsKey(scriptName1))
				{
					String temp_infoName = (String) msmnt_info_list
							.get(scriptName1);
					temp_infoName = temp_infoName + "#" + measName;
					Hashtable tempInfoMap = (Hashtable) functionsToUse_
							.get(scriptName1);
					msmnt_info_list.put(scriptName1, temp_infoName);
					tempInfoMap.put(measName, function1);
					functionsToUse_.put(scriptName1, tempInfoMap);
				}
				else
				{
					msmnt_info_list.put(scriptName1, measName);
					eachInfo_msmnt_val.put(scriptName1, new Hashtable());
					Hashtable temp_tempInfoMap = new Hashtable();

					temp_tempInfoMap.put(measName, function1);
					functionsToUse_.put(scriptName1, temp_tempInfoMap);

					infoName_to_include.add(scriptName1);
					infoName_concat_string += scriptName1 + ",";
				}
			}
			// Drops the trailing comma: "A,B," becomes "A,B".
			if (infoName_concat_string.indexOf(",") > -1)
			{
				infoName_concat_string = infoName_concat_string.substring(0,
						infoName_concat_string.length() - 1);
			}
			try
			{

				List details = agg.getAssociatedComponents(agg
						.getWrapperType(wrapper_name)
						+ ":" + wrapper_name, true);
				Vector vector1 = null;
				// StateTest_ag sends its table name and the grouped function map, with the
				// component details and table added under marker keys, instead of a built query.
				if (entity.equals("StateTest_ag"))
				{
					vector1 = new Vector();
					vector1.add(entity);
					msmnt_info_list.put("$MANAGED_COMPONENTS$", details);
					msmnt_info_list.put("$TABLENAME$", entity);
					vector1.add(msmnt_info_list);
				}
				else if (entity.endsWith("_agx"))
				{
					// For "_agx" entities the select list comes from a lookup keyed
					// "entity#testName" rather than from measureList; without an entry for
					// testName, vector1 stays null and process returns null.
					Vector info = new Vector();
					info.add(entity + "#" + testName);
					Hashtable infoHash = aggHelper.getAggregateData(info);
					if (infoHash != null && infoHash.containsKey(testName))
					{
						String agx_test_msmts = (String) infoHash
								.get(testName);
						vector1 = getAggregateMeasurementValues(testName,
								nodes, agx_test_msmts, siteName);

					}
				}
				else
				{
					vector1 = getAggregateMeasurementValues(testName, nodes,
							infoName_concat_string, siteName);
				}

				// A request must have exactly two elements; otherwise nothing is run and null is
				// returned.
				if (vector1 == null || vector1.size() != 2)
					return null;
				// The answer is read by key: "measureList" (column names in row order),
				// "resultSet" (String[] rows) and optionally "measureUnit".
				Hashtable hashtable2 = aggHelper.getAggregateData(vector1);

				// An empty answer also forgets the previous run's times, so on the next run no row
				// counts as reused.
				if (hashtable2 == null || hashtable2.isEmpty())
				{
					previousMsmtTime.clear();
					return null;
				}

				if (hashtable2 != null && hashtable2.size() > 0)
				{
					// column names in the order of the values in each row
					ArrayList measure_AheadList = (ArrayList) hashtable2
							.get("measureList");
					List resultset = (LinkedList) hashtable2.get("resultSet");
					if (hashtable2.containsKey("measureUnit"))
					{
						measureListUnitMappingTable = (Hashtable) hashtable2
								.get("measureUnit");
					}
					// upper-cased descriptor vs the first spelling seen
					Hashtable tmp_testDescMapping = new Hashtable();

					if (resultset != null && resultset.size() > 0)
					{
						// records whose time was not used in the previous run
						Hashtable tmpLastMsmntHt = new Hashtable();
						// records whose time was already used in the previous
						// run
						Hashtable tmpSelLstMsmntHt = new Hashtable();
						// first reused record of descriptors without new
						// records
						Hashtable hashToStorePrvsLstRec = new Hashtable();

						// Pass one only sorts rows, per key, into new ones and ones whose time the
						// previous run used. Pass two repeats the same filters, keeps at most one
						// reused row per key, and collects values. The filters of both passes must
						// stay identical, or pass two cannot recognise the row kept in between.
						for (int rsCount = 0; rsCount < resultset.size(); rsCount++)
						{
							String infoNames[] = (String[]) resultset
									.get(rsCount);
							boolean isInclude = true;
							// With the query from getAggregateMeasurementValues a row is
							// trgt_host, port_no, site_name, info, msmt_time, then one field per
							// selected column. desc_str is the info before '+'; an info without
							// '+' makes substring throw, and the catch below ends the scan.
							String desc = infoNames[3];
							String desc_str = desc.substring(0, desc
									.indexOf("+"));
							int idx = desc.indexOf("+");
							String tmpDesc = "";
							if (idx >= 0)
							{
								// A bare "+" bypasses the include and exclude checks and is kept.
								if (desc.length() > 1)
								{
									tmpDesc = desc.substring(idx + 1);
									// Include mode keeps only descriptors equal to an entry or
									// matching one through isMatch.
									if (!_info_include.isEmpty())
									{
										// Only Include Descriptors
										isInclude = false;
										if (_info_include.contains(tmpDesc))
										{
											isInclude = true;
										}
										else
										{
											for (int id = 0; id < _info_include
													.size(); id++)
											{
												if (isMatch(tmpDesc,
														(String) _info_include
																.get(id)))
												{
													isInclude = true;
													break;
												}

											}
											if (!isInclude)
											{
												continue;
											}
										}
									}
									else if (_info != null)
									{
										// Exclude mode skips descriptors equal to an entry or
										// matching one through isMatch; isInclude here records a
										// match. With an empty list nothing is skipped.
										if (_info.contains(tmpDesc))
										{
											continue;
										}
										else
										{
											isInclude = false;
											for (int id = 0; id < _info
													.size(); id++)
											{
												if (isMatch(tmpDesc,
														(String) _info.get(id)))
												{
													isInclude = true;
													break;
												}

											}
											if (isInclude)
											{
												continue;
											}
										}
									}
								}

								String measL = infoNames[0];
								String scriptN = infoNames[1];
								String infoValue = infoNames[2];

								// skip records of components not managed here
								if (!site_Separated)
								{
									// Component check when not site-separated: the row's host with
									// NULL port and descriptor, plus its site if the row has one,
									// must be among the managed entries; host "h1" with site "S"
									// is looked up as "h1:NULL:NULL:S".
									if (infoValue != null
											&& !infoValue
													.equalsIgnoreCase("NULL")
											&& infoValue.length() > 0)
									{
										if (nodes_with_siteDetails != null
												&& !nodes_with_siteDetails
														.contains(measL + ":"
																+ "NULL" + ":"
																+ "NULL" + ":"
																+ infoValue))
										{
											continue;
										}
									}
									else
									{
										if (nodes_with_siteDetails != null
												&& !nodes_with_siteDetails
														.contains(measL + ":"
																+ "NULL" + ":"
																+ "NULL"))
										{
											continue;
										}
									}
								}
								else if (desc_str != null
										&& desc_str.length() > 0)
								{
									// Site-separated with a descriptor prefix: the lookup is
									// host:port:prefix, plus :site when the row has one.
									if (infoValue != null
											&& !infoValue
													.equalsIgnoreCase("NULL")
											&& infoValue.length() > 0)
									{
										if (nodes_with_siteDetails != null
												&& !nodes_with_siteDetails
														.contains(measL + ":"
																+ scriptN + ":"
																+ desc_str
																+ ":"
																+ infoValue))
										{
											continue;
										}
									}
									else
									{
										if (nodes_with_siteDetails != null
												&& !nodes_with_siteDetails
														.contains(measL + ":"
																+ scriptN + ":"
																+ desc_str))
										{
											continue;
										}
									}
								}
								else
								{
									// Site-separated without a prefix: the lookup is host:port,
									// plus :site when present.
									if (infoValue != null
											&& !infoValue
													.equalsIgnoreCase("NULL")
											&& infoValue.length() > 0)
									{
										if (nodes_with_siteDetails != null
												&& !nodes_with_siteDetails
														.contains(measL + ":"
																+ scriptN + ":"
																+ infoValue))
										{
											continue;
										}
									}
									else
									{
										if (nodes_with_siteDetails != null
												&& !nodes_with_siteDetails
														.contains(measL + ":"
																+ scriptN))
										{
											continue;
										}
									}
								}
								StringBuffer str_buffer = new StringBuffer();
								str_buffer.append(infoNames[0]);
								str_buffer.append(":");
								str_buffer.append(infoNames[1]);
								str_buffer.append(":");
								str_buffer.append(infoNames[2]);
								str_buffer.append(":");
								str_buffer.append(infoNames[3]);

								// Key of the row's series, e.g. "h1:8080:S:+disk1"; rows sharing a
								// key are aggregated together.
								String key = str_buffer.toString();

								// Without filter lists, keys listed in agg's component info are
								// dropped.
								if (incAll_OR_excNone_Infos)
								{
									if (componentInfoList != null
											&& componentInfoList.contains(key))
									{
										continue;
									}
								}

								boolean isPrevious = false;
								// A row is reused when the previous run recorded its measurement
								// time for this key.
								if (previousMsmtTime.containsKey(key))
								{
									ArrayList prvMsmtTime_list = (ArrayList) previousMsmtTime
											.get(key);
									if (prvMsmtTime_list != null
											&& prvMsmtTime_list
													.contains(infoNames[4]))
									{
										isPrevious = true;
										if (tmpSelLstMsmntHt.containsKey(key))
										{
											ArrayList prvsLst_values = (ArrayList) tmpSelLstMsmntHt
													.get(key);
											prvsLst_values.add(infoNames);
										}
										else
										{
											ArrayList prvsLst_values = new ArrayList();
											prvsLst_values.add(infoNames);
											tmpSelLstMsmntHt.put(key,
													prvsLst_values);
										}
									}

								}
								if (!isPrevious)
								{
									if (tmpLastMsmntHt.containsKey(key))
									{
										ArrayList aggrVal = (ArrayList) tmpLastMsmntHt
												.get(key);
										aggrVal.add(infoNames);
									}
									else
									{
										ArrayList lst_msmnt_values = new ArrayList();
										lst_msmnt_values.add(infoNames);
										tmpLastMsmntHt.put(key,
												lst_msmnt_values);
									}
								}

							}
						}

						// descriptors having only already used records keep
						// their first one
						if (!tmpSelLstMsmntHt.isEmpty())
						{
							// A key seen in this window only through reused rows keeps its first
							// such row; a key that also has new rows keeps none of its reused
							// ones.
							Iterator prvsLst_exceptional_rec_keys = tmpSelLstMsmntHt
									.keySet().iterator();
							while (prvsLst_exceptional_rec_keys.hasNext())
							{
								String prvsKey = (String) prvsLst_exceptional_rec_keys
										.next();
								if (!tmpLastMsmntHt.containsKey(prvsKey))
								{
									ArrayList lstValues = (ArrayList) tmpSelLstMsmntHt
											.get(prvsKey);
									if (lstValues != null)
									{
										// Removes from the end down to index 1, leaving only the
										// first row.
										for (int x = lstValues.size() - 1; x > 0; x--)
										{
											lstValues.remove(x);
										}
										hashToStorePrvsLstRec.put(prvsKey,
												lstValues);
									}
								}
							}
						}
						// Pass two: the filters below repeat pass one exactly.
						for (int rsCount = 0; rsCount < resultset.size(); rsCount++)
						{
							String infoNames[] = (String[]) resultset
									.get(rsCount);
							boolean isInclude = true;
							String desc = infoNames[3];
							String desc_str = desc.substring(0, desc
									.indexOf("+"));
							int idx = desc.indexOf("+");
							String tmpDesc = "";
							if (idx >= 0)
							{
								if (desc.length() > 1)
								{
									tmpDesc = desc.substring(idx + 1);
									if (!_info_include.isEmpty())
									{
										// Only Include Descriptors
										isInclude = false;
										if (_info_include.contains(tmpDesc))
										{
											isInclude = true;
										}
										else
										{
											for (int id = 0; id < _info_include
													.size(); id++)
											{
												if (isMatch(tmpDesc,
														(String) _info_include
																.get(id)))
												{
													isInclude = true;
													break;
												}
											}
											if (!isInclude)
											{
												continue;
											}
										}
									}
									else if (_info != null)
									{
										if (_info.contains(tmpDesc))
										{
											continue;
										}
										else
										{
											isInclude = false;
											for (int id = 0; id < _info
													.size(); id++)
											{
												if (isMatch(tmpDesc,
														(String) _info.get(id)))
												{
													isInclude = true;
													break;
												}
											}
											if (isInclude)
											{
												continue;
											}
										}
									}
								}

								String measL = infoNames[0];
								String scriptN = infoNames[1];
								String infoValue = infoNames[2];

								// skip records of components not managed here
								if (!site_Separated)
								{
									if (infoValue != null
											&& !infoValue
													.equalsIgnoreCase("NULL")
											&& infoValue.length() > 0)
									{
										if (nodes_with_siteDetails != null
												&& !nodes_with_siteDetails
														.contains(measL + ":"
																+ "NULL" + ":"
																+ "NULL" + ":"
																+ infoValue))
										{
											continue;
										}
									}
									else
									{
										if (nodes_with_siteDetails != null
												&& !nodes_with_siteDetails
														.contains(measL + ":"
																+ "NULL" + ":"
																+ "NULL"))
										{
											continue;
										}
									}
								}
								else if (desc_str != null
										&& desc_str.length() > 0)
								{
									if (infoValue != null
											&& !infoValue
													.equalsIgnoreCase("NULL")
											&& infoValue.length() > 0)
									{
										if (nodes_with_siteDetails != null
												&& !nodes_with_siteDetails
														.contains(measL + ":"
																+ scriptN + ":"
																+ desc_str
																+ ":"
																+ infoValue))
										{
											continue;
										}
									}
									else
									{
										if (nodes_with_siteDetails != null
												&& !nodes_with_siteDetails
														.contains(measL + ":"
																+ scriptN + ":"
																+ desc_str))
										{
											continue;
										}
									}
								}
								else
								{
									if (infoValue != null
											&& !infoValue
													.equalsIgnoreCase("NULL")
											&& infoValue.length() > 0)
									{
										if (nodes_with_siteDetails != null
												&& !nodes_with_siteDetails
														.contains(measL + ":"
																+ scriptN + ":"
																+ infoValue))
										{
											continue;
										}
									}
									else
									{
										if (nodes_with_siteDetails != null
												&& !nodes_with_siteDetails
														.contains(measL + ":"
																+ scriptN))
										{
											continue;
										}
									}
								}
								StringBuffer str_buffer = new StringBuffer();
								str_buffer.append(infoNames[0]);
								str_buffer.append(":");
								str_buffer.append(infoNames[1]);
								str_buffer.append(":");
								str_buffer.append(infoNames[2]);
								str_buffer.append(":");
								str_buffer.append(infoNames[3]);

								String key = str_buffer.toString();

								if (incAll_OR_excNone_Infos)
								{
									if (componentInfoList != null
											&& componentInfoList.contains(key))
									{
										continue;
									}
								}

								// Measurement time, field 4 of the row.
								String msmtTime = infoNames[4];
								if (previousMsmtTime.containsKey(key))
								{
									ArrayList prvMsmtTime_list = (ArrayList) previousMsmtTime
											.get(key);
									if (prvMsmtTime_list != null
											&& prvMsmtTime_list
													.contains(msmtTime))
									{
										boolean isPrevious = true;
										// A reused row passes only if it is the very row kept
										// above, compared field by field. Its sum columns are then
										// set to "0" in the shared row array, so a column with a
										// sum function adds 0 from it while the other fields keep
										// their values.
										if (!hashToStorePrvsLstRec.isEmpty())
										{
											ArrayList prvsLst_values_forVerification = (ArrayList) hashToStorePrvsLstRec
													.get(key);
											if (prvsLst_values_forVerification != null
													&& !prvsLst_values_forVerification
															.isEmpty()
													&& Arrays
															.equals(
																	infoNames,
																	(String[]) prvsLst_values_forVerification
																			.get(0)))
											{
												// reuse the kept record, but
												// without its summed measures
												isPrevious = false;
												int size1 = measures_with_sum_fn
														.size();

												if (size1 > 0)
												{
													for (int cnt = 0; cnt < size1; cnt++)
													{
														// Positions come from computeMeasures as column
														// index + 5.
														infoNames[((Integer) measures_with_sum_fn
																.get(cnt))
																.intValue()] = "0";
													}
												}
											}
										}
										if (isPrevious)
										{
											continue;
										}
									}
								}

								// Times used in this run are recorded under the key before the
								// case folding below; after the scan they replace the previous
								// run's times for that key.
								if (msmnt_lastTime.containsKey(key))
								{
									ArrayList times = (ArrayList) msmnt_lastTime
											.get(key);
									if (times != null
											&& !times.contains(msmtTime))
									{
										times.add(msmtTime);
									}
								}
								else
								{
									ArrayList times = new ArrayList();
									times.add(msmtTime);
									msmnt_lastTime.put(key, times);
								}

								// descriptors differing only in case share one
								// key
								if (!desc.equals("+"))
								{
									// Example: if "+Disk" was seen first, a later "+DISK" row's
									// key ends in "+Disk", so both feed one value list. The
									// mapping spans all hosts and columns of this call.
									String upperDesc = desc.toUpperCase();
									if (tmp_testDescMapping
											.containsKey(upperDesc))
									{
										String tmp_desc = (String) tmp_testDescMapping
												.get(upperDesc);
										str_buffer.setLength(0);
										str_buffer.append(infoNames[0]);
										str_buffer.append(":");
										str_buffer.append(infoNames[1]);
										str_buffer.append(":");
										str_buffer.append(infoNames[2]);
										str_buffer.append(":");
										str_buffer.append(tmp_desc);
										key = str_buffer.toString();
									}
									else
									{
										tmp_testDescMapping.put(desc
												.toUpperCase(), desc);
									}
								}

								// Field l + 5 holds column l of the answer's measureList.
								if (measure_AheadList != null
										&& measure_AheadList.size() > 0)
								{
									for (int l = 0; l < measure_AheadList
											.size(); l++)
									{
										// The lookup upper-cases the column name, so values are
										// stored only for columns whose measureList spelling is
										// upper case; others find no table and are not stored.
										Hashtable tmp = (Hashtable) eachInfo_msmnt_val
												.get(((String) measure_AheadList
														.get(l)).toUpperCase());
										// A field that does not parse as a double throws, and the
										// catch below ends the scan with the values gathered so
										// far.
										double aggregation = Double
												.parseDouble(infoNames[l + 5]);

										if (tmp != null)
										{
											if (tmp.size() > 0
													&& tmp.containsKey(key))
											{
												((ArrayList) tmp.get(key))
														.add(new Double(
																aggregation));
											}
											else
											{
												List vect_temp = new ArrayList();
												vect_temp.add(new Double(
														aggregation));
												tmp.put(key, vect_temp);
											}
										}
									}
								}
							}
						}
					}
				}

			}
			catch (Exception e)
			{
				// Failures are only printed; processing continues with whatever was collected.
				e.printStackTrace();
			}

			// Merged on every call that reaches this point, so each key keeps the times of the
			// latest run that saw it. When no data comes back at all the map is cleared
			// instead, and nothing counts as reused next time.
			previousMsmtTime.putAll(msmnt_lastTime);
			// Every column of measureList has a table from the grouping step, so this returns null
			// only for an empty measure list; columns with no rows still reach the functions with
			// empty tables.
			if (eachInfo_msmnt_val == null || eachInfo_msmnt_val.size() == 0)
				return null;

			// apply the functions of each measurement to its values
			for (Iterator column_names = eachInfo_msmnt_val.keySet()
					.iterator(); column_names.hasNext();)
			{
				Hashtable valueSetPerMeasure = new Hashtable();
				String msmnt_name = (String) column_names.next();
				Hashtable infoVsTheirValue = (Hashtable) eachInfo_msmnt_val
						.get(msmnt_name);
				// The functions to apply are looked up by agg from the '#'-joined names in
				// msmnt_info_list.
				List functionsForMeasurement = agg.getFunctionsForMeasurement(
						msmnt_name, msmnt_info_list);
				Hashtable funcMap = (Hashtable) functionsToUse_
						.get(msmnt_name);
				String measureUnit;
				// Columns without a unit get "", which avg and avg_sum do not treat as "Number".
				if (measureListUnitMappingTable != null
						&& !measureListUnitMappingTable.isEmpty()
						&& measureListUnitMappingTable.containsKey(msmnt_name))
				{
					measureUnit = (String) measureListUnitMappingTable
							.get(msmnt_name);
				}
				else
				{
					measureUnit = "";
				}

				for (int f = 0; f < functionsForMeasurement.size(); f++)
				{
					String functionName = (String) functionsForMeasurement
							.get(f);
					String messageFromUser = (String) funcMap.get(functionName);
					Hashtable innerTmpMap;
					// pct reads its operands from configuration as
					// "column:function:factor,column:function:factor" and takes the value tables
					// of those two columns.
					if (functionName.equalsIgnoreCase("pct"))
					{
						// numerator and denominator given as
						// "measurement:function:factor", separated by ','
						String messageForUI = agg.getValue("SPECIAL_FUNCTION",
								entity + ":" + msmnt_name);
						// The part before the first ',' is the numerator spec and the rest the
						// denominator spec, each split into column, function and factor on ':'.
						String numeratorSpec = messageForUI.substring(0,
								messageForUI.indexOf(","));
						StringTokenizer numTok = new StringTokenizer(
								numeratorSpec, ":");
						String numerator_name = numTok.nextToken();
						String numeratorFunction = numTok.nextToken();
						String numeratorMessage = numTok.nextToken();
						Hashtable numerator_values_ = (Hashtable) eachInfo_msmnt_val
								.get(numerator_name);
						String denominatorSpec = messageForUI
								.substring(messageForUI.indexOf(",") + 1);
						StringTokenizer denTok = new StringTokenizer(
								denominatorSpec, ":");
						String denominator_name = denTok.nextToken();
						String denominatorFunction = denTok.nextToken();
						String denominatorMessage = denTok.nextToken();
						Hashtable denominator_values_ = (Hashtable) eachInfo_msmnt_val
								.get(denominator_name);
						// The ten arguments must keep this order and these types to match pct
						// through getMethod.
						innerTmpMap = processData(functionName, (new Object[] {
								functionName, returnInfos, numerator_values_,
								denominator_values_, numeratorMessage,
								denominatorMessage, numerator_name,
								denominator_name, numeratorFunction,
								denominatorFunction }));
					}
					else
					{
						// The other functions share the argument list (String, boolean, Hashtable,
						// String, String, String); a null factor or value table makes processData
						// return null.
						innerTmpMap = processData(functionName, (new Object[] {
								functionName, returnInfos, infoVsTheirValue,
								messageFromUser, msmnt_name, measureUnit }));
					}
					// Each function's result is stored under its own name: a Double in collapsed
					// mode, otherwise a descriptor -> one-element list table.
					if (aggregateInfos)
					{
						valueSetPerMeasure.put(functionName,
								(Double) innerTmpMap.get(functionName));
					}
					else
					{
						valueSetPerMeasure.put(functionName,
								(Hashtable) innerTmpMap.get(functionName));
					}
				}
				outputResult.put(msmnt_name, valueSetPerMeasure);
			}
		}
		// Column -> (function -> result), the shape computeMeasures reads.
		return outputResult;
	}

	/**
	 * Function to use method corresponding to dynamic function mapping
	 * 
	 * @param functionName_To_Use - represents function name corresponding to
	 *        which
	 *        appropriate method will be called
	 * @param parameters - Array containing list of arguments corresponding to
	 *        invoked method
	 */
	public final Hashtable processData(String functionName_To_Use,
			Object parameters[])
	{
		try
		{

			// Methods are resolved on EgAggregateTest, so the name must be a public method
			// declared or inherited there.
			Class cl = Class.forName("EgAggregateTest");

			Class parameterTypes[] = null;
			if (parameters != null)
			{
				parameterTypes = new Class[parameters.length];

				// Parameter types are the runtime classes of the arguments, except slot 1, which
				// is the primitive boolean. getMethod needs exact matches, so a Hashtable subclass
				// or a null argument (getClass throws) fails the lookup.
				for (int i = 0; i < parameters.length; i++)
				{
					if (i == 1)
					{
						parameterTypes[i] = boolean.class;
					}
					else
					{
						parameterTypes[i] = parameters[i].getClass();
					}
				}
			}

			return (Hashtable) cl.getMethod(functionName_To_Use,
					parameterTypes).invoke(this, parameters);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, including an exception thrown by the invoked method, is printed and
			// yields null.
			return null;
		}

	}

	/*
	 * Function to get values of measurements from master table
	 * @param tableName - name of table from which data is to be fetched
	 * @param nodeNames - exact node names from which values are to be
	 * generated
	 * @param concate_measurement_Names - names of measurements whose values
	 * are required.
	 * @param siteName - site to restrict the query to
	 */
	public final Vector getAggregateMeasurementValues(String tableName,
			List nodeNames, String concate_measurementName_list, String siteName)
	{
		Vector vec = new Vector();
		// measureTime widens the window by the tolerance share of one period at both ends. With n
		// = 3, measurePeriod 300000 and tolerance 0.1 it is 30000, giving offsets of -930000 for
		// the start and 30000 for the end.
		long measureTime = Math.round(this.testerInfo.getTolerance()
				* this.measurePeriod);
		String MSMT_START_TIME = this.dateInfo.egetDateForAggTest(
				-(n * this.measurePeriod + measureTime), false);
		String MSMT_END_TIME = this.dateInfo.egetDateForAggTest(measureTime,
				false);
		int node_count = 0;
		StringBuffer queryBuffer = new StringBuffer();
		if (nodeNames != null && nodeNames.size() > 0)
		{
			node_count = nodeNames.size();
		}
		// required fields are fetched.
		queryBuffer
				.append("select trgt_host,port_no,site_name,info,msmt_time,");
		// The columns follow the five fixed fields that process reads by position.
		queryBuffer.append(concate_measurementName_list);
		queryBuffer.append(" from ");
		queryBuffer.append(tableName);
		queryBuffer.append(" where ");
		queryBuffer.append("msmt_time between ");
		// Times and hosts stay as markers such as $MSMT_START_TIME$; the map returned with the
		// query carries their values.
		queryBuffer.append("$MSMT_START_TIME$");
		queryBuffer.append(" AND ");
		queryBuffer.append("$MSMT_END_TIME$");

		// The site is inlined with single quotes doubled: a'b becomes 'a''b'.
		if (siteName != null && this.agg.isSiteOrientedTest(this.entity))
		{
			queryBuffer.append(" and site_name = '"
					+ siteName.replace("'", "''") + "'");
		}

		// Several hosts use an IN list, one host an equality test on the same marker; with no
		// hosts the query has no host condition.
		if (node_count > 1)
		{
			queryBuffer.append(" and trgt_host in ( ");
			queryBuffer.append("$MANAGED_COMPONENTS$ ");
			queryBuffer.append(")");
		}
		else if (node_count == 1)
		{
			queryBuffer.append(" and trgt_host = ");
			queryBuffer.append("$MANAGED_COMPONENTS$ ");
		}
		vec.add(queryBuffer.toString());

		Hashtable hash = new Hashtable();
		hash.put("$MSMT_START_TIME$", MSMT_START_TIME);
		hash.put("$MSMT_END_TIME$", MSMT_END_TIME);
		hash.put("$MANAGED_COMPONENTS$", nodeNames);
		hash.put("$TABLENAME$", this.entity);
		hash.put("$REPORTINGNAME$", this.reportingName);

		vec.add(hash);
		// Always [query, marker map], the two-element shape process requires.
		return vec;
	}

	/**
	 * Function to fetch minimum value among measured values within a measurement
	 * period
	 * @param MeasName - function name, used as key of the result
	 * @param collapsed_info - whether descriptors are aggregated into one value
	 * @param infoWithValue - an hastable containing info name vs corresponding
	 *        measured values
	 * @param messageFromUser - factor given as "unit#factor"
	 * @param testDescriptorName - measurement name
	 * @param measureUnit - unit of the measurement
	 */
	public final Hashtable min(String MeasName, boolean collapsed_info,
			Hashtable infoWithValue, String messageFromUser,
			String testDescriptorName, String measureUnit)
	{

		Hashtable returnMap = new Hashtable();
		Hashtable tempMeasureInfoList = new Hashtable();

		// -7 marks "no value yet", since valid values are not negative; a key whose values are all
		// negative keeps -7, which then goes through processFactors and is stored.
		double derivedMeasuredValue = -7;
		boolean measures_not_available = true;
		double msmtValue = -7;
		List tempInfos = null;
		if (!(collapsed_info))
			tempInfos = new ArrayList();

		Iterator iterator = infoWithValue.keySet().iterator();

		while (iterator.hasNext())
		{
			String msmnt_info = (String) iterator.next();
			if (!(collapsed_info))
				tempInfos.add(msmnt_info.substring(msmnt_info.indexOf("+")));
			derivedMeasuredValue = -7;

			ListIterator measureValueList = ((ArrayList) (infoWithValue
					.get(msmnt_info))).listIterator();
			while (measureValueList.hasNext())
			{
				double tempMeasuredValues = ((Double) measureValueList.next())
						.doubleValue();
				// Negative values, such as the -5 marker, are skipped; the first value of 0 or
				// more clears measures_not_available for the whole call.
				if (tempMeasuredValues < 0)
					continue;
				measures_not_available = false;
				// Example: with [100, 0] stored for this test, 150 becomes 0 while 80 is kept.
				if ((this.zeroMeasures.containsKey(testName)))
				{
					Vector temp = (Vector) this.zeroMeasures.get(testName);
					double maxValueForZeroMeasure = ((Double) temp.get(0))
							.doubleValue();
					double zeroMeasureCount = ((Double) temp.get(1))
							.doubleValue();

					if (tempMeasuredValues > maxValueForZeroMeasure)
					{
						tempMeasuredValues = zeroMeasureCount;

					}
				}
				// msmtValue holds the smallest value over all keys, derivedMeasuredValue the
				// smallest for the current key.
				if (collapsed_info)
				{
					if (msmtValue == -7)
						msmtValue = tempMeasuredValues;
					else if (msmtValue > tempMeasuredValues)
						msmtValue = tempMeasuredValues;
				}
				else
				{
					if (derivedMeasuredValue == -7)
						derivedMeasuredValue = tempMeasuredValues;
					else if (derivedMeasuredValue > tempMeasuredValues)
						derivedMeasuredValue = tempMeasuredValues;
				}
			}


			// The per-key minimum is scaled and rounded to four places before it is stored.
			derivedMeasuredValue = Double.parseDouble(this.round(
					processFactors(messageFromUser, derivedMeasuredValue), 4));

			if (collapsed_info)
			{
				// Collapsed mode still records each key's own minimum in the DD detail, under the
				// full key.
				fillHashForDD_2(testDescriptorName, msmnt_info, MeasName,
						derivedMeasuredValue);
			}
			else
			{
				/*
				 * Collapse the information list into one for each measurement.
				 */
				String tempMeasureName = msmnt_info;
				// Keys shrink to their descriptor from '+' on, so "h1:80:S:+d1" and "h2:80:S:+d1"
				// merge into "+d1"; fillHashForDD_1 receives both forms.
				if (msmnt_info.indexOf("+") > -1)
				{
					msmnt_info = msmnt_info.substring(msmnt_info.indexOf("+"));
					fillHashForDD_1(testDescriptorName, msmnt_info,
							tempMeasureName, MeasName, derivedMeasuredValue);
				}

				// Collapse the information names.
				if (tempMeasureInfoList.containsKey(msmnt_info))
				{
					// Merging keeps the smaller of the two factored minimums.
					double msr_tmp = ((Double) ((ArrayList) tempMeasureInfoList
							.get(msmnt_info)).get(0)).doubleValue();
					double msr_ = Math.min(msr_tmp, derivedMeasuredValue);

					ArrayList msmnt_values = new ArrayList();
					msmnt_values.add(new Double(msr_));
					tempMeasureInfoList.put(msmnt_info, msmnt_values);
				}
				else
				{
					List msmnt_values = new ArrayList();
					msmnt_values.add(new Double(derivedMeasuredValue));
					tempMeasureInfoList.put(msmnt_info, msmnt_values);
				}
			}
		}
		if (collapsed_info)
		{
			// The overall minimum is taken on raw values and factored once here; -5 reports that
			// no key had a valid value.
			if (measures_not_available)
				returnMap.put(MeasName, new Double(-5));
			else
			{
				derivedMeasuredValue = Double.parseDouble(this.round(
						this.processFactors(messageFromUser, msmtValue), 4));
				returnMap.put(MeasName, new Double(derivedMeasuredValue));
			}
		}
		else
		{
			// Descriptors absent from the merged table get -5.
			Set keySet = tempMeasureInfoList.keySet();
			// set default value for NA information
			if (!keySet.containsAll(tempInfos))
			{
				for (int k = 0; k < tempInfos.size(); k++)
				{
					String key = (String) tempInfos.get(k);
					if (!keySet.contains(key))
					{
						List temp_ = new ArrayList();
						temp_.add(new Double(-5));
						tempMeasureInfoList.put(key, temp_);
					}
				}
			}
			returnMap.put(MeasName, tempMeasureInfoList);
		}
		return returnMap;
	}

	/**
	 * Function to fetch max value among measured values within a measurement
	 * period
	 * @param MeasName - function name, used as key of the result
	 * @param collapsed_info - whether descriptors are aggregated into one value
	 * @param infoWithValue - an hastable containing info name vs corresponding
	 *        measured values
	 * @param messageFromUser - factor given as "unit#factor"
	 * @param testDescriptorName - measurement name
	 * @param measureUnit - unit of the measurement
	 */
	public final Hashtable max(String MeasName, boolean collapsed_info,
			Hashtable infoWithValue, String messageFromUser,
			String testDescriptorName, String measureUnit)
	{

		Hashtable returnMap = new Hashtable();
		Hashtable tempMeasureInfoList = new Hashtable();

		// Starts at 0 rather than a sentinel, so the raw maximum is at least 0 and a key without
		// valid values yields 0 before factoring.
		double derivedMsmtValue = 0;
		boolean measures_not_available = true;
		double msmtValue = 0;
		List tempInfos = null;
		if (!(collapsed_info))
			tempInfos = new ArrayList();

		Iterator iterator = infoWithValue.keySet().iterator();
		while (iterator.hasNext())
		{
			derivedMsmtValue = 0;
			String msmnt_info = (String) iterator.next();
			if (!(collapsed_info))
				tempInfos.add(msmnt_info.substring(msmnt_info.indexOf("+")));
			ListIterator measureValueList = ((ArrayList) (infoWithValue
					.get(msmnt_info))).listIterator();
			while (measureValueList.hasNext())
			{
				double tempMsmtVal = ((Double) measureValueList.next())
						.doubleValue();
				if (tempMsmtVal < 0)
					continue;
				measures_not_available = false;
				if ((this.zeroMeasures.containsKey(testName)))
				{
					Vector temp = (Vector) this.zeroMeasures.get(testName);
					double maxValueForZeroMeasure = ((Double) temp.get(0))
							.doubleValue();
					double zeroMeasureCount = ((Double) temp.get(1))
							.doubleValue();

					if (tempMsmtVal > maxValueForZeroMeasure)
					{
						tempMsmtVal = zeroMeasureCount;

					}
				}
				if (collapsed_info)
				{
					// msmtValue is the maximum over all keys, derivedMsmtValue over the current
					// key.
					if (msmtValue < tempMsmtVal)
						msmtValue = tempMsmtVal;
				}
				else
				{
					if (derivedMsmtValue < tempMsmtVal)
						derivedMsmtValue = tempMsmtVal;
				}
			}

			derivedMsmtValue = Double.parseDouble(this.round(
					processFactors(messageFromUser, derivedMsmtValue), 4));
			if (collapsed_info)
			{
				fillHashForDD_2(testDescriptorName, msmnt_info, MeasName,
						derivedMsmtValue);
			}
			else
			{
				/*
				 * Collapse the information list into one for each measurement.
				 */
				String tempMeasureName = msmnt_info;
				if (msmnt_info.indexOf("+") > -1)
				{
					msmnt_info = msmnt_info.substring(msmnt_info.indexOf("+"));
					fillHashForDD_1(testDescriptorName, msmnt_info,
							tempMeasureName, MeasName, derivedMsmtValue);
				}

				// Collapse the information names.
				if (tempMeasureInfoList.containsKey(msmnt_info))
				{

					double msr_tmp = ((Double) ((ArrayList) tempMeasureInfoList
							.get(msmnt_info)).get(0)).doubleValue();
					// Two hosts with the same descriptor keep the larger factored value.
					double msr_ = Math.max(msr_tmp, derivedMsmtValue);

					ArrayList msmnt_values = new ArrayList();
					msmnt_values.add(new Double(msr_));
					tempMeasureInfoList.put(msmnt_info, msmnt_values);
				}
				else
				{
					List msmnt_values = new ArrayList();
					msmnt_values.add(new Double(derivedMsmtValue));
					tempMeasureInfoList.put(msmnt_info, msmnt_values);
				}
			}
		}
		if (collapsed_info)
		{
			// -5 reports that no key had a valid value; otherwise the raw overall maximum is
			// factored once.
			if (measures_not_available)
				returnMap.put(MeasName, new Double(-5));
			else
			{
				derivedMsmtValue = Double.parseDouble(this.round(
						this.processFactors(messageFromUser, msmtValue), 4));
				returnMap.put(MeasName, new Double(derivedMsmtValue));
			}
		}
		else
		{
			Set keySet = tempMeasureInfoList.keySet();
			if (!keySet.containsAll(tempInfos))
			{
				for (int k = 0; k < tempInfos.size(); k++)
				{
					String key = (String) tempInfos.get(k);
					if (!keySet.contains(key))
					{
						List temp_ = new ArrayList();
						temp_.add(new Double(-5));
						tempMeasureInfoList.put(key, temp_);
					}
				}
			}
			returnMap.put(MeasName, tempMeasureInfoList);
		}
		return returnMap;
	}

	/**
	 * Function to fetch total value among measured values within a measurement
	 * period
	 * @param MeasName - function name, used as key of the result
	 * @param collapsed_info - whether descriptors are aggregated into one value
	 * @param infoWithValue - an hastable containing info name vs corresponding
	 *        measured values
	 * @param messageFromUser - factor given as "unit#factor"
	 * @param testDescriptorName - measurement name
	 * @param measureUnit - unit of the measurement
	 */
	public final Hashtable sum(String MeasName, boolean collapsed_info,
			Hashtable infoWithValue, String messageFromUser,
			String testDescriptorName, String measureUnit)
	{
		Hashtable returnMap = new Hashtable();
		Hashtable tempMeasureInfoList = new Hashtable();

		// A key without valid values sums to 0.
		double derivedMsmtValue = 0;
		boolean measures_not_available = true;
		double msmtValue = 0;
		List tempInfos = null;
		if (!(collapsed_info))
			tempInfos = new ArrayList();
		Iterator iterator = infoWithValue.keySet().iterator();
		while (iterator.hasNext())
		{
			derivedMsmtValue = 0;
			String msmnt_info = (String) iterator.next();
			if (!(collapsed_info))
				tempInfos.add(msmnt_info.substring(msmnt_info.indexOf("+")));
			ListIterator measureValueList = ((ArrayList) (infoWithValue
					.get(msmnt_info))).listIterator();
			while (measureValueList.hasNext())
			{
				double tempMsmtVal = ((Double) measureValueList.next())
						.doubleValue();
				if (tempMsmtVal < 0)
					continue;
				measures_not_available = false;
				if ((this.zeroMeasures.containsKey(testName)))
				{
					Vector temp = (Vector) this.zeroMeasures.get(testName);
					double maxValueForZeroMeasure = ((Double) temp.get(0))
							.doubleValue();
					double zeroMeasureCount = ((Double) temp.get(1))
							.doubleValue();

					if (tempMsmtVal > maxValueForZeroMeasure)
					{
						tempMsmtVal = zeroMeasureCount;
					}
				}
				if (collapsed_info)
				{
					// Collapsed mode adds every valid value of every key into msmtValue.
					msmtValue += tempMsmtVal;
				}
				else
				{
					derivedMsmtValue += tempMsmtVal;
				}
			}

			derivedMsmtValue = Double.parseDouble(this.round(
					processFactors(messageFromUser, derivedMsmtValue), 4));
			if (collapsed_info)
			{
				fillHashForDD_2(testDescriptorName, msmnt_info, MeasName,
						derivedMsmtValue);
			}
			else
			{
				/*
				 * Collapse the information list into one for each measurement.
				 */
				String tempMeasureName = msmnt_info;
				if (msmnt_info.indexOf("+") > -1)
				{
					msmnt_info = msmnt_info.substring(msmnt_info.indexOf("+"));
					fillHashForDD_1(testDescriptorName, msmnt_info,
							tempMeasureName, MeasName, derivedMsmtValue);
				}

				// Collapse the information names.
				if (tempMeasureInfoList.containsKey(msmnt_info))
				{

					double msr_tmp = ((Double) ((ArrayList) tempMeasureInfoList
							.get(msmnt_info)).get(0)).doubleValue();
					// The same descriptor on two hosts adds up: 10 on one and 5 on the other give
					// 15 for that descriptor, each already factored.
					double msr_ = msr_tmp + derivedMsmtValue;

					ArrayList msmnt_values = new ArrayList();
					msmnt_values.add(new Double(msr_));
					tempMeasureInfoList.put(msmnt_info, msmnt_values);
				}
				else
				{
					List msmnt_values = new ArrayList();
					msmnt_values.add(new Double(derivedMsmtValue));
					tempMeasureInfoList.put(msmnt_info, msmnt_values);
				}
			}
		}
		if (collapsed_info)
		{
			// -5 reports that no key had a valid value; otherwise the raw grand total is factored
			// once.
			if (measures_not_available)
				returnMap.put(MeasName, new Double(-5));
			else
			{
				derivedMsmtValue = Double.parseDouble(this.round(
						this.processFactors(messageFromUser, msmtValue), 4));
				returnMap.put(MeasName, new Double(derivedMsmtValue));
			}
		}
		else
		{
			Set keySet = tempMeasureInfoList.keySet();
			// set default value for NA infomration
			if (!keySet.containsAll(tempInfos))
			{
				for (int k = 0; k < tempInfos.size(); k++)
				{
					String key = (String) tempInfos.get(k);
					if (!keySet.contains(key))
					{
						List temp_ = new ArrayList();
						temp_.add(new Double(-5));
						tempMeasureInfoList.put(key, temp_);
					}
				}
			}
			returnMap.put(MeasName, tempMeasureInfoList);
		}
		return returnMap;
	}

	/**
	 * Function to fetch average of measured values within a measurement period
	 * @param MeasName - function name, used as key of the result
	 * @param collapsed_info - whether descriptors are aggregated into one value
	 * @param infoWithValue - an hastable containing info name vs corresponding
	 *        measured values
	 * @param messageFromUser - factor given as "unit#factor"
	 * @param testDescriptorName - measurement name
	 * @param measureUnit - unit of the measurement; "Number" rounds up
	 */
	public final Hashtable avg(String MeasName, boolean collapsed_info,
			Hashtable infoWithValue, String messageFromUser,
			String testDescriptorName, String measureUnit)
	{
		Hashtable returnMap = new Hashtable();
		Hashtable tempMeasureInfoList = new Hashtable();

		double derivedMsmtValue = 0;
		double msmtValue = 0;
		List tempInfos = null;
		if (!(collapsed_info))
			tempInfos = new ArrayList();
		// Counts every key, including keys skipped below for lacking valid values.
		int test_count = 0;
		// An int flag: 1 until any valid value is seen, then 0 for the rest of the call.
		int measures_not_available = 1;

		Iterator iterator = infoWithValue.keySet().iterator();
		while (iterator.hasNext())
		{
			String msmnt_info = (String) iterator.next();
			if (!(collapsed_info))
				tempInfos.add(msmnt_info.substring(msmnt_info.indexOf("+")));
			int cnt = 0;
			double sum_values = 0;
			ListIterator measureValueList = ((ArrayList) (infoWithValue
					.get(msmnt_info))).listIterator();
			test_count++;
			while (measureValueList.hasNext())
			{
				double tempMsmtVal = ((Double) measureValueList.next())
						.doubleValue();
				if (tempMsmtVal < 0)
					continue;
				measures_not_available = 0;
				if ((this.zeroMeasures.containsKey(testName)))
				{
					Vector temp = (Vector) this.zeroMeasures.get(testName);
					double maxValueForZeroMeasure = ((Double) temp.get(0))
							.doubleValue();
					double zeroMeasureCount = ((Double) temp.get(1))
							.doubleValue();
					if (tempMsmtVal > maxValueForZeroMeasure)
					{
						tempMsmtVal = zeroMeasureCount;
					}
				}
				sum_values = sum_values + tempMsmtVal;
				cnt++;
			}
			// ignore if cnt = 0 and there is no measure for this specified test
			if (cnt == 0)
				continue;

			if (measures_not_available == 0)
			{
				// Mean of the key's valid values; msmtValue adds up these per-key means.
				derivedMsmtValue = sum_values / cnt;
				msmtValue += derivedMsmtValue;
			}
			else
			{
				derivedMsmtValue = -5;
				msmtValue = -5;
			}
			{
				derivedMsmtValue = Double.parseDouble(this.round(this
						.processFactors(messageFromUser, derivedMsmtValue), 4));
				if (collapsed_info)
				{
					fillHashForDD_2(testDescriptorName, msmnt_info, MeasName,
							derivedMsmtValue);
				}
				else
				{
					/*
					 * Collapse the information list into one for each
					 * measurement.
					 */
					String tempMeasureName = msmnt_info;
					if (msmnt_info.indexOf("+") > -1)
					{
						msmnt_info = msmnt_info.substring(msmnt_info
								.indexOf("+"));
						fillHashForDD_1(testDescriptorName, msmnt_info,
								tempMeasureName, MeasName, derivedMsmtValue);
					}

					// Per-key means are collected in a list per descriptor and averaged after the
					// loop.
					if (tempMeasureInfoList.containsKey(msmnt_info))
					{
						List value_set = (List) tempMeasureInfoList
								.get(msmnt_info);
						value_set.add(new Double(derivedMsmtValue));
						tempMeasureInfoList.put(msmnt_info, value_set);
					}
					else
					{
						List msmnt_values = new ArrayList();
						msmnt_values.add(new Double(derivedMsmtValue));
						tempMeasureInfoList.put(msmnt_info, msmnt_values);
					}
				}
			}
		}
		if (collapsed_info)
		{
			double mesureVal = -5;
			// Collapsed result: the sum of per-key means divided by test_count. Means 3 and 6 with
			// one key lacking values give 9 / 3 = 3; a "Number" unit then rounds up, 3.2 to 4.
			if (test_count != 0 && measures_not_available == 0)
			{
				String val = this.round(this.processFactors(messageFromUser,
						msmtValue / test_count), 4);
				if ((measureUnit != null)
						&& (measureUnit.trim().equalsIgnoreCase("Number")))
				{
					mesureVal = Math.ceil(Double.parseDouble(val));
				}
				else
				{
					mesureVal = Double.parseDouble(val);
				}
			}
			returnMap.put(MeasName, new Double(mesureVal));
		}
		else
		{
			// Example: a descriptor with per-key means 2 and 5 becomes 3.5.
			for (Iterator it = tempMeasureInfoList.keySet().iterator(); it
					.hasNext();)
			{
				String key = (String) it.next();
				List list = (ArrayList) tempMeasureInfoList.get(key);
				double sum = 0;
				int num = list.size();
				for (int i = 0; i < num; i++)
				{
					sum += ((Double) list.get(i)).doubleValue();
				}
				if (num > 0)
				{ // divide by zero check
					sum = sum / num;
				}
				list = new ArrayList();
				list.add(new Double(sum));
				tempMeasureInfoList.put(key, list);
			}

			Set keySet = tempMeasureInfoList.keySet();
			//set default value for info on which no measurement is available
			if(!keySet.containsAll(tempInfos))
			{
				// Descriptors whose keys had no valid value were skipped above and get -5 here.
				for(int k = 0 ; k < tempInfos.size() ; k++)
				{
					String key = (String) tempInfos.get(k) ;
					if(!keySet.contains(key))
					{
						List temp_ = new ArrayList();
						temp_.add(new Double(-5));
						tempMeasureInfoList.put(key, temp_);
					}
				}
			}

			// A "Number" unit rounds positive averages up, 2.1 to 3; 0 and -5 stay as they are.
			if ((measureUnit != null)&&(measureUnit.trim().equalsIgnoreCase("Number")))
			{
				for(Iterator it = tempMeasureInfoList.keySet().iterator() ; it.hasNext();)
				{
					String key = (String) it.next();
					List list = (ArrayList) tempMeasureInfoList.get(key);
					double sum = ((Double) list.get(0)).doubleValue();
					if(sum > 0)
					{
						sum = Math.ceil(sum);
						list.set(0, new Double(sum));
					}
				}
			}

			returnMap.put(MeasName, tempMeasureInfoList);

		}
		return returnMap;
	}

	/**
	 * Function to fetch the sum of the averages of each descriptor within a
	 * measurement period
	 * @param MeasName - function name, used as key of the result
	 * @param collapsed_info - whether descriptors are aggregated into one value
	 * @param infoWithValue - an hastable containing info name vs corresponding
	 *        measured values
	 * @param messageFromUser - factor given as "unit#factor"
	 * @param testDescriptorName - measurement name
	 * @param measureUnit - unit of the measurement; "Number" rounds up
	 */
	public final Hashtable avg_sum(String MeasName, boolean collapsed_info,
			Hashtable infoWithValue, String messageFromUser,
			String testDescriptorName, String measureUnit)
	{
		Hashtable returnMap = new Hashtable();
		Hashtable tempMeasureInfoList = new Hashtable();

		double derivedMsmtValue = 0;
		// msmtValue starts at -5 and is reset to 0 by the first key with values.
		double msmtValue = -5;
		List tempInfos = null;
		if (!(collapsed_info))
			tempInfos = new ArrayList();
		boolean measures_not_available = true;
		int count = 0;
		Iterator iterator = infoWithValue.keySet().iterator();

		while (iterator.hasNext())
		{
			String msmnt_info = (String) iterator.next();
			if (!(collapsed_info))
				tempInfos.add(msmnt_info.substring(msmnt_info.indexOf("+")));
			int cnt = 0;
			double sum_values = 0;
			ListIterator measureValueList = ((ArrayList) (infoWithValue
					.get(msmnt_info))).listIterator();
			count++;
			while (measureValueList.hasNext())
			{
				double tempMsmtVal = ((Double) measureValueList.next())
						.doubleValue();
				if (tempMsmtVal < 0)
					continue;
				measures_not_available = false;
				if ((this.zeroMeasures.containsKey(testName)))
				{
					Vector temp = (Vector) this.zeroMeasures.get(testName);
					double maxValueForZeroMeasure = ((Double) temp.get(0))
							.doubleValue();
					double zeroMeasureCount = ((Double) temp.get(1))
							.doubleValue();
					if (tempMsmtVal > maxValueForZeroMeasure)
					{
						tempMsmtVal = zeroMeasureCount;

					}
				}

				sum_values = sum_values + tempMsmtVal;
				cnt++;
			}
			// ignore if cnt == 0
			if (cnt == 0)
				continue;

			// Each key's mean is rounded to four places before it is added: [2, 3] gives 2.5, and
			// a second key with mean 4 brings msmtValue to 6.5.
			derivedMsmtValue = sum_values / cnt; // sum_values is for a
													// particular information
			derivedMsmtValue = Double.parseDouble(this.round(derivedMsmtValue,
					4));

			if (msmtValue < 0)
				msmtValue = 0;
			msmtValue = msmtValue + derivedMsmtValue;
			{

				// The factor is applied to each key's mean for the DD detail and per-descriptor
				// results; the collapsed total gets it once, on the unscaled sum.
				derivedMsmtValue = this.processFactors(messageFromUser,
						derivedMsmtValue);
				derivedMsmtValue = Double.parseDouble(this.round(
						derivedMsmtValue, 4));

				if (collapsed_info)
				{
					fillHashForDD_2(testDescriptorName, msmnt_info, MeasName,
							derivedMsmtValue);
				}
				else
				{
					/*
					 * Collapse the information list into one for each
					 * measurement.
					 */
					String tempMeasureName = msmnt_info;
					if (msmnt_info.indexOf("+") > -1)
					{
						msmnt_info = msmnt_info.substring(msmnt_info
								.indexOf("+"));
						fillHashForDD_1(testDescriptorName, msmnt_info,
								tempMeasureName, MeasName, derivedMsmtValue);
					}

					// Collapse the information names.
					if (tempMeasureInfoList.containsKey(msmnt_info))
					{

						// Per-key means of one descriptor on several hosts are added together.
						double msr = ((Double) ((ArrayList) tempMeasureInfoList
								.get(msmnt_info)).get(0)).doubleValue();
						double msr_ = (msr + derivedMsmtValue);

						ArrayList msmnt_values = new ArrayList();
						msmnt_values.add(new Double(msr_));
						tempMeasureInfoList.put(msmnt_info, msmnt_values);
					}
					else
					{
						List msmnt_values = new ArrayList();
						msmnt_values.add(new Double(derivedMsmtValue));
						tempMeasureInfoList.put(msmnt_info, msmnt_values);
					}
				}
			}

		}
		if (collapsed_info)
		{
			double mesureVal = -5;
			// -5 when no key had a valid value; a "Number" unit rounds the total up.
			if (measures_not_available)
			{
				mesureVal = -5;
			}
			else
			{
				String val = this.round(this.processFactors(messageFromUser,
						msmtValue), 4);
				if ((measureUnit != null)
						&& (measureUnit.trim().equalsIgnoreCase("Number")))
				{
					mesureVal = Math.ceil(Double.parseDouble(val));
				}
				else
					mesureVal = Double.parseDouble(val);
			}
			returnMap.put(MeasName, new Double(mesureVal));
		}
		else
		{
			//set default value for info on which no measurement is available
			Set keySet = tempMeasureInfoList.keySet();
			if (!keySet.containsAll(tempInfos))
			{
				for(int k = 0 ; k < tempInfos.size() ; k++)
				{
					String key = (String) tempInfos.get(k) ;
					if(!keySet.contains(key))
					{
						List temp_ = new ArrayList();
						temp_.add(new Double(-5));
						tempMeasureInfoList.put(key, temp_);
					}
				}
			}

			// Rounds positive per-descriptor totals up for a "Number" unit.
			if ((measureUnit != null)&&(measureUnit.trim().equalsIgnoreCase("Number")))
			{
				for(Iterator it = tempMeasureInfoList.keySet().iterator() ; it.hasNext();)
				{
					String key = (String) it.next();
					List list = (ArrayList) tempMeasureInfoList.get(key);
					double sum = ((Double) list.get(0)).doubleValue();
					if(sum > 0)
					{
						sum = Math.ceil(sum);
						list.set(0, new Double(sum));
					}
				}
			}

			returnMap.put(MeasName, tempMeasureInfoList);
		}

		return returnMap;
	}

	// applies the "unit#factor" description to a measured value
	private final double processFactors(String messageFormUser,
			double msmt_value)
	{

		// Without a factor string the value passes through unchanged.
		if (messageFormUser == null)
		{
			return msmt_value;
		}

		// measurePeriod divided by 1000; 300000 gives 300.
		double rawPeriod = this.measurePeriod / 1000;
		StringTokenizer strToken = new StringTokenizer(messageFormUser, "#");
		// Needs "unit#factor"; text without '#' leaves the value unchanged.
		if (strToken.countTokens() < 2)
		{
			return msmt_value;
		}

		String unitName = strToken.nextToken();
		String factor = strToken.nextToken();
		double value = 0;
		// "none" or "1" only multiply: "none#100" turns 0.25 into 25. An unparsable factor counts
		// as 1.
		if (unitName.equalsIgnoreCase("none") || unitName.equals("1"))
		{
			try
			{
				value = Double.parseDouble(factor);
			}
			catch (NumberFormatException nex)
			{
				nex.printStackTrace();
				value = 1;
			}
			return msmt_value * value;

		}
		else if (unitName.equalsIgnoreCase("1/mp"))
		{
			// Divides by the period quotient: "1/mp#8" with a quotient of 300 turns 600 into 16.
			double scaled = 1 / rawPeriod * msmt_value;
			try
			{
				value = Double.parseDouble(factor);
			}
			catch (NumberFormatException nex)
			{
				value = 1;
			}
			return scaled * value;
		}
		else if (unitName.equalsIgnoreCase("mp"))
		{
			// Multiplies by the period quotient: "mp#1" with 300 turns 2 into 600.
			double scaled = rawPeriod * msmt_value;
			try
			{
				value = Double.parseDouble(factor);
			}
			catch (NumberFormatException nex)
			{
				value = 1;
			}
			return scaled * value;
		}
		// Any other unit returns 1 whatever the value.
		return 1;
	}
	
	
	/**
	 * Records one key's value as column -> function -> descriptor -> full key -> value, creating
	 * missing levels. The callers pass the column first and the function fourth, so MeasName holds
	 * the column and testDescriptorName the function.
	 */
	public final void fillHashForDD_1(String MeasName, 
										String msmnt_info, 
										String tempMeasureName, 
										String testDescriptorName, 
										double derivedMsmtValue)
	{
	
		if(!this.needToStoreMeasuresForDD)
			return;
			
		Hashtable tempHash = null;
		Hashtable infoList = null;
		Hashtable measureList = null;
		
		// An existing level that is empty is replaced with a new map instead of being reused.
		if(getMeasuresForDD.containsKey(MeasName))
		{
			tempHash = (Hashtable)getMeasuresForDD.get(MeasName);
			if(tempHash != null && tempHash.size() != 0)
			{
				measureList = (Hashtable)tempHash.get(testDescriptorName);
				if(measureList != null && measureList.size() != 0)
				{
					
					infoList = (Hashtable)measureList.get(msmnt_info);
					if(infoList != null && infoList.size() != 0)
					{
						infoList.put(tempMeasureName,new Double(derivedMsmtValue));
					}
					else
					{
						infoList = new Hashtable();
						infoList.put(tempMeasureName,new Double(derivedMsmtValue));
						measureList.put(msmnt_info,infoList);
					}
				
				}
				else
				{
					infoList = new Hashtable();
					infoList.put(tempMeasureName,new Double(derivedMsmtValue));
					
					measureList = new Hashtable();
					measureList.put(msmnt_info,infoList);
					
					tempHash.put(testDescriptorName,measureList);
		
				}
		
			}
			else
			{
	
				infoList = new Hashtable();
				infoList.put(tempMeasureName,new Double(derivedMsmtValue));
				
				measureList = new Hashtable();
				measureList.put(msmnt_info,infoList);
	
				tempHash = new Hashtable();
				tempHash.put(testDescriptorName,measureList);
				
				getMeasuresForDD.put(MeasName,tempHash);
		
			}
	
		}
		else
		{
			
			tempHash = new Hashtable();
			infoList = new Hashtable();
			measureList = new Hashtable();
			
			infoList.put(tempMeasureName,new Double(derivedMsmtValue));
			measureList.put(msmnt_info,infoList);
			tempHash.put(testDescriptorName,measureList);
			
			getMeasuresForDD.put(MeasName,tempHash);
		
		}
	
	}
	
	/**
	 * Flat form used in collapsed mode: column -> function -> full key -> value, with the same
	 * argument order as fillHashForDD_1.
	 */
	public final void fillHashForDD_2(String MeasName, 
										String tempMeasureName, 
										String testDescriptorName, 
										double derivedMsmtValue)
	{
	
		if(!this.needToStoreMeasuresForDD)
			return;
			
		Hashtable tempHash = null;
		Hashtable infoList = null;
		
		if(getMeasuresForDD.containsKey(MeasName))
		{
			tempHash = (Hashtable)getMeasuresForDD.get(MeasName);
			if(tempHash != null && tempHash.size() != 0)
			{
				
				infoList = (Hashtable)tempHash.get(testDescriptorName);
				if(infoList != null && infoList.size() != 0)
				{
					infoList.put(tempMeasureName,new Double(derivedMsmtValue));
				}
				else
				{
					infoList = new Hashtable();
					infoList.put(tempMeasureName,new Double(derivedMsmtValue));
					tempHash.put(testDescriptorName,infoList);
				}
		
			}
			else
			{
	
				tempHash = new Hashtable();
				infoList = new Hashtable();
				
				infoList.put(tempMeasureName,new Double(derivedMsmtValue));
				tempHash.put(testDescriptorName,infoList);
				
				getMeasuresForDD.put(MeasName,tempHash);
		
			}
	
		}
		else
		{
			tempHash = new Hashtable();
			infoList = new Hashtable();
			
			infoList.put(tempMeasureName,new Double(derivedMsmtValue));
			tempHash.put(testDescriptorName,infoList);
			
			getMeasuresForDD.put(MeasName,tempHash);
		
		}
	
	}

	/**
	 * Function to fetch the percentage of a numerator measurement over a
	 * denominator measurement
	 * @param MeasureName - function name, used as key of the result
	 * @param collapsed_info - whether descriptors are aggregated into one value
	 */
	public final Hashtable pct(String MeasureName, boolean collapsed_info,
			Hashtable numerator_values_, Hashtable denominator_values_,
			String messageForUI, String denominatorMessage,
			String numerator_name, String denominator_name,
			String numeratorMeasureName, String denominatorMeasureName)
	{
		// get_results for numerator
		Hashtable derived_numerator_values_list = this.processData(
				numeratorMeasureName, (new Object[] { numeratorMeasureName,
						(new Boolean(collapsed_info)), numerator_values_,
						messageForUI, numerator_name, "" }));
		// Each operand runs through its own function with its own factor and an empty unit, so avg
		// and avg_sum skip their "Number" rounding for it.
		Hashtable derived_denominator_values_list = this.processData(
				denominatorMeasureName, (new Object[] {
						denominatorMeasureName, (new Boolean(collapsed_info)),
						denominator_values_, denominatorMessage,
						denominator_name, "" }));

		/*
		 * Check if it collapses the information names into one.
		 */
		Object tempData_numerator = derived_numerator_values_list
				.get(numeratorMeasureName);
		Object tempData_denominator = derived_denominator_values_list
				.get(denominatorMeasureName);

		/*
		 * Check for the type of object.
		 */
		Hashtable returnMap = new Hashtable();

		// Both operands are descriptor tables in per-descriptor mode and Doubles in collapsed
		// mode, since both calls receive the same collapsed_info.
		if ((tempData_numerator instanceof Hashtable)
				&& (tempData_denominator instanceof Hashtable))
		{
			Hashtable numeratorValues = (Hashtable) tempData_numerator;
			Hashtable denominatorValues = (Hashtable) tempData_denominator;

			Hashtable temp = new Hashtable();
			for (Iterator num_msmnt_info_key = numeratorValues.keySet()
					.iterator(); num_msmnt_info_key.hasNext();)
			{
				String key = (String) num_msmnt_info_key.next();
				// Descriptors are taken from the numerator; each must also be present in the
				// denominator table.
				List measureValues_numerator = (List) numeratorValues.get(key);
				List measureValues_denominator = (List) denominatorValues
						.get(key);

				double measure_numerator = ((Double) measureValues_numerator
						.get(0)).doubleValue();
				double measure_denominator = ((Double) measureValues_denominator
						.get(0)).doubleValue();

				// A negative numerator, such as -5, counts as 0.
				if (measure_numerator < 0)
					measure_numerator = 0;

				double derivedMeasuredValue = 0;
				// A denominator of 0 or less, including -5, yields 0. Example: 30 over 120 gives
				// 25.0.
				if (measure_denominator > 0)
				{ // divide by zero check
					// For this entity the complement is reported: 30 over 120 gives 75.0.
					if (this.entity.equalsIgnoreCase("XenMemoryTest_ag"))
					{
						if (measure_numerator >= 0)
						{
							derivedMeasuredValue = (((measure_denominator - measure_numerator) / measure_denominator) * 100);
						}
					}
					else
					{
						derivedMeasuredValue = ((measure_numerator / measure_denominator) * 100);
					}
				}
				// The percentage is scaled with the numerator's factor string, received as
				// messageForUI.
				derivedMeasuredValue = Double.parseDouble(this.round(this
						.processFactors(messageForUI, derivedMeasuredValue), 4));
				List list = new ArrayList();
				list.add(new Double(derivedMeasuredValue));
				temp.put(key, list);
			}
			returnMap.put(MeasureName, temp);
		}
		else
		{
			// directly calculate the % for both Information names.
			double derivedMeasuredValue = 0;
			// Collapsed mode computes the same percentage from the two Doubles; here a negative
			// numerator is not raised to 0.
			double measure_numerator = ((Double) tempData_numerator)
					.doubleValue();
			double measure_denominator = ((Double) tempData_denominator)
					.doubleValue();
			if (measure_denominator > 0)
			{ // divide by zero check
				if (this.entity.equalsIgnoreCase("XenMemoryTest_ag"))
				{
					if (measure_numerator >= 0)
					{
						derivedMeasuredValue = (((measure_denominator - measure_numerator) / measure_denominator) * 100);
					}
				}
				else
				{
					derivedMeasuredValue = ((measure_numerator / measure_denominator) * 100);
				}
			}
			derivedMeasuredValue = Double.parseDouble(this.round(this
					.processFactors(messageForUI, derivedMeasuredValue), 4));
			returnMap.put(MeasureName, new Double(derivedMeasuredValue));
		}
		return returnMap;
	}

	/**
	 * Averages each key's valid values and tests the mean against one configured threshold, 1 for
	 * pass and 0 for fail, then reports the passes as a count or a percentage, overall in
	 * collapsed mode or per descriptor otherwise.
	 */
	public final Hashtable condition(String MeasName, boolean collapsed_info,
			Hashtable infoWithValue, String messageFromUser,
			String testDescriptorName, String measureUnit)
	{

		// Loaded from agg the first time this method or multi_condition runs.
		if (column_name_mapping.isEmpty())
		{
			this.column_name_mapping = agg.getTestMeasureNames(entity);
		}
		String colName = (String) column_name_mapping.get(testDescriptorName);
		// Comparison details are looked up by the text after the first ':' of the mapped name:
		// "T:cpu" looks up "cpu".
		String message = agg.getDetailsForComparison(this.entity, colName
				.substring(colName.indexOf(":") + 1));
		String condition = null;
		double threshold = 0;
		String threshold_desc = null;
		String threshold_unit = null;
		if (message != null)
		{
			message = message.trim();
			if (message.length() > 0)
			{
				StringTokenizer strToken = new StringTokenizer(message, "|");
				// condition|threshold|-|descriptor rule|Number or percent
				int tokenCount = strToken.countTokens();
				// Only a five-part string sets the comparison, threshold, descriptor rule and
				// unit; the third part is read and discarded. An unparsable threshold stays 0.
				if (tokenCount == 5)
				{
					condition = strToken.nextToken().trim();
					String threshold_string = strToken.nextToken().trim();
					try
					{
						threshold = Double.parseDouble(threshold_string);
					}
					catch (Exception exp)
					{
						exp.printStackTrace();
					}
					strToken.nextToken().trim();
					threshold_desc = strToken.nextToken().trim();
					threshold_unit = strToken.nextToken().trim();
				}
			}
		}

		Hashtable returnMap = new Hashtable();
		Hashtable tempMeasureInfoList = new Hashtable();
	
		double msmtValue = 0;
		// set when the keys carry descriptors
		boolean isConditionMet = false;
		boolean measures_not_available = true;
		// totalCount counts every key, count only keys with a valid value, passCount those among
		// them that pass.
		int totalCount = 0;
		int passCount = 0;
		int count = 0;

		List tempInfos = null;
		if (!(collapsed_info))
			tempInfos = new ArrayList();
		Hashtable tempMeasureDescList = new Hashtable();
		Iterator iterator = infoWithValue.keySet().iterator();
		while (iterator.hasNext())
		{
			String msmnt_header = (String) iterator.next();
			// Keys are grouped by the text before their first ':', the host, for the
			// All/Any/Majority rules.
			String msmnt_info_name_tmp = msmnt_header
					.substring(0,msmnt_header.indexOf(":"));
			
			if(!tempMeasureDescList.containsKey(msmnt_info_name_tmp))
			{
				tempMeasureDescList.put (msmnt_info_name_tmp, new Hashtable());
			}
			String msmnt_info = msmnt_header;
			// isConditionMet turns true once any key has text after its '+'.
			if (msmnt_header.substring(msmnt_header.indexOf("+")).length() > 1)
			{
				isConditionMet = true;
			}
			if (!(collapsed_info))
				tempInfos.add(msmnt_info.substring(msmnt_info.indexOf("+")));
			
			int cnt = 0;
			double sum_values = 0;
			ListIterator measureValueList = ((ArrayList) (infoWithValue
					.get(msmnt_info))).listIterator();
			totalCount++;
			while (measureValueList.hasNext())
			{
				double tempMsmtVal = ((Double) measureValueList.next())
						.doubleValue();
				if (tempMsmtVal < 0)
					continue;
				measures_not_available = false;
				if ((this.zeroMeasures.containsKey(this.testName)))
				{
					Vector temp = (Vector) this.zeroMeasures.get(testName);
					double maxValueForZeroMeasure = ((Double) temp.get(0))
							.doubleValue();
					double zeroMeasureCount = ((Double) temp.get(1))
							.doubleValue();
					if (tempMsmtVal > maxValueForZeroMeasure)
					{
						tempMsmtVal = zeroMeasureCount;
					}
				}
				sum_values = sum_values + tempMsmtVal;
				cnt++;
			}
			// Keys without valid values are left out of every count except totalCount.
			if (cnt == 0)
				continue;

			double thresholdVal;
			msmtValue = -5;
			if (!(measures_not_available))
			{
				msmtValue = sum_values / cnt;
			}
			count++;
			// GT, LT, GE, LE and EQ are accepted in any case; anything else counts as a fail.
			if (condition.equalsIgnoreCase("GT"))
			{
				if (msmtValue > threshold)
				{
					thresholdVal = 1;
					passCount++;
				}
				else
				{
					thresholdVal = 0;
				}
			}
			else if (condition.equalsIgnoreCase("LT"))
			{
				if (msmtValue < threshold)
				{
					thresholdVal = 1;
					passCount++;
				}
				else
				{
					thresholdVal = 0;
				}
			}
			else if (condition.equalsIgnoreCase("GE"))
			{
				if (msmtValue >= threshold)
				{
					thresholdVal = 1;
					passCount++;

				}
				else
				{
					thresholdVal = 0;
				}
			}
			else if (condition.equalsIgnoreCase("LE"))
			{
				if (msmtValue <= threshold)
				{
					thresholdVal = 1;
					passCount++;
				}
				else
				{
					thresholdVal = 0;
				}
			}
			else if (condition.equalsIgnoreCase("EQ"))
			{
				if (msmtValue == threshold)
				{
					thresholdVal = 1;
					passCount++;

				}
				else
				{
					thresholdVal = 0;
				}
			}
			else
			{
				thresholdVal = 0;
			}

			// Collapsed mode keeps each key's 0/1 under its host and records it in the DD detail.
			if (collapsed_info)
			{
				Hashtable tmp = (Hashtable)tempMeasureDescList.get(msmnt_info_name_tmp);
				if(thresholdVal == 0)
					tmp.put(msmnt_info, new Integer(0));
				else
					tmp.put(msmnt_info, new Integer(1));
			
				fillHashForDD_2(testDescriptorName, msmnt_info, MeasName,
						thresholdVal);
			}
			else
			{
				/*
				 * Collapse the information list into one for each measurement.
				 */
				String tempMeasureName = msmnt_info;
				if (msmnt_info.indexOf("+") > -1)
				{
					msmnt_info = msmnt_info.substring(msmnt_info.indexOf("+"));
					fillHashForDD_1(testDescriptorName, msmnt_info,
							tempMeasureName, MeasName, thresholdVal);
				}

				// Collapse the information names.
				if (tempMeasureInfoList.containsKey(msmnt_info))
				{
					List value_set = (List) tempMeasureInfoList
							.get(msmnt_info);
					value_set.add(new Double(thresholdVal));
					tempMeasureInfoList.put(msmnt_info, value_set);
				}
				else
				{
					List msmnt_values = new ArrayList();
					msmnt_values.add(new Double(thresholdVal));
					tempMeasureInfoList.put(msmnt_info, msmnt_values);
				}
			}
		}
		if (collapsed_info)
		{
			double measureVal = -5;
			if (totalCount != 0 && !(measures_not_available))
			{
				// With descriptors present each host counts once: All needs every descriptor of
				// the host to pass, Any one, Majority more than half (3 of 5 qualifies, 2 of 4
				// does not). count becomes the number of hosts; without descriptors the per-key
				// counts from the loop are used.
				if (isConditionMet)
				{
					// count the components whose descriptors meet the rule
					passCount = 0;
					count = tempMeasureDescList.size();
					Hashtable tmp = null;
					int oneCount = 0;
					for(Iterator it = tempMeasureDescList.keySet().iterator();it.hasNext();)
					{
						String key_1 = (String) it.next();
						tmp = (Hashtable) tempMeasureDescList.get(key_1);
						
						oneCount = 0;
						int size = tmp.size();
						for(Iterator it_tmp = tmp.keySet().iterator();it_tmp.hasNext();)
						{
							int jj = ((Integer) tmp.get((String) it_tmp.next())).intValue();
						
							if (jj == 1)
								oneCount = oneCount + 1;
						}
						if ((threshold_desc.equalsIgnoreCase("All")) && size == oneCount)
						{
							passCount++;
						}
						else if ((threshold_desc.equalsIgnoreCase("Any")) && oneCount > 0)
						{
							passCount++;
						}
						else if ((threshold_desc.equalsIgnoreCase("Majority")) && oneCount > (((double) size * 1.0) / 2))
						{
							passCount++;	
						}
					}
				}
			
				// "Number" reports the pass count rounded up; any other unit reports the
				// percentage, so 3 passing hosts of 4 give 75.0.
				if (threshold_unit.equalsIgnoreCase("Number"))
				{ // number
					String val = this.round(this.processFactors(
							messageFromUser, passCount), 4);
					measureVal = Math.ceil(Double.parseDouble(val));
				}
				else
				{ // 'percent'
					String val = this.round(
							this.processFactors(messageFromUser, ((double) passCount * 1.0)
										/ count * 100), 4);
					measureVal = Double.parseDouble(val);
				}
			}
			returnMap.put(MeasName, new Double(measureVal));

		}
		else
		{
			// Per descriptor, the 0/1 results of its hosts are added: 2 passes on 5 hosts give 2
			// as "Number" or 40.0 as a percentage.
			Iterator it =  tempMeasureInfoList.keySet().iterator();
			while (it.hasNext())
			{
				String key = (String) it.next();
				List infoStats = (ArrayList) tempMeasureInfoList.get(key);
				double conditionVal = 0;
				int size = infoStats.size();
				for (int i = 0; i < size; i++)
				{
					conditionVal = conditionVal+ ((Double) infoStats.get(i)).doubleValue();
				}
				if (size > 0)
				{
					if (threshold_unit.equalsIgnoreCase("Number"))
					{ // number
						String val = this
								.round(this.processFactors(messageFromUser,
										conditionVal), 4);
						conditionVal = Math.ceil(Double.parseDouble(val));
					}
					else
					{ // 'percent'
						String val = this.round(this.processFactors(
								messageFromUser, conditionVal / size * 100), 4);
						conditionVal = Double.parseDouble(val);
					}
				}
				List temp_ = new ArrayList();
				temp_.add(new Double(conditionVal));
				tempMeasureInfoList.put(key, temp_);
			}

			Set keySet = tempMeasureInfoList.keySet();
			// Descriptors whose keys had no valid value get -5.
			if (!keySet.containsAll(tempInfos))
			{
				for (int k = 0;  k < tempInfos.size() ; k++)
				{
					String key = (String) tempInfos.get(k);
					if (!keySet.contains(key))
					{
						List temp_ = new ArrayList();
						temp_.add(new Double(-5));
						tempMeasureInfoList.put(key, temp_);
					}
				}
			}
			returnMap.put(MeasName, tempMeasureInfoList);
		}
		return returnMap;
	}

	/**
	 * Grades each key's mean against major, minor and warning thresholds and turns the share of
	 * flagged components into a severity of 3, 2 or 1, or 0 when no share exceeds its limit.
	 */
	public final Hashtable multi_condition(String MeasName,
			boolean collapsed_info, Hashtable infoWithValue,
			String messageFromUser, String testDescriptorName, String measureUnit)
	{

		if (column_name_mapping.isEmpty())
			this.column_name_mapping = agg.getTestMeasureNames(entity);

		String colName = (String) column_name_mapping.get(testDescriptorName);
		String message = agg.getDetailsForComparison(this.entity, colName
				.substring(colName.indexOf(":") + 1));
		String condition = null;
		double threshold_major = -1;
		double threshold_minor = -1;
		double threshold_warning = -1;
		double threshold_major_unit_val = -1;
		double threshold_minor_unit_val = -1;
		double threshold_warning_unit_val = -1;
		String threshold_desc = null;
		if (message != null)
		{
			message = message.trim();
			if (message.length() > 0)
			{
				StringTokenizer strToken = new StringTokenizer(message, "|");
				// condition|thresholds|percentage thresholds|descriptor rule|-
				int tokenCount = strToken.countTokens();
				// Five '|' parts: comparison, "major/minor/warning" thresholds, the same three as
				// percentages, descriptor rule, and a last part that is skipped. A "-" leaves its
				// level at -1, which turns that level off.
				if (tokenCount == 5)
				{
					condition = strToken.nextToken();
					String threshold_string = strToken.nextToken().trim();
					String threshold_pct_string = strToken.nextToken().trim();
					try
					{
						StringTokenizer tmp_token = new StringTokenizer(
								threshold_string, "/");
						// Example: "90/80/-" sets major 90 and minor 80 and leaves warning off; a
						// part that does not split into three values leaves all three off.
						if (tmp_token.countTokens() == 3)
						{
							String threshold_major_str = tmp_token.nextToken()
									.trim();
							String threshold_minor_str = tmp_token.nextToken()
									.trim();
							String threshold_warning_str = tmp_token
									.nextToken().trim();
							if (!(threshold_major_str.equals("-")))
							{
								try
								{
									threshold_major = Double
											.parseDouble(threshold_major_str);
								}
								catch (Exception exp)
								{
									exp.printStackTrace();
								}
							}
							if (!(threshold_minor_str.equals("-")))
							{
								try
								{
									threshold_minor = Double
											.parseDouble(threshold_minor_str);
								}
								catch (Exception exp)
								{
									exp.printStackTrace();
								}
							}
							if (!(threshold_warning_str.equals("-")))
							{
								try
								{
									threshold_warning = Double
											.parseDouble(threshold_warning_str);
								}
								catch (Exception exp)
								{
									exp.printStackTrace();
								}
							}
						}

						// The percentage thresholds are the limits that the share of flagged
						// components must exceed.
						tmp_token = new StringTokenizer(threshold_pct_string, "/");
						if (tmp_token.countTokens() == 3)
						{
							String threshold_major_str = tmp_token.nextToken()
									.trim();
							String threshold_minor_str = tmp_token.nextToken()
									.trim();
							String threshold_warning_str = tmp_token
									.nextToken().trim();
							if (!(threshold_major_str.equals("-")))
							{
								try
								{
									threshold_major_unit_val = Double
											.parseDouble(threshold_major_str);
								}
								catch (Exception exp)
								{
									exp.printStackTrace();
								}
							}
							if (!(threshold_minor_str.equals("-")))
							{
								try
								{
									threshold_minor_unit_val = Double
											.parseDouble(threshold_minor_str);
								}
								catch (Exception exp)
								{
									exp.printStackTrace();
								}
							}
							if (!(threshold_warning_str.equals("-")))
							{
								try
								{
									threshold_warning_unit_val = Double
											.parseDouble(threshold_warning_str);
								}
								catch (Exception exp)
								{
									exp.printStackTrace();
								}
							}
						}

					}
					catch (Exception exp)
					{
						exp.printStackTrace();
					}
					threshold_desc = strToken.nextToken();
					strToken.nextToken();
				}
			}
		}

		Hashtable returnMap = new Hashtable();
		Hashtable tempMeasureInfoList = new Hashtable();
		Hashtable tempMeasureDescList = new Hashtable();
		
		double msmtValue = 0;
		// set when the keys carry descriptors
		boolean isConditionMet = false;
		boolean measures_not_available = true;
		// totalCount counts every key; count and the three level counters cover keys with a valid
		// value.
		int totalCount = 0;
		int count = 0;
		int count_major = 0;
		int count_minor = 0;
		int count_warning = 0;

		List tempInfos = null;
		if (!(collapsed_info))
			tempInfos = new ArrayList();
	
		Iterator iterator = infoWithValue.keySet().iterator();
		while (iterator.hasNext())
		{
			String msmnt_header = (String) iterator.next();
			String msmnt_info_name_tmp = msmnt_header
					.substring(0,msmnt_header.indexOf(":"));
			
			if(!tempMeasureDescList.containsKey(msmnt_info_name_tmp))
			{
				tempMeasureDescList.put (msmnt_info_name_tmp, new Hashtable());
			}
			String msmnt_info = msmnt_header;
			if (msmnt_info.substring(msmnt_info.indexOf("+")).length() > 1)
			{
				isConditionMet = true;
			}
			if (!(collapsed_info))
				tempInfos.add(msmnt_info.substring(msmnt_info.indexOf("+")));
			
			int cnt = 0;
			double sum_values = 0;
			ListIterator measureValueList = ((ArrayList) (infoWithValue
					.get(msmnt_info))).listIterator();
			totalCount++;
			while (measureValueList.hasNext())
			{

				double tempMsmtVal = ((Double) measureValueList.next())
						.doubleValue();
				if (tempMsmtVal < 0)
					continue;
				measures_not_available = false;
				if ((this.zeroMeasures.containsKey(testName)))
				{
					Vector temp = (Vector) this.zeroMeasures.get(testName);
					double maxValueForZeroMeasure = ((Double) temp.get(0))
							.doubleValue();
					double zeroMeasureCount = ((Double) temp.get(1))
							.doubleValue();
					if (tempMsmtVal > maxValueForZeroMeasure)
					{
						tempMsmtVal = zeroMeasureCount;
					}
				}
				sum_values = sum_values + tempMsmtVal;
				cnt++;
			}
			if (cnt == 0)
				continue;

			// Keys without valid values were skipped above, so msmtValue ends up as this key's
			// mean.
			msmtValue = -5;
			if (measures_not_available == false)
			{
				msmtValue = sum_values / cnt;
			}
			count++;
			int major_flag = 0;
			int minor_flag = 0;
			int warning_flag = 0;
			// the first violated threshold wins; equal thresholds are
			// flagged as well
			if (condition.equalsIgnoreCase("GT"))
			{
				// The most severe level the mean violates is flagged, plus any level with the same
				// threshold. Example with GT, major 90, minor 80, warning 80 and mean 85: major is
				// not violated, minor is, and warning is flagged as well because it equals minor.
				if (threshold_major > -1 && msmtValue > threshold_major)
				{
					count_major++;
					major_flag = 1;
					if (threshold_minor > -1 && threshold_minor == threshold_major)
					{
						count_minor++;
						minor_flag = 1;
					}
					if (threshold_warning > -1 && threshold_warning == threshold_major)
					{
						count_warning++;
						warning_flag = 1;
					}
				}
				else if (threshold_minor > -1 && msmtValue > threshold_minor)
				{
					count_minor++;
					minor_flag = 1;
					if (threshold_major > -1 && threshold_major == threshold_minor)
					{
						count_major++;
						major_flag = 1;
					}
					if (threshold_warning > -1 && threshold_warning == threshold_minor)
					{
						count_warning++;
						warning_flag = 1;
					}
				}
				else if (threshold_warning > -1 && msmtValue > threshold_warning)
				{
					count_warning++;
					warning_flag = 1;
					if (threshold_major > -1 && threshold_major == threshold_warning)
					{
						count_major++;
						major_flag = 1;
					}
					if (threshold_minor > -1 && threshold_minor == threshold_warning)
					{
						count_minor++;
						minor_flag = 1;
					}
				}
			}
			else if (condition.equalsIgnoreCase("LT"))
			{
				if (threshold_major > -1 && msmtValue < threshold_major)
				{
					count_major++;
					major_flag = 1;
					if (threshold_minor > -1 && threshold_minor == threshold_major)
					{
						count_minor++;
						minor_flag = 1;
					}
					if (threshold_warning > -1 && threshold_warning == threshold_major)
					{
						count_warning++;
						warning_flag = 1;
					}
				}
				else if (threshold_minor > -1 && msmtValue < threshold_minor)
				{
					count_minor++;
					minor_flag = 1;
					if (threshold_major > -1 && threshold_major == threshold_minor)
					{
						count_major++;
						major_flag = 1;
					}
					if (threshold_warning > -1 && threshold_warning == threshold_minor)
					{
						count_warning++;
						warning_flag = 1;
					}
				}
				else if (threshold_warning > -1 && msmtValue < threshold_warning)
				{
					count_warning++;
					warning_flag = 1;
					if (threshold_major > -1 && threshold_major == threshold_warning)
					{
						count_major++;
						major_flag = 1;
					}
					if (threshold_minor > -1 && threshold_minor == threshold_warning)
					{
						count_minor++;
						minor_flag = 1;
					}
				}
			}
			else if (condition.equalsIgnoreCase("GE"))
			{
				if (threshold_major > -1 && msmtValue >= threshold_major)
				{
					count_major++;
					major_flag = 1;
					if (threshold_minor > -1 && threshold_minor == threshold_major)
					{
						count_minor++;
						minor_flag = 1;
					}
					if (threshold_warning > -1 && threshold_warning == threshold_major)
					{
						count_warning++;
						warning_flag = 1;
					}
				}
				else if (threshold_minor > -1 && msmtValue >= threshold_minor)
				{
					count_minor++;
					minor_flag = 1;
					if (threshold_major > -1 && threshold_major == threshold_minor)
					{
						count_major++;
						major_flag = 1;
					}
					if (threshold_warning > -1 && threshold_warning == threshold_minor)
					{
						count_warning++;
						warning_flag = 1;
					}
				}
				else if (threshold_warning > -1 && msmtValue >= threshold_warning)
				{
					count_warning++;
					warning_flag = 1;
					if (threshold_major > -1 && threshold_major == threshold_warning)
					{
						count_major++;
						major_flag = 1;
					}
					if (threshold_minor > -1 && threshold_minor == threshold_warning)
					{
						count_minor++;
						minor_flag = 1;
					}
				}
			}
			else if (condition.equalsIgnoreCase("LE"))
			{
				if (threshold_major > -1 && msmtValue <= threshold_major)
				{
					count_major++;
					major_flag = 1;
					if (threshold_minor > -1 && threshold_minor == threshold_major)
					{
						count_minor++;
						minor_flag = 1;
					}
					if (threshold_warning > -1 && threshold_warning == threshold_major)
					{
						count_warning++;
						warning_flag = 1;
					}
				}
				else if (threshold_minor > -1 && msmtValue <= threshold_minor)
				{
					count_minor++;
					minor_flag = 1;
					if (threshold_major > -1 && threshold_major == threshold_minor)
					{
						count_major++;
						major_flag = 1;
					}
					if (threshold_warning > -1 && threshold_warning == threshold_minor)
					{
						count_warning++;
						warning_flag = 1;
					}
				}
				else if (threshold_warning > -1 && msmtValue <= threshold_warning)
				{
					count_warning++;
					warning_flag = 1;
					if (threshold_major > -1 && threshold_major == threshold_warning)
					{
						count_major++;
						major_flag = 1;
					}
					if (threshold_minor > -1 && threshold_minor == threshold_warning)
					{
						count_minor++;
						minor_flag = 1;
					}
				}
			}
			else if (condition.equalsIgnoreCase("EQ"))
			{
				if (threshold_major > -1 && msmtValue == threshold_major)
				{
					count_major++;
					major_flag = 1;
					if (threshold_minor > -1 && threshold_minor == threshold_major)
					{
						count_minor++;
						minor_flag = 1;
					}
					if (threshold_warning > -1 && threshold_warning == threshold_major)
					{
						count_warning++;
						warning_flag = 1;
					}
				}
				else if (threshold_minor > -1 && msmtValue == threshold_minor)
				{
					count_minor++;
					minor_flag = 1;
					if (threshold_major > -1 && threshold_major == threshold_minor)
					{
						count_major++;
						major_flag = 1;
					}
					if (threshold_warning > -1 && threshold_warning == threshold_minor)
					{
						count_warning++;
						warning_flag = 1;
					}
				}
				else if (threshold_warning > -1 && msmtValue == threshold_warning)
				{
					count_warning++;
					warning_flag = 1;
					if (threshold_major > -1 && threshold_major == threshold_warning)
					{
						count_major++;
						major_flag = 1;
					}
					if (threshold_minor > -1 && threshold_minor == threshold_warning)
					{
						count_minor++;
						minor_flag = 1;
					}
				}
			}

			// Collapsed mode keeps each key's {major, minor, warning} flags under its host; the DD
			// detail gets the key's mean rather than its flags.
			if (collapsed_info)
			{
				Hashtable tmp = (Hashtable)tempMeasureDescList.get(msmnt_info_name_tmp);
				tmp.put(msmnt_info, new int[]{major_flag,minor_flag,warning_flag});

				fillHashForDD_2(testDescriptorName, msmnt_info, MeasName,
						msmtValue);
			}
			else
			{
				/*
				 * Collapse the information list into one for each measurement.
				 */
				String tempMeasureName = msmnt_info;
				if (msmnt_info.indexOf("+") > -1)
				{
					msmnt_info = msmnt_info.substring(msmnt_info.indexOf("+"));
					fillHashForDD_1(testDescriptorName, msmnt_info,
							tempMeasureName, MeasName, msmtValue);
				}

				// Collapse the information names.
				if (tempMeasureInfoList.containsKey(msmnt_info))
				{
					List value_set = (List) tempMeasureInfoList
							.get(msmnt_info);
					value_set.add(new int[]{major_flag,minor_flag,warning_flag});
					tempMeasureInfoList.put(msmnt_info, value_set);
				}
				else
				{
					List msmnt_values = new ArrayList();
					msmnt_values.add(new int[]{major_flag,minor_flag,warning_flag});
					tempMeasureInfoList.put(msmnt_info, msmnt_values);
				}
			}
		}

		if (collapsed_info)
		{
			double measureVal = -5;
			if (totalCount != 0 && !(measures_not_available))
			{
				// With descriptors present each host counts once. violatedCount counts descriptors
				// with any flag; All needs every one flagged, Any at least one, Majority more than
				// half. count becomes the number of hosts.
				if (isConditionMet)
				{
					// count the components per severity according to the rule
					count_major = 0;
					count_minor = 0;
					count_warning = 0;
					count = tempMeasureDescList.size();
					Hashtable tmp = null;
					for(Iterator it = tempMeasureDescList.keySet().iterator();it.hasNext();)
					{
						String key_1 = (String) it.next();
						int oneCount_major = 0;
						int oneCount_minor = 0;
						int oneCount_warning = 0;
						int violatedCount = 0;
						tmp = (Hashtable) tempMeasureDescList.get(key_1);
						int size = tmp.size();
						for(Iterator it_tmp = tmp.keySet().iterator();it_tmp.hasNext();)
						{
							int[] jj = (int[]) tmp.get((String) it_tmp.next());
							if (jj[0] == 1 || jj[1] == 1 || jj[2] == 1)
							{
								violatedCount++;
							}
							oneCount_major += jj[0];
							oneCount_minor += jj[1];
							oneCount_warning += jj[2];
						}
						// "LEAST" puts the host under its lowest flagged level whose percentage
						// threshold is set; otherwise All needs one level flagged on every
						// descriptor, checked from major down.
						if ((threshold_desc.equalsIgnoreCase("All")) && size == violatedCount)
						{
							if (targetViolationByDescType.equalsIgnoreCase("LEAST"))
							{
								if (threshold_warning_unit_val > -1 && oneCount_warning > 0)
									count_warning++;
								else if (threshold_minor_unit_val > -1 && oneCount_minor > 0)
									count_minor++;
								else if (threshold_major_unit_val > -1 && oneCount_major > 0)
									count_major++;
							}
							else if (threshold_major_unit_val > -1 && oneCount_major == size)
								count_major++;
							else if (threshold_minor_unit_val > -1 && oneCount_minor == size)
								count_minor++;
							else if (threshold_warning_unit_val > -1 && oneCount_warning == size)
								count_warning++;
						}
						else if ((threshold_desc.equalsIgnoreCase("Any")) && violatedCount > 0)
						{
							// Any puts the host under its highest flagged level whose percentage
							// threshold is set.
							if (threshold_major_unit_val > -1 && oneCount_major > 0)
								count_major++;
							else if (threshold_minor_unit_val > -1 && oneCount_minor > 0)
								count_minor++;
							else if (threshold_warning_unit_val > -1 && oneCount_warning > 0)
								count_warning++;
						}
						else if ((threshold_desc.equalsIgnoreCase("Majority")) && violatedCount > (((double) size * 1.0) / 2))
						{
							// Majority makes the same "LEAST" choice, and otherwise takes the
							// highest flagged level present.
							if (targetViolationByDescType.equalsIgnoreCase("LEAST"))
							{
								if (threshold_warning_unit_val > -1 && oneCount_warning > 0)
									count_warning++;
								else if (threshold_minor_unit_val > -1 && oneCount_minor > 0)
									count_minor++;
								else if (threshold_major_unit_val > -1 && oneCount_major > 0)
									count_major++;
							}
							else if (threshold_major_unit_val > -1 && oneCount_major > 0)
								count_major++;
							else if (threshold_minor_unit_val > -1 && oneCount_minor > 0)
								count_minor++;
							else if (threshold_warning_unit_val > -1 && oneCount_warning > 0)
								count_warning++;
						}
					}
				}

				// The first level, from major down, whose share of count exceeds its percentage
				// threshold decides: 3 of 10 flagged major with a limit of 20 gives 30 > 20 and
				// 3.0.
				double severity = 0.0;
				if ((threshold_major_unit_val > -1)
						&& ((count_major * 1.0) / count * 100) > threshold_major_unit_val)
				{
					severity =  3.0;//"critical";
				}
				else if ((threshold_minor_unit_val > -1)
						&& ((count_minor * 1.0) / count * 100) > threshold_minor_unit_val)
				{
					severity =  2.0;//"major";
				}
				else if ((threshold_warning_unit_val > -1)
						&& ((count_warning * 1.0) / count * 100) > threshold_warning_unit_val)
				{
					severity =  1.0;//"minor";
				}
				
				measureVal = Double.parseDouble(this.round(this
							.processFactors(messageFromUser, severity), 4));
			}
			returnMap.put(MeasName, new Double(measureVal));

		}
		else
		{
			// Per descriptor, flags are added over its hosts and graded the same way against the
			// percentage thresholds; with no limit exceeded the value is 0 before factoring.
			Iterator it =  tempMeasureInfoList.keySet().iterator();
			while (it.hasNext())
			{
				int oneCount_major = 0;
				int oneCount_minor = 0;
				int oneCount_warning = 0;
				String key = (String) it.next();
				List infoStats = (ArrayList) tempMeasureInfoList.get(key);
				double conditionVal = 0.0;
				int size = infoStats.size();
				for (int i = 0; i < size; i++)
				{
					int[] jj = (int[]) infoStats.get(i);
					oneCount_major += jj[0];
					oneCount_minor += jj[1];
					oneCount_warning += jj[2];
				}
				if (size > 0)
				{
					double severity = 0.0;
					if ((threshold_major_unit_val > -1)
							&& ((oneCount_major * 1.0) / size * 100) > threshold_major_unit_val)
					{
						severity = 3.0;
					}
					else if ((threshold_minor_unit_val > -1)
							&& ((oneCount_minor * 1.0) / size * 100) > threshold_minor_unit_val)
					{
						severity = 2.0;
					}
					else if ((threshold_warning_unit_val > -1)
							&& ((oneCount_warning * 1.0) / size * 100) > threshold_warning_unit_val)
					{
						severity = 1.0;
					}
					conditionVal = Double.parseDouble(this.round(this.processFactors(messageFromUser, severity), 4));
				}
				
				List temp_ = new ArrayList();
				temp_.add(new Double(conditionVal));
				tempMeasureInfoList.put(key, temp_);

			}

			Set keySet = tempMeasureInfoList.keySet();
			// Descriptors whose keys had no valid value get -5.
			if (!keySet.containsAll(tempInfos))
			{
				for (int k = 0;  k < tempInfos.size() ; k++)
				{
					String key = (String) tempInfos.get(k);
					if (!keySet.contains(key))
					{
						List temp_ = new ArrayList();
						temp_.add(new Double(-5));
						tempMeasureInfoList.put(key, temp_);
					}
				}
			}

			returnMap.put(MeasName, tempMeasureInfoList);

		}
		return returnMap;
	}
}
