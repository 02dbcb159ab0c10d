import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.eg.EgConfigInfo;
import com.sun.net.httpserver.HttpServer;

import standin.ManagerStandIn;

/**
 * EgAggregateTest against the manager stand-in, over CpuTest measures this test writes for the
 * aggregate component agg1 (hosts web1 and web2): per descriptor, the avg and max of CPU_UTIL and
 * the sum of RUN_QUEUE over the managed hosts of the window.
 */
public class AggJobTests {

	static File mgrDir;
	static HttpServer manager;
	/**
	 * This file is deleted in stop() so that it does not affect other tests.
	 */
	static File ini = new File(EgConfigInfo.egAgentConfigDir + "eg_aggregate.ini");
	/**
	 * Read when the class is initialised, before start() changes them, and put back in stop().
	 */
	static String mgrIp = EgMainAgent.mgrIp;
	static String mgrPort = EgMainAgent.port;
	static String now, min, old;

	@BeforeAll
	static void start() throws Exception {
		mgrDir = Files.createTempDirectory("egaggmgr").toFile();
		manager = ManagerStandIn.start(0, mgrDir);
		EgMainAgent.mgrIp = "127.0.0.1";
		EgMainAgent.port = "" + manager.getAddress().getPort();
		// NOW, MIN and OLD are these three times, in the format that the rows carry.
		now = EgTest.dateInfo.egetDate();
		min = EgTest.dateInfo.egetDateForAggTest(-60 * 1000L, false);
		old = EgTest.dateInfo.egetDateForAggTest(-3 * 3600 * 1000L, false);
		// TIME_LAG=1. Three aggregated measures: the avg and max of CPU_UTIL and the sum of
		// RUN_QUEUE. agg1 is made of web1 and web2 only.
		write(ini, "[SETTINGS]\nTIME_LAG=1\n[TESTS]\nCpuTest_ag=CpuTest\n"
				+ "[MEASUREMENTS]\nCpuTest_ag=CPU_UTIL:avg:none#1,CPU_UTIL:max:none#1,RUN_QUEUE:sum:none#1\n"
				+ "[AGGREGATE_COMPONENTS]\nagg1:NULL=Agg_Web\n[COMPONENTS]\nAgg_Web:agg1:NULL=Web:web1:NULL,Web:web2:NULL\n");
	}

	@AfterAll
	static void stop() {
		manager.stop(0);
		ini.delete();
		EgMainAgent.mgrIp = mgrIp;
		EgMainAgent.port = mgrPort;
	}

	static void write(File f, String s) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
	}

	/** The rows the manager keeps of CpuTest, measured NOW, a minute (MIN) or three hours (OLD) before */
	static void rows(String... rows) throws Exception {
		// The column names of the header are the names used for the measures in the ini.
		StringBuilder sb = new StringBuilder("trgt_host|port_no|site_name|info|msmt_time|CPU_UTIL|RUN_QUEUE\n");
		for (String r : rows) {
			sb.append(r.replace("NOW", now).replace("MIN", min).replace("OLD", old)).append('\n');
		}
		write(new File(mgrDir, "aggregate/CpuTest"), sb.toString());
	}

	static EgAggregateTest job() {
		EgAggregateTest job = new EgAggregateTest(new String[] { "-host", "agg1", "-port", "NULL", "-rptName", "agg1",
				"-egMeasPeriod", "300", "-mCount", "3", "-aggregateDescriptor", "false", "-excludeDescriptor", "none" });
		job.entity = "CpuTest_ag";
		return job;
	}

	/** Descriptor -> its measures, from the job's result sets */
	static TreeMap<String, String> run(EgAggregateTest job) {
		// Cleared so that the returned map holds this cycle's result sets only.
		job.results.clear();
		// the time of the cycle, which the tester takes first and the job's window ends at
		EgTest.dateInfo.egetDate();
		job.computeMeasures(new java.util.Hashtable());
		TreeMap<String, String> out = new TreeMap<>();
		for (Enumeration e = job.results.keys(); e.hasMoreElements();) {
			String index = (String) e.nextElement();
			// The descriptor is the part of the index after '+'.
			out.put(index.substring(index.indexOf('+') + 1), String.join(" ", ((EgResultSet) job.results.get(index)).values));
		}
		return out;
	}

	@Test
	void aggregatesTheManagedHostsOfTheWindowPerDescriptor() throws Exception {
		// Only the NOW rows of web1 and web2 count. web3 is not in agg1, and the OLD row falls
		// outside the window.
		rows("web1|NULL|NULL|+cpu0|NOW|40|2", "web1|NULL|NULL|+cpu1|NOW|60|3", "web2|NULL|NULL|+cpu0|NOW|80|5",
				"web3|NULL|NULL|+cpu0|NOW|99|9", "web1|NULL|NULL|+cpu0|OLD|10|1");

		TreeMap<String, String> m = run(job());

		assertArrayEquals(new String[] { "cpu0", "cpu1" }, m.keySet().toArray());
		// cpu0: avg (40+80)/2 = 60, max 80, sum 2+5 = 7. cpu1: web1 alone gives 60 60 3.
		assertArrayEquals(new String[] { "60 80 7", "60 60 3" }, m.values().toArray());
	}

	@Test
	void rowsOfThePreviousRunCountAgainWithoutTheirSumsOnlyWhenNothingNewCame() throws Exception {
		rows("web1|NULL|NULL|+cpu0|NOW|40|2", "web2|NULL|NULL|+cpu0|NOW|80|5");
		EgAggregateTest job = job();
		run(job);

		// The same rows a second time: the averages repeat, but the sum is 0.
		assertArrayEquals(new String[] { "60 80 0" }, run(job).values().toArray(), "the first row of each host once more");

		rows("web1|NULL|NULL|+cpu0|NOW|40|2", "web2|NULL|NULL|+cpu0|NOW|80|5", "web1|NULL|NULL|+cpu0|MIN|20|4");
		// web1's new MIN row (20, 4) is used instead of its old one: avg (20+80)/2 = 50, max 80,
		// sum 4.
		assertArrayEquals(new String[] { "50 80 4" }, run(job).values().toArray(), "web1 by its new row only");
	}
}
