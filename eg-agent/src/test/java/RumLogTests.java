/*
 * Tests a log parser helper and a matcher against temporary format and log files. A format file of
 * REGEX classes is loaded through getLogParser into a class table. getLogPrintfLine matches a line
 * against that table and yields the printf line, severity, custom slots and a discard flag count.
 * The parser helper builds a parser over one or two log files under a temporary install dir. Each
 * getLogReader call is one run, and hshLogNumberSizeList keeps each path's line number and byte
 * offset as strings.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.eg.EgInstallInfo;

/**
 * Log lines against the classes of a log format file: a class pattern with its severity and
 * printf of named groups, a discard pattern, and lines no class knows; and the place the reader
 * keeps in a log file that grows and rolls over.
 */
public class RumLogTests {

	@Test
	void linesAreFormattedByTheirClassOrDiscarded() throws Exception {
		File format = File.createTempFile("rumlog", ".fmt");
		// DiskErr names group 1 when and group 2 msg, copies group 2 into custom slot 10 and
		// prints both; Noise is marked DISCARD.
		Files.write(format.toPath(), ("REGEX DiskErr\n"
				+ "^(\\S+) ERROR (.*)$\n"
				+ "SEVERITY critical\n"
				+ "when $1\n"
				+ "msg $2\n"
				+ "$2 CustomSlot10\n"
				+ "printf (\"%s: %s\", when, msg)\n"
				+ "END\n"
				+ "\n"
				+ "REGEX Noise DISCARD\n"
				+ "^\\S+ DEBUG .*$\n"
				+ "END\n").getBytes(StandardCharsets.UTF_8));
		// No log sources are given, so this parser only loads the format file's classes.
		LogParserHelper parser = new LogParserHelper(new String[] { "-host", "127.0.0.1", "-port", "0", "-rptName", "logs", "-format_file",
				format.getPath(), "-log_sources", "none", "-dup_detection_key_attributes", "none" });
		Hashtable classes = parser.getLogParser(format.getPath(), 0, false);
		LogMatchHelper matcher = new LogMatchHelper();

		Hashtable matched = matcher.getLogPrintfLine("2024-05-01 ERROR disk full", classes, false);
		assertTrue(((String) matched.get("LogParsePrintfLine")).contains("2024-05-01: disk full"), String.valueOf(matched.get("LogParsePrintfLine")));
		assertEquals("CRITICAL", matched.get("Severity"));
		// Custom slot 10 sits at index 9 of the zero-based slot list.
		assertEquals("disk full", ((List) matched.get("CustomSlotArrayList")).get(9));

		Hashtable noise = matcher.getLogPrintfLine("2024-05-01 DEBUG heartbeat", classes, false);
		assertNull(noise.get("LogParsePrintfLine"));
		assertEquals(1.0, noise.get("DiscardFormatFlagCount"));

		Hashtable unknown = matcher.getLogPrintfLine("something else", classes, false);
		assertNull(unknown.get("LogParsePrintfLine"));
		// A line no class matches gives 2.0, unlike the 1.0 of a DISCARD match, so the count tells
		// the two cases apart.
		assertEquals(2.0, unknown.get("DiscardFormatFlagCount"));
	}

	/** A parser of the log sources in the agent folder home, with one class: ERROR lines are critical */
	static LogParserHelper parser(File home, String period, File... sources) throws Exception {
		new File(home, "agent/logs").mkdirs();
		EgInstallInfo.setInstallDir(home.getPath());
		File format = new File(home, "app.fmt");
		Files.write(format.toPath(), "REGEX DiskErr\n^(\\S+) ERROR (.*)$\nSEVERITY critical\nprintf (\"disk\")\nEND\n".getBytes(StandardCharsets.UTF_8));
		// Only the first two sources are used, joined with a comma as the -log_sources value.
		String paths = sources[0].getPath() + (sources.length > 1 ? "," + sources[1].getPath() : "");
		// The report name carries the period, so parsers built with different periods get
		// different names.
		LogParserHelper parser = new LogParserHelper(new String[] { "-host", "127.0.0.1", "-port", "0", "-rptName", "applog" + period, "-egMeasPeriod", period,
				"-format_file", format.getPath(), "-log_sources", paths, "-dup_detection_key_attributes", "none",
				"-num_events_to_catch_up", "new_row" });
		parser.getLogParser(format.getPath(), 0, false);
		return parser;
	}

	@Test
	void everyRunParsesItsNewLinesAfterTheFirstRun() throws Exception {
		File home = Files.createTempDirectory("rumlogs").toFile();
		File log = new File(home, "app.log");
		Files.write(log.toPath(), "2024-05-01 ERROR a\n".getBytes(StandardCharsets.UTF_8));
		// a 1 s measure period: processing is cut off after 0.85 s of one run
		LogParserHelper parser = parser(home, "1", log);
		// This first read of the source only stores its place, so the line already in the file is
		// never counted.
		parser.getLogReader(log.getPath(), 0, false);
		for (int run = 0; run < 2; run++) {
			Thread.sleep(1000);
			Files.write(log.toPath(), "2024-05-01 ERROR b\n2024-05-01 ERROR c\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
			// Pushing the modification time 2 s, then 4 s, past the append's own time makes each
			// run see a changed file even where timestamps are coarse.
			log.setLastModified(log.lastModified() + 2000 * (run + 1));
			Hashtable result = parser.getLogReader(log.getPath(), 0, false);
			// Each run counts only its own two appended ERROR lines.
			assertEquals(2.0, ((Hashtable) result.get(log.getPath() + "NonSummaryMeasure")).get("CRITICAL"), "run " + run);
		}
		// After the last run, the stored byte offset equals the file's whole length.
		assertEquals(String.valueOf(log.length()), parser.hshLogNumberSizeList.get(log.getPath() + ":Bytes="));
	}

	@Test
	void readerKeepsItsPlaceInAGrowingLogAndStartsOverAfterARollover() throws Exception {
		File home = Files.createTempDirectory("rumlogs").toFile();
		File log = new File(home, "app.log");
		File other = new File(home, "other.log");
		Files.write(log.toPath(), "2024-05-01 ERROR a\n2024-05-01 INFO b\n".getBytes(StandardCharsets.UTF_8));
		Files.write(other.toPath(), "2024-05-01 ERROR b\n".getBytes(StandardCharsets.UTF_8));
		LogParserHelper parser = parser(home, "300", log, other);
		parser.getLogReader(log.getPath(), 0, false);
		// The two initial lines give the stored line number "2".
		assertEquals("2", parser.hshLogNumberSizeList.get(log.getPath() + ":LogLineNumber="));

		Files.write(log.toPath(), "2024-05-01 ERROR c\n2024-05-01 ERROR d\nzzz\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		log.setLastModified(log.lastModified() + 2000);
		// the lines added after the source's first read are parsed
		Hashtable result = parser.getLogReader(log.getPath(), 0, false);
		// Two stored lines plus three appended give 5.
		assertEquals("5", parser.hshLogNumberSizeList.get(log.getPath() + ":LogLineNumber="));
		assertEquals(2.0, ((Hashtable) result.get(log.getPath() + "NonSummaryMeasure")).get("CRITICAL"));
		// The summary entry at index 3 is 3.0, one per appended line including zzz, while CRITICAL
		// counts only the two ERROR lines.
		assertEquals(3.0, ((List) result.get(log.getPath() + "SummaryMeasure")).get(3));
		// the other source's first read only stores its place
		result = parser.getLogReader(other.getPath(), 0, false);
		// other.log holds an ERROR line, yet its first read counts 0.0.
		assertEquals(0.0, ((Hashtable) result.get(other.getPath() + "NonSummaryMeasure")).get("CRITICAL"));
		// Places are kept per path, so reading other.log leaves app.log's offset unchanged.
		assertEquals(String.valueOf(log.length()), parser.hshLogNumberSizeList.get(log.getPath() + ":Bytes="));

		// a shorter file is a new one: it is read from its start
		Files.write(log.toPath(), "2024-05-02 ERROR e\n".getBytes(StandardCharsets.UTF_8));
		log.setLastModified(log.lastModified() + 4000);
		parser.getLogReader(log.getPath(), 0, false);
		// The rewritten file is shorter than the stored offset, so reading restarts from its start
		// and its one line gives "1".
		assertEquals("1", parser.hshLogNumberSizeList.get(log.getPath() + ":LogLineNumber="));
	}
}
