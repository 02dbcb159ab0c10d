/*
 * Turns a resource statistics XML document, fed through a SAX parser, into nested hashtables of
 * numbers. startElement takes the execution group name from ResourceStatistics and raises one flag
 * per recognised ResourceType name. While a flag is up, each resourceIdentifier becomes a list of
 * Doubles, stored in that category's table under "group/identifierName". endElement lowers the
 * flags when a ResourceType closes, and when ResourceStatistics closes it files every category
 * table into allHastable, which getAllDataHashtable returns. characters only supplies a JDBC pool
 * name when the identifier had no name attribute, and no table is ever cleared, so reusing one
 * handler for several documents accumulates entries.
 */
import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class IIBResourceStatisticsParserHandler extends DefaultHandler {
	/**
	 * Gates every console trace in this class; nothing is printed unless it is true.
	 */
	private boolean insideDebug = false;
	/**
	 * Holds the most recent text chunk passed to characters, including whitespace-only chunks.
	 */
	String content = "";
	/**
	 * Prefix of every category key, taken from the ResourceStatistics start tag; if that attribute
	 * is absent it is null and keys begin with "null/".
	 */
	String executionGroupName = "";
	/**
	 * Stays empty until the closing ResourceStatistics tag, which adds the fifteen category tables
	 * below under fixed names.
	 */
	Hashtable allHastable = new Hashtable();
	/**
	 * Maps "group/identifier" to four Doubles in the order committed, used, max and initial
	 * memory.
	 */
	Hashtable jvmHT = new Hashtable();
	/**
	 * Maps "group/collectorName" to two Doubles: cumulative GC time, then the number of
	 * collections.
	 */
	Hashtable jvmGCHT = new Hashtable();
	Hashtable odbcHT = new Hashtable();
	Hashtable parserHT = new Hashtable();
	Hashtable dotNetHT = new Hashtable();
	Hashtable securityHT = new Hashtable();
	Hashtable globalCacheHT = new Hashtable();
	Hashtable jmsHT = new Hashtable();
	Hashtable cicsHT = new Hashtable();
	Hashtable ftpHT = new Hashtable();
	Hashtable jdbcHT = new Hashtable();
	Hashtable decisionHT = new Hashtable();
	Hashtable tcpClientHT = new Hashtable();
	Hashtable tcpServerHT = new Hashtable();
	Hashtable soapHT = new Hashtable();

	/**
	 * Each flag is raised when a ResourceType with the matching name starts and lowered when a
	 * ResourceType ends; the flag decides which table a resourceIdentifier lands in.
	 */
	boolean jvmFlag = false;
	boolean odbcFlag = false;
	boolean parserFlag = false;
	boolean dotNetFlag = false;
	boolean securityFlag = false;
	boolean globalCacheFlag = false;
	boolean jmsFlag = false;
	boolean cicsFlag = false;
	boolean ftpFlag = false;
	boolean jdbcFlag = false;
	boolean decisionFlag = false;
	boolean tcpClientFlag = false;
	boolean tcpServerFlag = false;
	boolean soapFlag = false;
	
	/**
	 * Carry a JDBC statistics list from startElement to characters when the identifier had no name
	 * attribute; jdbcArrayList is the pending list and jdbcNullFlag says one is waiting.
	 */
	boolean jdbcNullFlag= false;
	ArrayList jdbcArrayList= new ArrayList();

	public void startDocument() throws SAXException {
		if (insideDebug) {
			System.out.println("start of the document   : ");
		}
	}

	public void endDocument() throws SAXException {
		if (insideDebug) {
			System.out.println("end of the document document     : ");
		}
	}

	/**
	 * Runs a series of independent checks rather than an else-if chain, so one element can update
	 * the group name, raise a flag and, if flags overlap, fill several tables.
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// The element names here and below are matched ignoring case, so "resourcestatistics" and
		// "ResourceStatistics" behave the same.
		if (qName.equalsIgnoreCase("ResourceStatistics")) {
			executionGroupName = attributes.getValue("executionGroupName");
			if (insideDebug) {
				System.out.println("Resource statistics Execution GroupName  "
						+ executionGroupName);
			}
		}

		String key = "";

		String value = "";
		// A ResourceType is expected to carry a name attribute; without one, value is null and the
		// comparisons below throw a NullPointerException.
		if (qName.equalsIgnoreCase("ResourceType")) {
			value = attributes.getValue("name");
			if (insideDebug) {
				System.out.println("value  :" + value);
			}

			if (value.equalsIgnoreCase("JVM")) {
				jvmFlag = true;
			}
			if (value.equalsIgnoreCase("ODBC")) {
				odbcFlag = true;
			}
			if (value.equalsIgnoreCase("Parsers")) {
				parserFlag = true;
			}
			// The type name contains a space and must match "DotNet GC" exactly apart from case;
			// its entries are filed as "DotNet_GC" at the end.
			if (value.equalsIgnoreCase("DotNet GC")) {
				dotNetFlag = true;
			}

			if (value.equalsIgnoreCase("Security")) {
				securityFlag = true;
			}
			if (value.equalsIgnoreCase("GlobalCache")) {
				globalCacheFlag = true;
			}
			if (value.equalsIgnoreCase("JMS")) {
				jmsFlag = true;
			}
			if (value.equalsIgnoreCase("CICS")) {
				cicsFlag = true;
			}
			if (value.equalsIgnoreCase("FTP")) {
				ftpFlag = true;
			}
			if (value.equalsIgnoreCase("JDBCConnectionPools")) {
				jdbcFlag = true;
			}
			if (value.equalsIgnoreCase("DecisionServices")) {
				decisionFlag = true;
			}
			if (value.equalsIgnoreCase("TCPIPClientNodes")) {
				tcpClientFlag = true;
			}
			if (value.equalsIgnoreCase("TCPIPServerNodes")) {
				tcpServerFlag = true;
			}
			if (value.equalsIgnoreCase("SOAPInput")) {
				soapFlag = true;
			}
		}

		// JVM identifiers split three ways: garbage-collector entries go to jvmGCHT, the summary
		// entry is dropped, and every other identifier goes to jvmHT as a memory entry.
		if (jvmFlag && qName.equalsIgnoreCase("resourceIdentifier")) {
			value = attributes.getValue("name");
			if (insideDebug) {
				System.out.println("resourceIdentifier  name :" + value);
			}

			// Unlike the element-name checks, this prefix test is case-sensitive.
			if (value.startsWith("Garbage Collection")) {

				ArrayList tempArray = new ArrayList();
				tempArray.add(checkValue(attributes
						.getValue("CumulativeGCTimeInSeconds")));
				tempArray.add(checkValue(attributes
						.getValue("CumulativeNumberOfGCCollections")));

				// Strips the 20-character prefix "Garbage Collection -" and trims, so "Garbage
				// Collection - Copy" in group EG1 becomes key "EG1/Copy"; a name shorter than that
				// prefix makes substring throw.
				value = value.substring("Garbage Collection -".length()).trim();
				jvmGCHT.put(executionGroupName + "/" + value, tempArray);
				if (insideDebug) {
					System.out.println("JVM GC ArrayList   :" + tempArray);
				}
			} else if (!value.equalsIgnoreCase("summary")) {
				ArrayList tempArray = new ArrayList();

				tempArray.add(checkValue(attributes
						.getValue("CommittedMemoryInMB")));
				tempArray
						.add(checkValue(attributes.getValue("UsedMemoryInMB")));
				tempArray.add(checkValue(attributes.getValue("MaxMemoryInMB")));
				tempArray.add(checkValue(attributes
						.getValue("InitialMemoryInMB")));
				// A repeated identifier within the same group overwrites the earlier list, since
				// the key is the same.
				jvmHT.put(executionGroupName + "/" + value, tempArray);
				if (insideDebug) {
					System.out.println("JVM Memory ArrayList   :" + tempArray);
				}
			}
		}

		// ODBC entries hold five Doubles: execute successes, execute failures, active, closed and
		// error connection counts.
		if (odbcFlag && qName.equalsIgnoreCase("resourceIdentifier")) {
			ArrayList tempArray = new ArrayList();
			String warning = "";
			value = attributes.getValue("name");
			if (insideDebug) {
				System.out.println("resourceIdentifier  name :" + value);
			}
			tempArray.add(checkValue(attributes.getValue("ExecuteSuccess")));
			tempArray.add(checkValue(attributes.getValue("ExecuteFailure")));
			tempArray.add(checkValue(attributes.getValue("ActiveConnections")));
			tempArray.add(checkValue(attributes.getValue("ClosedConnections")));
			tempArray.add(checkValue(attributes.getValue("ConnectionErrors")));

			if (insideDebug) {
				System.out.println("ODBC ArrayList   :" + tempArray);
			}
			// An identifier without a name attribute is stored under "group/null", because string
			// concatenation turns null into "null".
			odbcHT.put(executionGroupName + "/" + value, tempArray);

		}

		// Parser entries hold eight Doubles: threads, approximate memory, the two maximum sizes,
		// then reads, failed reads, writes and failed writes.
		if (parserFlag && qName.equalsIgnoreCase("resourceIdentifier")) {
			ArrayList tempArray = new ArrayList();
			String warning = "";
			value = attributes.getValue("name");
			if (insideDebug) {
				System.out.println("resourceIdentifier  name :" + value);
			}
			tempArray.add(checkValue(attributes.getValue("Threads")));
			tempArray.add(checkValue(attributes.getValue("ApproxMemKB")));
			tempArray.add(checkValue(attributes.getValue("MaxReadKB")));
			tempArray.add(checkValue(attributes.getValue("MaxWrittenKB")));
			tempArray.add(checkValue(attributes.getValue("Reads")));
			tempArray.add(checkValue(attributes.getValue("FailedReads")));
			tempArray.add(checkValue(attributes.getValue("Writes")));
			tempArray.add(checkValue(attributes.getValue("FailedWrites")));

			if (insideDebug) {
				System.out.println("Parsers ArrayList   :" + tempArray);
			}
			parserHT.put(executionGroupName + "/" + value, tempArray);

		}

		// .NET GC entries hold eleven Doubles: the four collection counters, reserved memory, the
		// four heap sizes and the two promotion sizes.
		if (dotNetFlag && qName.equalsIgnoreCase("resourceIdentifier")) {
			ArrayList tempArray = new ArrayList();
			String warning = "";

			value = attributes.getValue("name");
			if (insideDebug) {
				System.out.println("resourceIdentifier  name :" + value);
			}

			tempArray.add(checkValue(attributes.getValue("ExplicitGCCount")));
			tempArray.add(checkValue(attributes.getValue("Gen0CollectionsTaken")));
			tempArray.add(checkValue(attributes.getValue("Gen1CollectionsTaken")));
			tempArray.add(checkValue(attributes.getValue("Gen2CollectionsTaken")));
			tempArray.add(checkValue(attributes.getValue("ReservedInMB")));
			tempArray.add(checkValue(attributes.getValue("Gen0HeapSizeInMB")));
			tempArray.add(checkValue(attributes.getValue("Gen1HeapSizeInMB")));
			tempArray.add(checkValue(attributes.getValue("Gen2HeapSizeInMB")));
			tempArray.add(checkValue(attributes.getValue("LargeObjectHeapSizeInMB")));
			tempArray.add(checkValue(attributes.getValue("PromotedFromGen0InMB")));
			tempArray.add(checkValue(attributes.getValue("PromotedFromGen1InMB")));

			if (insideDebug) {
				System.out.println("DotNet GC ArrayList  :" + tempArray);
			}
			dotNetHT.put(executionGroupName + "/" + value, tempArray);
		}

		// Security entries hold four Doubles: cache entries, operations, successful operations and
		// operations served by the cache.
		if (securityFlag && qName.equalsIgnoreCase("resourceIdentifier")) {
			ArrayList tempArray = new ArrayList();
			String warning = "";

			value = attributes.getValue("name");
			if (insideDebug) {
				System.out.println("resourceIdentifier  name :" + value);
			}

			tempArray.add(checkValue(attributes.getValue("TotalCacheEntries")));
			tempArray.add(checkValue(attributes.getValue("TotalOperations")));
			tempArray.add(checkValue(attributes.getValue("TotalSuccessfulOperations")));
			tempArray.add(checkValue(attributes.getValue("TotalOperationsServicedByCache")));

			if (insideDebug) {
				System.out.println("Security ArrayList  :" + tempArray);
			}
			securityHT.put(executionGroupName + "/" + value, tempArray);
		}

		// Global cache entries hold eight Doubles, read in the attribute order below, ending with
		// the total map actions.
		if (globalCacheFlag && qName.equalsIgnoreCase("resourceIdentifier")) {
			ArrayList tempArray = new ArrayList();
			String warning = "";

			value = attributes.getValue("name");
			if (insideDebug) {
				System.out.println("resourceIdentifier  name :" + value);
			}

			tempArray.add(checkValue(attributes.getValue("Connects")));
			tempArray.add(checkValue(attributes.getValue("MapReads")));
			tempArray.add(checkValue(attributes.getValue("MapWrites")));
			tempArray.add(checkValue(attributes.getValue("MapRemoves")));
			tempArray.add(checkValue(attributes.getValue("FailedActions")));
			tempArray.add(checkValue(attributes.getValue("MapsUsed")));
			tempArray.add(checkValue(attributes.getValue("ConnectionFailures")));
			tempArray.add(checkValue(attributes.getValue("TotalMapActions")));

			if (insideDebug) {
				System.out.println(" GlobalCache ArrayList  :" + tempArray);
			}
			globalCacheHT.put(executionGroupName + "/" + value, tempArray);
		}

		// JMS entries hold eight Doubles covering connection and session open and close counts,
		// message counts and connection failures.
		if (jmsFlag && qName.equalsIgnoreCase("resourceIdentifier")) {
			ArrayList tempArray = new ArrayList();
			String warning = "";

			value = attributes.getValue("name");
			if (insideDebug) {
				System.out.println("resourceIdentifier  name :" + value);
			}

			tempArray.add(checkValue(attributes.getValue("NumberOfOpenJMSConnections")));
			tempArray.add(checkValue(attributes.getValue("NumberOfClosedJMSConnections")));
			tempArray.add(checkValue(attributes.getValue("NumberOfOpenJMSSessions")));
			tempArray.add(checkValue(attributes.getValue("NumberOfClosedJMSSessions")));
			tempArray.add(checkValue(attributes.getValue("NumberOfMessagesReceived")));
			tempArray.add(checkValue(attributes.getValue("NumberOfMessagesSent")));
			tempArray.add(checkValue(attributes.getValue("NumberOfMessagesBrowsed")));
			tempArray.add(checkValue(attributes.getValue("NumberOfJMSConnectionFailures")));

			if (insideDebug) {
				System.out.println("JMS ArrayList  :" + tempArray);
			}
			jmsHT.put(executionGroupName + "/" + value, tempArray);

		}

		// CICS entries hold four Doubles: request successes, request failures, security failures
		// and connection attempt failures.
		if (cicsFlag && qName.equalsIgnoreCase("resourceIdentifier")) {
			ArrayList tempArray = new ArrayList();
			String warning = "";

			value = attributes.getValue("name");
			if (insideDebug) {
				System.out.println("resourceIdentifier  name :" + value);
			}

			tempArray.add(checkValue(attributes.getValue("RequestSuccess")));
			tempArray.add(checkValue(attributes.getValue("RequestFailures")));
			tempArray.add(checkValue(attributes.getValue("RequestSecurityFailures")));
			tempArray.add(checkValue(attributes.getValue("ConnectionAttemptFailures")));

			if (insideDebug) {
				System.out.println("CICS ArrayList  :" + tempArray);
			}
			cicsHT.put(executionGroupName + "/" + value, tempArray);
		}

		// FTP entries hold four Doubles: gets, bytes received, puts and bytes sent.
		if (ftpFlag && qName.equalsIgnoreCase("resourceIdentifier")) {
			ArrayList tempArray = new ArrayList();
			String warning = "";

			value = attributes.getValue("name");
			if (insideDebug) {
				System.out.println("resourceIdentifier  name :" + value);
			}

			tempArray.add(checkValue(attributes.getValue("FTPGets")));
			tempArray.add(checkValue(attributes.getValue("BytesReceived")));
			tempArray.add(checkValue(attributes.getValue("FTPPuts")));
			tempArray.add(checkValue(attributes.getValue("BytesSent")));

			if (insideDebug) {
				System.out.println("FTP ArrayList  :" + tempArray);
			}
			ftpHT.put(executionGroupName + "/" + value, tempArray);
		}

		// JDBC pool entries hold six Doubles: actual and maximum pool size, cumulative, delayed
		// and timed-out requests, and the maximum delay.
		if (jdbcFlag && qName.equalsIgnoreCase("resourceIdentifier")) {
			ArrayList tempArray = new ArrayList();
			String warning = "";

			value = attributes.getValue("name");
			if (insideDebug) {
				System.out.println("resourceIdentifier  name :" + value);
			}

			tempArray.add(checkValue(attributes.getValue("ActualSizeOfPool")));
			tempArray.add(checkValue(attributes.getValue("MaxSizeOfPool")));
			tempArray.add(checkValue(attributes.getValue("CumulativeRequests")));
			tempArray.add(checkValue(attributes.getValue("CumulativeDelayedRequests")));
			tempArray.add(checkValue(attributes.getValue("CumulativeTimedOutRequests")));
			tempArray.add(checkValue(attributes.getValue("MaxDelayInMilliseconds")));

			if (insideDebug) {
				System.out.println("JDBCConnectionPools ArrayList  :" + tempArray);
			}
			
			// Without a name attribute, the pool name arrives as element text in characters()
			if( value == null ) {
				jdbcNullFlag = true;	
				// The list is parked rather than stored because its key needs the pool name, which
				// only characters can supply.
				jdbcArrayList = tempArray;
			}else{
				jdbcHT.put(executionGroupName + "/" + value, tempArray);
			}
		}

		// Decision service entries hold three Doubles: successful decisions, failed decisions and
		// rules matched.
		if (decisionFlag && qName.equalsIgnoreCase("resourceIdentifier")) {
			ArrayList tempArray = new ArrayList();
			String warning = "";

			value = attributes.getValue("name");
			if (insideDebug) {
				System.out.println("resourceIdentifier  name :" + value);
			}

			tempArray.add(checkValue(attributes.getValue("SuccessfulDecisions")));
			tempArray.add(checkValue(attributes.getValue("FailedDecisions")));
			tempArray.add(checkValue(attributes.getValue("RulesMatched")));

			if (insideDebug) {
				System.out.println("DecisionServices ArrayList  :" + tempArray);
			}
			decisionHT.put(executionGroupName + "/" + value, tempArray);
		}

		// TCP/IP client entries hold seven Doubles; the third position is failed connections.
		if (tcpClientFlag && qName.equalsIgnoreCase("resourceIdentifier")) {
			ArrayList tempArray = new ArrayList();
			String warning = "";

			value = attributes.getValue("name");
			if (insideDebug) {
				System.out.println("resourceIdentifier  name :" + value);
			}

			tempArray.add(checkValue(attributes.getValue("OpenConnections")));
			tempArray.add(checkValue(attributes.getValue("ClosedConnections")));
			tempArray.add(checkValue(attributes.getValue("FailedConnections")));
			tempArray.add(checkValue(attributes.getValue("MessagesReceived")));
			tempArray.add(checkValue(attributes.getValue("MessagesSent")));
			tempArray.add(checkValue(attributes.getValue("BytesReceived")));
			tempArray.add(checkValue(attributes.getValue("BytesSent")));

			if (insideDebug) {
				System.out.println("TCPIPClientNodes ArrayList  :" + tempArray);
			}
			tcpClientHT.put(executionGroupName + "/" + value, tempArray);
		}

		// TCP/IP server entries keep the client layout of seven Doubles, except that the third
		// position is failed SSL connections.
		if (tcpServerFlag && qName.equalsIgnoreCase("resourceIdentifier")) {
			ArrayList tempArray = new ArrayList();
			String warning = "";

			value = attributes.getValue("name");
			if (insideDebug) {
				System.out.println("resourceIdentifier  name :" + value);
			}

			tempArray.add(checkValue(attributes.getValue("OpenConnections")));
			tempArray.add(checkValue(attributes.getValue("ClosedConnections")));
			tempArray.add(checkValue(attributes.getValue("FailedSSLConnections")));
			tempArray.add(checkValue(attributes.getValue("MessagesReceived")));
			tempArray.add(checkValue(attributes.getValue("MessagesSent")));
			tempArray.add(checkValue(attributes.getValue("BytesReceived")));
			tempArray.add(checkValue(attributes.getValue("BytesSent")));

			if (insideDebug) {
				System.out.println("TCPIPServerNodes ArrayList  :" + tempArray);
			}
			tcpServerHT.put(executionGroupName + "/" + value, tempArray);
		}

		// SOAP input entries hold six Doubles read in the attribute order below and end with fault
		// replies sent.
		if (soapFlag && qName.equalsIgnoreCase("resourceIdentifier")) {
			ArrayList tempArray = new ArrayList();
			String warning = "";

			value = attributes.getValue("name");
			if (insideDebug) {
				System.out.println("resourceIdentifier  name :" + value);
			}
			tempArray.add(checkValue(attributes.getValue("InboundMessagesTotal")));
			tempArray.add(checkValue(attributes.getValue("RepliesSentTotal")));
			tempArray.add(checkValue(attributes.getValue("InboundMessagesMadeFlow")));
			tempArray.add(checkValue(attributes.getValue("InboundMessagesFaultedBeforeFlow")));
			tempArray.add(checkValue(attributes.getValue("InboundMessagesFaultedBeforeFlow")));
			tempArray.add(checkValue(attributes.getValue("FaultRepliesSent")));

			if (insideDebug) {
				System.out.println("SOAPInput ArrayList  :" + tempArray);
			}
			soapHT.put(executionGroupName + "/" + value, tempArray);
		}

	}

	/**
	 * Whitespace-only chunks return early, so indentation between elements never consumes a
	 * pending JDBC list. Only the first non-blank chunk after a nameless JDBC identifier becomes
	 * its name; SAX may split text, and later pieces are ignored.
	 */
	public void characters(char ch[], int start, int length)
			throws SAXException {
		content = new String(ch, start, length);
		if (content == null || content.trim().length() == 0) {
			return;
		}

		 if( jdbcNullFlag ) {
			 // The chunk is used untrimmed, so group EG1 with text "MyPool" gives key
			 // "EG1/MyPool", while surrounding spaces would stay in the key.
			 jdbcHT.put(executionGroupName + "/" + content, jdbcArrayList);
			 		 // Gives the next nameless identifier a fresh list, so it does not share the
			 		 // one just stored; clearing the flag stops later text from being filed again.
			 		 jdbcArrayList = new ArrayList(); 
			 jdbcNullFlag = false;
		 }
		 


	}

	/**
	 * Any closing ResourceType lowers whichever flag is up, so identifiers outside a recognised
	 * ResourceType are not recorded.
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (jvmFlag && qName.equalsIgnoreCase("ResourceType")) {
			jvmFlag = false;
		}

		if (odbcFlag && qName.equalsIgnoreCase("ResourceType")) {
			odbcFlag = false;
		}

		if (parserFlag && qName.equalsIgnoreCase("ResourceType")) {
			parserFlag = false;
		}

		if (dotNetFlag && qName.equalsIgnoreCase("ResourceType")) {
			dotNetFlag = false;
		}
		if (securityFlag && qName.equalsIgnoreCase("ResourceType")) {
			securityFlag = false;
		}
		if (globalCacheFlag && qName.equalsIgnoreCase("ResourceType")) {
			globalCacheFlag = false;
		}
		if (jmsFlag && qName.equalsIgnoreCase("ResourceType")) {
			jmsFlag = false;
		}
		if (cicsFlag && qName.equalsIgnoreCase("ResourceType")) {
			cicsFlag = false;
		}
		if (ftpFlag && qName.equalsIgnoreCase("ResourceType")) {
			ftpFlag = false;
		}
		if (jdbcFlag && qName.equalsIgnoreCase("ResourceType")) {
			jdbcFlag = false;
		}
		if (decisionFlag && qName.equalsIgnoreCase("ResourceType")) {
			decisionFlag = false;
		}
		if (tcpClientFlag && qName.equalsIgnoreCase("ResourceType")) {
			tcpClientFlag = false;
		}
		if (tcpServerFlag && qName.equalsIgnoreCase("ResourceType")) {
			tcpServerFlag = false;
		}
		if (soapFlag && qName.equalsIgnoreCase("ResourceType")) {
			soapFlag = false;
		}

		// Publishing happens only here, so a document without a closing ResourceStatistics leaves
		// allHastable empty.
		if (qName.equalsIgnoreCase("ResourceStatistics")) {

			if (insideDebug) {
				System.out.println("jvmHT  :" + jvmHT);
				System.out.println("jvmGCHT  :" + jvmGCHT);
				System.out.println("odbcHT  :" + odbcHT);
				System.out.println("parserHT  :" + parserHT);
				System.out.println("dotNetHT  :" + dotNetHT);
				System.out.println("securityHT  :" + securityHT);
				System.out.println("globalCacheHT  :" + globalCacheHT);
				System.out.println("jmsHT  :" + jmsHT);
				System.out.println("cicsHT  :" + cicsHT);
				System.out.println("ftpHT  :" + ftpHT);
				System.out.println("jdbcHT  :" + jdbcHT);
				System.out.println("decisionHT  :" + decisionHT);
				System.out.println("tcpClientHT  :" + tcpClientHT);
				System.out.println("tcpServerHT  :" + tcpServerHT);
				System.out.println("soapHT  :" + soapHT);
			}

			// The JVM type is published as two entries, JVM_Memory and JVM_GC; the other keys
			// match the type names, except "DotNet GC", which becomes "DotNet_GC".
			allHastable.put("JVM_Memory", jvmHT);
			allHastable.put("JVM_GC", jvmGCHT);
			allHastable.put("ODBC", odbcHT);
			allHastable.put("Parsers", parserHT);
			allHastable.put("DotNet_GC", dotNetHT);
			allHastable.put("Security", securityHT);
			allHastable.put("GlobalCache", globalCacheHT);
			allHastable.put("JMS", jmsHT);
			allHastable.put("CICS", cicsHT);
			allHastable.put("FTP", ftpHT);
			allHastable.put("JDBCConnectionPools", jdbcHT);
			allHastable.put("DecisionServices", decisionHT);
			allHastable.put("TCPIPClientNodes", tcpClientHT);
			allHastable.put("TCPIPServerNodes", tcpServerHT);
			allHastable.put("SOAPInput", soapHT);
		}

	}

	/**
	 * Returns the live outer table, whose inner tables are the same objects this handler keeps
	 * filling; it is empty until ResourceStatistics has closed.
	 */
	public Hashtable getAllDataHashtable() {
		return allHastable;
	}

	/**
	 * Converts an attribute to a Double and never returns null, so every list above has a fixed
	 * length and fixed positions. A null or blank value gives 0.0, " 12.5 " gives 12.5 after
	 * trimming, and unparseable text such as "abc" gives 0.0 after printing the stack trace.
	 */
	private Double checkValue(String value) {
		double tmp = 0.0;

		if (value != null && value.trim().length() != 0) {
			try {
				tmp = Double.parseDouble(value.trim());
			} catch (Exception e) {
				tmp = 0.0;
				e.printStackTrace();
			}
		} else {
			tmp = 0.0;
		}
		return new Double(tmp);

	}
}
