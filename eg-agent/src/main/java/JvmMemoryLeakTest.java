import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.management.ObjectName;

/**
 * Base of the memory leak test of a JVM, read over its JMX connection: the JVM writes a heap dump
 * (for later analysis) and reports the classes whose objects hold the most of its heap, from its
 * class histogram (live objects).
 */
public abstract class JvmMemoryLeakTest extends JVMInstrumentation {

	public JvmMemoryLeakTest(String[] args) {
		super(args);
	}

	/**
	 * @param heapDumpFileName file (on the JVM's host) the heap dump is written to.
	 * @param live             true, to count only live objects.
	 * @param top              number of classes to report.
	 * @param leakPercentage   a class holding at least this share of the heap is reported as a
	 *                         suspected leak.
	 * @return "topObjects": [class, instances, bytes, percent of the listed bytes] per class, largest
	 *         first; "leakSuspects": the classes at or above the given percentage; "heapDumpFile".
	 */
	public Hashtable topObjectsByRetainedSize(String heapDumpFileName, boolean live, int top, double leakPercentage) {
		Hashtable result = new Hashtable();
		ArrayList topObjects = new ArrayList();
		ArrayList suspects = new ArrayList();
		try {
			// The signature names must match the HotSpotDiagnostic operation exactly, with
			// "boolean" as the primitive type name. A failed dump is only logged and leaves
			// heapDumpFile out of the result; the histogram is still read.
			beanServerConn.invoke(new ObjectName("com.sun.management:type=HotSpotDiagnostic"), "dumpHeap",
					new Object[] { heapDumpFileName, Boolean.valueOf(live) }, new String[] { String.class.getName(), "boolean" });
			result.put("heapDumpFile", heapDumpFileName);
		} catch (Exception e) {
			logToErrorFile("Exception", entity + " Unable to dump the heap of " + targetHost, e.toString());
		}
		try {
			// An empty argument array asks for live objects only, while "-all" also counts
			// unreachable ones.
			String histogram = (String) beanServerConn.invoke(new ObjectName("com.sun.management:type=DiagnosticCommand"), "gcClassHistogram",
					new Object[] { live ? new String[0] : new String[] { "-all" } }, new String[] { String[].class.getName() });
			ArrayList rows = new ArrayList();
			double totalBytes = 0;
			StringTokenizer lines = new StringTokenizer(histogram, "\n");
			while (lines.hasMoreTokens()) {
				// " 1:   12345   678900  java.lang.String (java.base@17)" ... "Total   456789  12345678"
				String[] fields = lines.nextToken().trim().split("\\s+");
				if (fields[0].equals("Total") && fields.length >= 3) {
					totalBytes = Double.parseDouble(fields[2]);
				} else if (fields[0].endsWith(":") && fields.length >= 4) {
					rows.add(new String[] { fields[3], fields[1], fields[2] });
				}
			}
			for (int i = 0; i < rows.size() && i < top; i++) {
				String[] row = (String[]) rows.get(i);
				// For example, 678900 bytes of 12345678 in total gives about 5.50%. A missing
				// Total line leaves totalBytes at 0 and every percentage at 0.
				double percent = totalBytes > 0 ? Double.parseDouble(row[2]) * 100 / totalBytes : 0;
				ArrayList entry = new ArrayList();
				entry.add(row[0]);
				entry.add(row[1]);
				entry.add(row[2]);
				entry.add(String.valueOf(percent));
				topObjects.add(entry);
				if (percent >= leakPercentage) {
					suspects.add(row[0]);
				}
			}
		} catch (Exception e) {
			logToErrorFile("Exception", entity + " Unable to read the class histogram of " + targetHost, e.toString());
		}
		// Both lists are always present, and they are empty when the histogram could not be read.
		result.put("topObjects", topObjects);
		result.put("leakSuspects", suspects);
		return result;
	}
}
