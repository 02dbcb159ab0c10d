/*
 * Checks the shared building blocks the job tests rely on: parameter and measure handling in a
 * generic job, the ini file class, the string cipher, the row sorter, the incremental log reader
 * and wildcard matching. Each test stands alone, and the @TempDir field gives each test a fresh
 * directory for the files it writes.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.eg.EgCrypt;
import com.eg.IniFile;
import com.egurkha.util.EgSorter;
import com.egurkha.util.EgUtilities;
import com.egurkha.util.LogFileReader;

/** Rules the tests of every part rest on: arguments, measures, settings files, cipher, sorting, log reading. */
class CoreRulesTests {

	@TempDir
	File dir;

	@Test
	void argumentsAndMeasuresReachTheResultSetOfTheirDescriptor() {
		// Parameters are looked up without regard to case, so -UserName is found as "username"; a
		// parameter that was never given comes back as null.
		GenericTest t = new GenericTest(new String[] { "-host", "db1", "-port", "3306", "-mCount", "2", "-UserName", "sa" });
		assertEquals("sa", t.getValueForParam("username"));
		assertNull(t.getValueForParam("password"));
		assertEquals(2, t.measureCount);
		// Three values are given but -mCount is 2, so 9 is dropped. The result is keyed "NULL#+"
		// plus the descriptor, and 12.5 and Integer 3 are stored as the strings "12.5" and "3".
		t.addNewMeasure("orders", new ArrayList(Arrays.asList(Double.valueOf(12.5), Integer.valueOf(3), Double.valueOf(9))));
		EgResultSet e = (EgResultSet) t.results.get("NULL#+orders");
		assertArrayEquals(new String[] { "12.5", "3" }, e.values, "a measure past -mCount is dropped");
		assertTrue(e.flag);
		e.initialize();
		assertFalse(e.flag, "a new cycle starts with no value");
	}

	@Test
	void settingsFileKeepsSubjectsAndOnlyWritesWhenAsked() throws Exception {
		String f = new File(dir, "eg_x.ini").getPath();
		IniFile ini = new IniFile(f);
		ini.setValue("A", "k1", "v1");
		ini.setValue("A", "k2", "v2");
		// Setting k1 again replaces its value but keeps its place, so the keys read back as k1, k2
		// and the values as v3, v2.
		ini.setValue("A", "k1", "v3");
		ini.saveFile();
		IniFile back = new IniFile(f);
		assertEquals("v3", back.getValue("A", "k1"));
		assertArrayEquals(new String[] { "k1", "k2" }, back.getVariables("A"));
		assertEquals(Arrays.asList("v3", "v2"), back.getAllValues("A"));
		assertEquals(0, back.getLinesUnderSubject("missing").length);
		back.deleteValue("A", "k2");
		// This object is opened with the third argument false, so its save writes nothing. The
		// deletion of k2 reaches the file only through back's save on the next line.
		new IniFile(f, true, false).saveFile();
		back.saveFile();
		assertNull(new IniFile(f).getValue("A", "k2"));
		IniFile noSave = new IniFile(f, true, false);
		noSave.deleteSubject("A");
		noSave.saveFile();
		assertEquals("v3", new IniFile(f).getValue("A", "k1"), "saveAfter false leaves the file");
	}

	@Test
	void cipherRoundTripsAndLeavesPlainWordsAlone() {
		// The plain text mixes a non-ASCII letter and "=" to exercise the round trip. Decrypting a
		// word that is not cipher text returns it unchanged.
		String c = EgCrypt.encrypt("s3cr\u00e9t=pw");
		assertNotEquals("s3cr\u00e9t=pw", c);
		assertEquals("s3cr\u00e9t=pw", EgCrypt.decrypt(c));
		assertEquals("none", EgCrypt.decrypt("none"));
	}

	@Test
	void rowsSortOnANumericColumnCountedFromOne() {
		List rows = new ArrayList();
		rows.add(new ArrayList(Arrays.asList("a", "2.5")));
		rows.add(new ArrayList(Arrays.asList("b", Double.valueOf(10))));
		rows.add(new ArrayList(Arrays.asList("c", "9")));
		// Column 2 is counted from one, and String and Double cells are compared as numbers: 10 >
		// 9 > 2.5 gives b, c, a. Compared as text, "9" would come before "10".
		List sorted = new EgSorter(rows, 2).sort(2, "Double", "desc");
		assertEquals("b", ((List) sorted.get(0)).get(0));
		assertEquals("a", ((List) sorted.get(2)).get(0));
	}

	@Test
	void logReaderReturnsOnlyNewLinesAndRestartsOnAShorterFile() throws Exception {
		File log = new File(dir, "a.log");
		Files.write(log.toPath(), "one\ntwo\n".getBytes());
		// "one\n" is 4 bytes, so starting at offset 4 returns only "two", and afterwards the
		// reader's size is the full 8 bytes.
		LogFileReader r = new LogFileReader(log.getPath(), 4);
		assertEquals(Arrays.asList("two"), r.readAllLines());
		assertEquals(8, r.getFileSize());
		Files.write(log.toPath(), "x\n".getBytes());
		// The new file is 2 bytes, shorter than the offset of 8, so reading starts again from the
		// beginning.
		assertEquals(Arrays.asList("x"), new LogFileReader(log.getPath(), 8).readAllLines());
		Files.write(log.toPath(), "\uFEFFone\ntwo\n".getBytes(StandardCharsets.UTF_16LE));
		// The 2-byte mark plus "one\n" in UTF-16LE (8 bytes) puts offset 10 at the start of "two".
		assertEquals(Arrays.asList("two"), new LogFileReader(log.getPath(), 10, "UTF-16").readAllLines(), "little-endian, told by the mark at the start");
	}

	@Test
	void descriptorPatternsMatchWildcardsInAList() {
		// The pattern is a comma-separated list matched without regard to case, so "orders*"
		// matches Orders_DB. With the third argument true, "orders" also matches inside a longer
		// name.
		assertTrue(EgUtilities.isMatch("Orders_DB", "temp*,orders*"));
		assertFalse(EgUtilities.isMatch("Orders_DB", "*temp*"));
		assertTrue(EgUtilities.isMatch("my orders db", "orders", true));
	}
}
