/*
 * Abstract base for AMH monitors that read values from JMX MBeans through the inherited
 * beanServerConn connection. Each pull method hands one ObjectName prefix to
 * pullAMHStatusMeasures, except pullJmsConnectionDetails, which does the same work inline. That
 * parser queries every MBean whose name key starts with the prefix, reads its Value attribute
 * through getQueryNameResult, and groups the results into a table keyed by the middle part of the
 * name, each entry being a map from measure name to value. Only names whose last dotted segment
 * appears in the subclass's getMeasureList are kept. getStatus and statusCodeMap turn status text
 * into numeric codes.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.ObjectName;

public abstract class AMHBase extends JVMInstrumentation
{

	/**
	 * Each prefix is the start of an ObjectName in domain amh; the queries append "*,*", so
	 * JmsQueuePrefix becomes the pattern "amh:name=amh.jms.queue.*,*", which matches any name
	 * value beginning with amh.jms.queue. and allows other key properties.
	 */
	protected static final String JmsConnectionPrefix 		= "amh:name=amh.jms.connection.";
	protected static final String InputChannelPrefix 		= "amh:name=amh.inputChannel.";
	protected static final String JmsQueuePrefix 			= "amh:name=amh.jms.queue.";
	protected static final String CryptoServicePrefix 		= "amh:name=amh.service.Crypto.";
	protected static final String FileServicePrefix 		= "amh:name=amh.service.File.";
	protected static final String JmsServicePrefix 			= "amh:name=amh.service.JMS.";
	protected static final String ProcessingQueuePrefix 	= "amh:name=amh.service.ProcessingQueue.";
	protected static final String SAGClusterPrefix 			= "amh:name=amh.service.SAG-Cluster.";
	protected static final String SealQueueBulkPrefix 		= "amh:name=amh.service.SealQueue-Bulk.";
	protected static final String SNFInputChannelPrefix 	= "amh:name=amh.service.SnF-InputChannel.";
	protected static final String SNFQueueServicePrefix		= "amh:name=amh.service.SnF-Queue.";
	protected static final String SNFQueueMsgPrefix 		= "amh:name=amh.snfQueue.";
	protected static final String SwiftConnectionPrefix 	= "amh:name=amh.swiftConnection.";



	public AMHBase(String inputArray[])
	{
		super(inputArray);

		// Field initializers run as soon as super(...) returns, so loggerDispStr's null default is
		// already applied and this value stays; it prefixes every console line printed by this
		// class.
		loggerDispStr = "[" + entity + "] - [" + reportingName + ":" + portNo + "] ";

	}


	/**
	 * Pulls the Crypto service measures. Like every pull method built on pullAMHStatusMeasures, it
	 * never returns null: a null or empty table, or an exception, leaves the freshly created empty
	 * Hashtable as the result.
	 */
	protected Hashtable pullCryptoServiceDetails()
	{
		Hashtable cryptoSvcTab = new Hashtable();

		try
		{
			Hashtable tempCrySvcTab = pullAMHStatusMeasures(CryptoServicePrefix);
			if(tempCrySvcTab != null && tempCrySvcTab.size() > 0)
			{
				cryptoSvcTab = tempCrySvcTab;
			}
		}
		catch(Exception e)
		{
			// The failure is logged with the entity and target host and then swallowed, so the
			// caller still receives an empty table.
			logToErrorFile("Exception", entity + " Exception occured in pullInputChannelDetails() for " + targetHost, e.toString());
		}

		return cryptoSvcTab;
	}



	/**
	 * Same pattern for the File service MBeans selected by FileServicePrefix.
	 */
	protected Hashtable pullFileServiceDetails()
	{
		Hashtable fileSvcTab = new Hashtable();

		try
		{
			Hashtable tempFileSvcTab = pullAMHStatusMeasures(FileServicePrefix);
			if(tempFileSvcTab != null && tempFileSvcTab.size() > 0)
			{
				fileSvcTab = tempFileSvcTab;
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Exception", entity + " Exception occured in pullInputChannelDetails() for " + targetHost, e.toString());
		}

		return fileSvcTab;
	}




	/**
	 * Same pattern for input channel MBeans; the result maps each channel part of the name to its
	 * measure-to-value map.
	 */
	protected Hashtable pullInputChannelDetails()
	{
		Hashtable inputChannelTab = new Hashtable();

		try
		{
			Hashtable tempInputChannelTab = pullAMHStatusMeasures(InputChannelPrefix);
			if(tempInputChannelTab != null && tempInputChannelTab.size() > 0)
			{
				inputChannelTab = tempInputChannelTab;
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Exception", entity + " Exception occured in pullInputChannelDetails() for " + targetHost, e.toString());
		}

		return inputChannelTab;
	}




	/**
	 * Same pattern for the MBeans under JmsQueuePrefix.
	 */
	protected Hashtable pullJMSQueueDetails()
	{
		Hashtable jmsQueueTab = new Hashtable();

		try
		{
			Hashtable tempJMSQueueTab = pullAMHStatusMeasures(JmsQueuePrefix);
			if(tempJMSQueueTab != null && tempJMSQueueTab.size() > 0)
			{
				jmsQueueTab = tempJMSQueueTab;
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Exception", entity + " Exception occured in pullInputChannelDetails() for " + targetHost, e.toString());
		}

		return jmsQueueTab;
	}




	/**
	 * Same pattern for the MBeans under JmsServicePrefix.
	 */
	protected Hashtable pullJMSServiceDetails()
	{
		Hashtable jmsSvcTab = new Hashtable();

		try
		{
			Hashtable tempJMSSvcTab = pullAMHStatusMeasures(JmsServicePrefix);
			if(tempJMSSvcTab != null && tempJMSSvcTab.size() > 0)
			{
				jmsSvcTab = tempJMSSvcTab;
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Exception", entity + " Exception occured in pullInputChannelDetails() for " + targetHost, e.toString());
		}

		return jmsSvcTab;
	}




	/**
	 * Same pattern for the MBeans under ProcessingQueuePrefix.
	 */
	protected Hashtable pullProcessQueueDetails()
	{
		Hashtable processQueueTab = new Hashtable();

		try
		{
			Hashtable tempProcessQueueTab = pullAMHStatusMeasures(ProcessingQueuePrefix);
			if(tempProcessQueueTab != null && tempProcessQueueTab.size() > 0)
			{
				processQueueTab = tempProcessQueueTab;
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Exception", entity + " Exception occured in pullInputChannelDetails() for " + targetHost, e.toString());
		}

		return processQueueTab;
	}




	/**
	 * Same pattern for the MBeans under SAGClusterPrefix.
	 */
	protected Hashtable pullSAGClusterDetails()
	{
		Hashtable sagClusterTab = new Hashtable();

		try
		{
			Hashtable tempSAGClusterTab = pullAMHStatusMeasures(SAGClusterPrefix);
			if(tempSAGClusterTab != null && tempSAGClusterTab.size() > 0)
			{
				sagClusterTab = tempSAGClusterTab;
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Exception", entity + " Exception occured in pullInputChannelDetails() for " + targetHost, e.toString());
		}

		return sagClusterTab;
	}




	/**
	 * Same pattern for the MBeans under SealQueueBulkPrefix.
	 */
	protected Hashtable pullSealQueueDetails()
	{
		Hashtable sealQueueTab = new Hashtable();

		try
		{
			Hashtable tempSealQueueTab = pullAMHStatusMeasures(SealQueueBulkPrefix);
			if(tempSealQueueTab != null && tempSealQueueTab.size() > 0)
			{
				sealQueueTab = tempSealQueueTab;
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Exception", entity + " Exception occured in pullInputChannelDetails() for " + targetHost, e.toString());
		}

		return sealQueueTab;
	}




	/**
	 * Same pattern for the MBeans under SNFInputChannelPrefix.
	 */
	protected Hashtable pullSNFInputChannelDetails()
	{
		Hashtable snfInputChannelTab = new Hashtable();

		try
		{
			Hashtable tempSNFInputChannelTab = pullAMHStatusMeasures(SNFInputChannelPrefix);
			if(tempSNFInputChannelTab != null && tempSNFInputChannelTab.size() > 0)
			{
				snfInputChannelTab = tempSNFInputChannelTab;
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Exception", entity + " Exception occured in pullInputChannelDetails() for " + targetHost, e.toString());
		}

		return snfInputChannelTab;
	}




	/**
	 * Same pattern for the MBeans under SNFQueueMsgPrefix, which is a different name branch from
	 * SNFQueueServicePrefix.
	 */
	protected Hashtable pullSNFQueueMsgDetails()
	{
		Hashtable snfQueueMsgTab = new Hashtable();

		try
		{
			Hashtable tempSNFQueueMsgTab = pullAMHStatusMeasures(SNFQueueMsgPrefix);
			if(tempSNFQueueMsgTab != null && tempSNFQueueMsgTab.size() > 0)
			{
				snfQueueMsgTab = tempSNFQueueMsgTab;
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Exception", entity + " Exception occured in pullInputChannelDetails() for " + targetHost, e.toString());
		}

		return snfQueueMsgTab;
	}




	/**
	 * Same pattern for the MBeans under SNFQueueServicePrefix.
	 */
	protected Hashtable pullSNFQueueSrvDetails()
	{
		Hashtable snfQueueSrvTab = new Hashtable();

		try
		{
			Hashtable tempSNFQueueSrvTab = pullAMHStatusMeasures(SNFQueueServicePrefix);
			if(tempSNFQueueSrvTab != null && tempSNFQueueSrvTab.size() > 0)
			{
				snfQueueSrvTab = tempSNFQueueSrvTab;
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Exception", entity + " Exception occured in pullInputChannelDetails() for " + targetHost, e.toString());
		}

		return snfQueueSrvTab;
	}




	/**
	 * Same pattern for the MBeans under SwiftConnectionPrefix.
	 */
	protected Hashtable pullSwiftConnDetails()
	{
		Hashtable swiftConnTab = new Hashtable();

		try
		{
			Hashtable tempSwiftConnTab = pullAMHStatusMeasures(SwiftConnectionPrefix);
			if(tempSwiftConnTab != null && tempSwiftConnTab.size() > 0)
			{
				swiftConnTab = tempSwiftConnTab;
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Exception", entity + " Exception occured in pullInputChannelDetails() for " + targetHost, e.toString());
		}

		return swiftConnTab;
	}




	/**
	 * Repeats the parsing of pullAMHStatusMeasures for JmsConnectionPrefix, but without its try
	 * block, so an exception here reaches the caller instead of producing an empty table. When
	 * beanServerConn is null, the empty table is returned.
	 */
	protected Hashtable pullJmsConnectionDetails()
	{
		String mbeanName = "";
		String measureName = "";
		String infoName = "";
		String detailsString = "";
		String keyProperty = "";
		String queryStr = "*";
		int indIndex = -1;

		// Only attributes named in this list are fetched by getQueryNameResult, and the loop below
		// stores only the Value attribute.
		ArrayList attributeNameList = new ArrayList();
		// add new measure name here ...
		attributeNameList.add("Value");

		ArrayList measureNameList = getMeasureList();
		HashMap measureTable = null;
		Hashtable resultTable = new Hashtable();
		Set mbeanNameSet = null;
		ObjectName name = null;

		queryStr = JmsConnectionPrefix + "*,*";
		mbeanName = "";

		System.out.println(loggerDispStr + " " + queryStr + "  " + attributeNameList);

		if(beanServerConn != null)
		{
			HashMap tempResultTable = getQueryNameResult(queryStr, attributeNameList);
			System.out.println(loggerDispStr + " Source Map :" + tempResultTable);
			if(tempResultTable != null)
			{
				mbeanNameSet = tempResultTable.keySet();
				for(Iterator iter = mbeanNameSet.iterator(); iter.hasNext();)
				{
					name = (ObjectName) iter.next();
					// getKeyProperty gives null when the name has no name key, and such MBeans are
					// skipped.
					keyProperty = name.getKeyProperty("name");

					if(keyProperty != null && ( ! keyProperty.equals("")))
					{
						mbeanName = "amh:name=" + keyProperty;
						// The rebuilt string starts with the prefix because the query only matched
						// name values beginning with it, so cutting the prefix turns
						// amh.jms.connection.Conn1.status into "Conn1.status".
						detailsString = mbeanName.substring(JmsConnectionPrefix.length());
						System.out.println(loggerDispStr + " mbeanName :" + mbeanName + " detailsString :" + detailsString);
						indIndex = detailsString.lastIndexOf(".");
						// lastIndexOf splits off the final segment: for "Conn1.status" the index
						// is 5, giving measure "status" and info "Conn1". An index of -1 (no dot)
						// or 0 (a leading dot) drops the MBean.
						if(indIndex > 0)
						{
							measureName = detailsString.substring(indIndex+1);
							System.out.println(loggerDispStr + " mbeanName :" + mbeanName + " measureName :" + measureName + " measureNameList :" + measureNameList);
							if(measureNameList.contains(measureName))
							{
								infoName = detailsString.substring(0, indIndex);

								measureTable = (HashMap) tempResultTable.get(name);
								System.out.println(loggerDispStr + " infoName :" + infoName + " measureName --> " + measureName + "  : " + measureTable);

								// The dash stands in when the MBean has no Value attribute, or
								// when reading that attribute threw inside getQueryNameResult.
								Object returnedValue = "-";
								if(measureTable.containsKey("Value"))
									returnedValue = measureTable.get("Value");
								// Several measures of one info name share one inner map, so
								// Conn1.status and Conn1.state both land under Conn1 when both are
								// listed; a repeated measure name overwrites the earlier value.
								if(resultTable.containsKey(infoName))
								{
									((HashMap)resultTable.get(infoName)).put(measureName, returnedValue);
								}
								else
								{
									HashMap tempMap = new HashMap();
									tempMap.put(measureName, returnedValue);
									resultTable.put(infoName, tempMap);
								}
							}
						}
					}

				}
			}
		}
		System.out.println(loggerDispStr + " queryStr :" + queryStr + "  resultTable :" + resultTable);
		return resultTable;

	}




	/**
	 * Core parser for the pull methods. It queries the MBeans under mbeanPrefix, keeps those whose
	 * last dotted segment is in getMeasureList, and returns tables of infoName to (measureName to
	 * Value). Any exception inside the try replaces the partial results with an empty table.
	 */
	private Hashtable pullAMHStatusMeasures(String mbeanPrefix)
	{
		Hashtable resultTable = new Hashtable();

		String mbeanName = "";
		String measureName = "";
		String infoName = "";
		String detailsString = "";
		String keyProperty = "";
		String queryStr = mbeanPrefix.trim() + "*,*";
		int indIndex = -1;

		ArrayList attributeNameList = new ArrayList();

		ArrayList measureNameList = null;
		HashMap measureTable = null;
		Set mbeanNameSet = null;
		ObjectName name = null;

		try
		{
			if(mbeanPrefix == null && mbeanPrefix.trim().length() == 0)
				return resultTable;

			// add new measure name here ...
			attributeNameList.add("Value");
			System.out.println(loggerDispStr + "MBean :" + queryStr + " AttributeList :" + attributeNameList);
			// Read once per call; the subclass decides which measure suffixes count.
			measureNameList = getMeasureList();

			if(beanServerConn != null)
			{
				HashMap tempResultTable = getQueryNameResult(queryStr, attributeNameList);
				System.out.println(loggerDispStr + " Source Map :" + tempResultTable);
				if(tempResultTable != null)
				{
					mbeanNameSet = tempResultTable.keySet();
					for(Iterator iter = mbeanNameSet.iterator(); iter.hasNext();)
					{
						name = (ObjectName) iter.next();
						keyProperty = name.getKeyProperty("name");

						if(keyProperty != null && ( ! keyProperty.equals("")))
						{
							mbeanName = "amh:name=" + keyProperty;
							// Cutting by the trimmed prefix length matches the trimmed prefix used
							// in queryStr. For example, "amh:name=amh.service.File.F1.status"
							// under FileServicePrefix leaves "F1.status", which splits into info
							// "F1" and measure "status".
							detailsString = mbeanName.substring(mbeanPrefix.trim().length());
							System.out.println(loggerDispStr + " mbeanName :" + mbeanName + " detailsString :" + detailsString);
							indIndex = detailsString.lastIndexOf(".");
							if(indIndex > 0)
							{
								measureName = detailsString.substring(indIndex+1);
								System.out.println(loggerDispStr + " mbeanName :" + mbeanName + " measureName :" + measureName + " measureNameList :" + measureNameList);
								if(measureNameList.contains(measureName))
								{
									infoName = detailsString.substring(0, indIndex);

									// This inner map holds only the attributes that
									// getQueryNameResult read successfully, so it can lack Value.
									measureTable = (HashMap) tempResultTable.get(name);
									System.out.println(loggerDispStr + " infoName :" + infoName + " measureName --> " + measureName + " = " + measureTable);

									Object returnedValue = "-";
									if(measureTable.containsKey("Value"))
										returnedValue = measureTable.get("Value");
									if(resultTable.containsKey(infoName))
									{
										((HashMap)resultTable.get(infoName)).put(measureName, returnedValue);
									}
									else
									{
										HashMap tempMap = new HashMap();
										tempMap.put(measureName, returnedValue);
										resultTable.put(infoName, tempMap);
									}
								}
							}
						}
					}
				}
			}

		}
		catch(Exception e)
		{
			// Partial results are discarded, so callers see either a complete table or an empty
			// one.
			resultTable = new Hashtable();
			logToErrorFile("Exception", entity + " Exception occured in pullAMHStatusMeasures() for " + targetHost, e.toString());
		}

		System.out.println(loggerDispStr + " queryStr :" + queryStr + "  resultTable :" + resultTable);
		return resultTable;
	}



	/**
	 * Runs queryNames with the pattern, then reads each match's MBeanInfo and fetches only the
	 * attributes whose names are in attributeNameList. Result keys are ObjectName instances and
	 * values are maps from attribute name to value. A bad pattern or failed query yields an empty
	 * map, a failing MBean is left out, and a failing attribute is left out of its MBean's map
	 * while the MBean is still added.
	 */
	private HashMap getQueryNameResult(String queryString, ArrayList attributeNameList)
	{
		HashMap resultTable = new HashMap();
		MBeanAttributeInfo mbAttrInfo[] = null;
		ObjectName objName = null;
		ObjectName queryName = null;
		String attributeName = "";
		Set objNameSet = null;

		System.out.println(loggerDispStr + " getQueryNameResult (queryString) :" + queryString + "  attributeNameList :" + attributeNameList);

		try
		{
			// new ObjectName throws MalformedObjectNameException for an invalid pattern, and the
			// outer handler catches it.
			queryName = new ObjectName(queryString);
			// A null query expression applies no filter beyond the name pattern.
			objNameSet = beanServerConn.queryNames(queryName, null);
			if(objNameSet != null && objNameSet.size() > 0)
			{
				for(Iterator iter = objNameSet.iterator(); iter.hasNext();)
				{
					HashMap attributeValue = new HashMap();
					try
					{
						objName = (ObjectName) iter.next();
						System.out.println(loggerDispStr +" getQueryNameResult (objectName) :" + objName);
						mbAttrInfo = beanServerConn.getMBeanInfo(objName).getAttributes();

						// An MBean that reports no attribute array is not added at all, unlike one
						// whose attributes simply do not match the list.
						if(mbAttrInfo == null)
							continue;

						for(int i = 0; i < mbAttrInfo.length; i++)
						{
							attributeName = mbAttrInfo[i].getName();
							System.out.println(loggerDispStr +" getQueryNameResult (attributeName) :" + attributeName);
							if(attributeNameList.contains(attributeName))
							{
								try
								{
									attributeValue.put(attributeName, beanServerConn.getAttribute(objName, attributeName));
								}
								catch(Exception exp)
								{
									exp.printStackTrace();
								}
							}
						}
						// The MBean is added even when none of the listed attributes was found,
						// leaving an empty inner map; the parsers then substitute "-".
						resultTable.put(objName, attributeValue);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		System.out.println(loggerDispStr +" getQueryNameResult (resultTable) :" + resultTable);

		return resultTable;
	}



	/**
	 * Maps status text to a numeric code without regard to case: "Stopped" is lowercased to
	 * "stopped" and yields 43. Text missing from statusCodeMap is logged as new and yields 5.
	 * status must not be null, because toLowerCase is called on it.
	 */
	public double getStatus(String status)
	{
		double statusCode = -5;
		Double temp = (Double) statusCodeMap.get(status.toLowerCase());
		if(temp != null)
		{
			try
			{
				statusCode = (double) temp;
			}
			catch(Exception e)
			{
				System.out.println(loggerDispStr +" exception while fetching code for the status " + status);
			}
		}
		else
		{
			System.out.println(loggerDispStr + " found new status " + status);
			statusCode 	=  	5;
		}
		return statusCode;
	}


	/**
	 * Subclasses return the measure suffixes to accept; the parsers call contains on this list, so
	 * it must not be null.
	 */
	public abstract ArrayList getMeasureList();



	private 	String 		loggerDispStr		=	null;
	/**
	 * Shared by all instances and subclasses and filled once when the class loads. Keys are lower
	 * case to match the lowercasing in getStatus, so any added key must be lower case too.
	 */
	protected static final HashMap 	statusCodeMap = new HashMap();

	static
	{
		statusCodeMap.put("started", new Double(3));
		statusCodeMap.put("open", new Double(4));
		statusCodeMap.put("connected", new Double(5));
		statusCodeMap.put("active", new Double(6));
		statusCodeMap.put("ready", new Double(7));
		statusCodeMap.put("starting", new Double(12));
		statusCodeMap.put("stopping", new Double(13));
		statusCodeMap.put("restarting", new Double(14));
		statusCodeMap.put("recovering", new Double(15));
		statusCodeMap.put("reconnecting", new Double(16));
		statusCodeMap.put("recovered", new Double(32));
		statusCodeMap.put("alerted", new Double(33));
		statusCodeMap.put("partially started", new Double(34));
		statusCodeMap.put("disabled", new Double(42));
		statusCodeMap.put("stopped", new Double(43));
		statusCodeMap.put("not active", new Double(44));
		statusCodeMap.put("start failed", new Double(52));
		statusCodeMap.put("restart failed", new Double(53));
		statusCodeMap.put("stop failed", new Double(54));
		statusCodeMap.put("init failed", new Double(55));
		statusCodeMap.put("recovery failed", new Double(56));
		statusCodeMap.put("error", new Double(65));
	}

}
