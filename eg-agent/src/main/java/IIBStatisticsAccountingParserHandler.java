/*
 * A SAX handler that turns an accounting/statistics XML document into numeric tables. startElement
 * reads each MessageFlow, ThreadStatistics and NodeStatistics element's attributes into a fresh
 * list of Doubles in a fixed order. endElement files that list under a key built from the current
 * execution group and message flow. When the WMQIStatisticsAccounting element closes, the
 * message-flow, thread, node and interval tables are published in allHastable under "MSG",
 * "THREAD", "NODE" and "INTERVAL" for getAllDataHashtable. Thread and node keys reuse the names
 * set by the most recent MessageFlow start, so that element must come before them.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class IIBStatisticsAccountingParserHandler extends DefaultHandler {

	/**
	 * Gates all System.out tracing; it is private with no setter, so it stays false.
	 */
	private boolean insideDebug = false;
	/**
	 * Maps "group/flow" to a list of 12 Doubles in the order the MessageFlow attributes are read
	 * below.
	 */
	Hashtable messageFlowHashtable = new Hashtable();
	ArrayList msgArrayList = new ArrayList();

	/**
	 * Maps "group/flow:threadNumber" to a list of 4 Doubles: elapsed time, CPU time, input message
	 * count and input size.
	 */
	Hashtable threadsHashtable = new Hashtable();
	ArrayList threadsArrayList = new ArrayList();

	/**
	 * Maps "group/flow:label" to a list of 5 Doubles: total and maximum elapsed time, total and
	 * maximum CPU time, and invocation count.
	 */
	Hashtable nodeHashtable = new Hashtable();
	ArrayList nodeArrayList = new ArrayList();

	/**
	 * Maps "group/flow" to a one-element list holding the flow's interval in seconds.
	 */
	Hashtable intervalHashtable = new Hashtable();
	ArrayList intervalArrayList = new ArrayList();
	long statsInterval = 0;

	String executionGroupName = null;
	String messageFlowName = null;
	String threadNumber = null;
	String nodeLabel = null;
	/**
	 * Holds the four tables from the last closed WMQIStatisticsAccounting element.
	 */
	Hashtable allHastable = new Hashtable();

	public void startDocument()
		throws SAXException {
		if (insideDebug)
			System.out.println("start of the document   : ");
	}

	public void endDocument()
		throws SAXException {
		if (insideDebug)
			System.out.println("end of the document document     : ");
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
		throws SAXException {

		String emptyText = "";

		// New tables per accounting element keep one element's flows from mixing with the next,
		// while the earlier tables stay reachable through allHastable.
		if (qName.equalsIgnoreCase("WMQIStatisticsAccounting")) { // reset hashtable
			messageFlowHashtable = new Hashtable();
			executionGroupName = emptyText;
			intervalHashtable = new Hashtable();
		}

		if (qName.equalsIgnoreCase("Threads")) { // reset hashtable
			threadsHashtable = new Hashtable();
		}

		if (qName.equalsIgnoreCase("Nodes")) { // reset hashtable
			nodeHashtable = new Hashtable();
		}

		if (qName.equalsIgnoreCase("MessageFlow")) {// reset array list
			msgArrayList = new ArrayList();

			if (insideDebug)
				System.out.println("Start Element qName   :" + qName);

			executionGroupName = attributes.getValue("ExecutionGroupName");
			messageFlowName = attributes.getValue("MessageFlowName");
			String endDate = attributes.getValue("EndDate");
			String endTime = attributes.getValue("EndTime");
			String startDate = attributes.getValue("StartDate");
			String startTime = attributes.getValue("StartTime");
			// Computed here and kept in a field, because endElement stores it only when the
			// MessageFlow element closes.
			statsInterval = convertingTimeStamp(startDate, startTime, endDate, endTime);

			String totalElapsedTime = attributes.getValue("TotalElapsedTime");
			// A missing attribute makes the Double constructor throw NullPointerException, and a
			// non-numeric one throws NumberFormatException; either stops the parse.
			msgArrayList.add(new Double(totalElapsedTime));

			String maximumElapsedTime = attributes.getValue("MaximumElapsedTime");
			msgArrayList.add(new Double(maximumElapsedTime));

			String totalCpuTime = attributes.getValue("TotalCPUTime");
			msgArrayList.add(new Double(totalCpuTime));

			String maximumCpuTime = attributes.getValue("MaximumCPUTime");
			msgArrayList.add(new Double(maximumCpuTime));

			String totalInputMessages = attributes.getValue("TotalInputMessages");
			msgArrayList.add(new Double(totalInputMessages));

			String totalSizeOfInputMessages = attributes.getValue("TotalSizeOfInputMessages");
			msgArrayList.add(new Double(totalSizeOfInputMessages));

			String timesMaximumNumberOfThreadsReached = attributes.getValue("TimesMaximumNumberOfThreadsReached");
			msgArrayList.add(new Double(timesMaximumNumberOfThreadsReached));

			String totalNumberOfMqErrors = attributes.getValue("TotalNumberOfMQErrors");
			msgArrayList.add(new Double(totalNumberOfMqErrors));

			String totalNumberOfMessagesWithErrors = attributes.getValue("TotalNumberOfMessagesWithErrors");
			msgArrayList.add(new Double(totalNumberOfMessagesWithErrors));

			String totalNumberOfErrorsProcessingMessages = attributes.getValue("TotalNumberOfErrorsProcessingMessages");
			msgArrayList.add(new Double(totalNumberOfErrorsProcessingMessages));

			String totalNumberOfCommits = attributes.getValue("TotalNumberOfCommits");
			msgArrayList.add(new Double(totalNumberOfCommits));

			String totalNumberOfBackouts = attributes.getValue("TotalNumberOfBackouts");
			msgArrayList.add(new Double(totalNumberOfBackouts));

		}

		if (qName.equalsIgnoreCase("ThreadStatistics")) {
			// reset thread array list
			threadsArrayList = new ArrayList();
			// Becomes the suffix of the thread key when ThreadStatistics closes.
			threadNumber = attributes.getValue("Number");
			String totalElapsedTime = attributes.getValue("TotalElapsedTime");
			threadsArrayList.add(new Double(totalElapsedTime));

			String totalCpuTime = attributes.getValue("TotalCPUTime");
			threadsArrayList.add(new Double(totalCpuTime));

			String totalNumberOfInputMessages = attributes.getValue("TotalNumberOfInputMessages");
			threadsArrayList.add(new Double(totalNumberOfInputMessages));

			String totalSizeOfInputMessages = attributes.getValue("TotalSizeOfInputMessages");
			threadsArrayList.add(new Double(totalSizeOfInputMessages));
		}

		if (qName.equalsIgnoreCase("NodeStatistics")) {// reset array list
			nodeArrayList = new ArrayList();

			if (insideDebug)
				System.out.println("Start Element qName   :" + qName);

			nodeLabel = attributes.getValue("Label");

			String totalElapsedTime = attributes.getValue("TotalElapsedTime");
			nodeArrayList.add(new Double(totalElapsedTime));

			String maximumElapsedTime = attributes.getValue("MaximumElapsedTime");
			nodeArrayList.add(new Double(maximumElapsedTime));

			String totalCpuTime = attributes.getValue("TotalCPUTime");
			nodeArrayList.add(new Double(totalCpuTime));

			String maximumCpuTime = attributes.getValue("MaximumCPUTime");
			nodeArrayList.add(new Double(maximumCpuTime));

			String countOfInvocations = attributes.getValue("CountOfInvocations");
			nodeArrayList.add(new Double(countOfInvocations));

		}

	}

	public void endElement(String uri, String localName, String qName)
		throws SAXException {

		if (qName.equalsIgnoreCase("MessageFlow")) {
			// For example, group "EG1" and flow "Flow1" give the key "EG1/Flow1"; a repeated pair
			// replaces the earlier entry.
			messageFlowHashtable.put(executionGroupName + "/" + messageFlowName, msgArrayList);

			if (insideDebug)
				System.out.println("End Element messageFlowHashtable  :" + messageFlowHashtable);

			String key = executionGroupName + "/" + messageFlowName;
			// A new list per flow is needed because the previous list is still referenced from
			// intervalHashtable.
			intervalArrayList = new ArrayList();
			intervalArrayList.add(new Double(statsInterval));
			intervalHashtable.put(key, intervalArrayList);
		}

		if (qName.equalsIgnoreCase("ThreadStatistics")) {
			// For example, thread 3 under EG1/Flow1 is stored as "EG1/Flow1:3".
			threadsHashtable.put(executionGroupName + "/" + messageFlowName + ":" + threadNumber, threadsArrayList);
			if (insideDebug)
				System.out.println("End Element threadsHashtable  :" + threadsHashtable);
		}

		if (qName.equalsIgnoreCase("NodeStatistics")) {
			nodeHashtable.put(executionGroupName + "/" + messageFlowName + ":" + nodeLabel, nodeArrayList);
			if (insideDebug)
				System.out.println("End Element nodeHashtable  :" + nodeHashtable);
		}

		// Publishes the tables by reference, so a later accounting element that reuses
		// threadsHashtable or nodeHashtable without a new Threads or Nodes element also changes
		// them.
		if (qName.equalsIgnoreCase("WMQIStatisticsAccounting")) {// for end document
			allHastable.put("MSG", messageFlowHashtable);
			allHastable.put("THREAD", threadsHashtable);
			allHastable.put("NODE", nodeHashtable);
			allHastable.put("INTERVAL", intervalHashtable);

			if (insideDebug) {
				System.out.println("End Element messageFlowHashtable  :" + messageFlowHashtable);
				System.out.println("End Element threadsHashtable  :" + threadsHashtable);
				System.out.println("End Element nodeHashtable  :" + nodeHashtable);
				System.out.println("End Element intervalHashtable  :" + intervalHashtable);
			}

		}

	}

	public Hashtable getAllDataHashtable() {
		return allHastable;
	}

	/**
	 * @param startDate
	 * @param startTime
	 * @param endDate
	 * @param endTime
	 * @return interval between start and end, in seconds when positive
	 */
	protected long convertingTimeStamp(String startDate, String startTime, String endDate, String endTime) {

		// Drops everything after the last ".", so "17:32:58.123456" becomes "17:32:58" to match
		// the seconds-only pattern.
		if (startTime.lastIndexOf(".") > -1)
			startTime = startTime.substring(0, startTime.lastIndexOf("."));

		if (endTime.lastIndexOf(".") > -1)
			endTime = endTime.substring(0, endTime.lastIndexOf("."));

		String startTimestamp = startDate + " " + startTime;
		String endTimestamp = endDate + " " + endTime;

		long startTimeFirst = timeStampToMillsecond(startTimestamp);
		long endTimeLast = timeStampToMillsecond(endTimestamp);
		// For example, start "2007-03-06 17:32:58" and end "2007-03-06 17:33:58" differ by 60000
		// ms, giving 60.
		long interval = endTimeLast - startTimeFirst;
		// Only a positive difference is converted to seconds; zero or a negative difference is
		// returned as milliseconds.
		if (interval > 0)
			interval = interval / 1000;

		return interval;
	}

	/**
	 * @param timeStamp
	 *            in yyyy-MM-dd HH:mm:ss format Exm : 2007-03-06 17:32:58
	 * @return
	 */
	protected long timeStampToMillsecond(String timeStamp) {
		// To covert the timeStamp to millisecond.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long millisecond = 0;
		try {
			// Any parse failure leaves millisecond at 0, so the caller's difference is then
			// measured against the epoch.
			millisecond = formatter.parse(timeStamp).getTime();
		} catch (Exception e) {
			System.out.println("Error  in timeStampToMillsecond()  :" + e.getMessage().toString());
		}
		return millisecond;
	}

}
