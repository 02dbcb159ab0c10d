/*
 * Parses a settings file into an ordered map from each section name to that section's trimmed
 * lines. Blank lines, ';' comments and any line before the first section are dropped, and a
 * repeated section is merged into the first one. Lookups scan a section's lines and compare the
 * text before the first '=', so the first matching line wins, while setters edit the lines in
 * memory and set anyUpdate. saveFile then rewrites the whole file from the map, so the original
 * comments and blank lines are lost. The static canSave lock and the filesInWrite set keep reads
 * and writes of a file apart across instances in this JVM.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * <code>IniFile</code> reads and writes the agent's settings files: sections
 * ("[SUBJECT]") holding "variable=value" lines. Changes are kept in memory until
 * saveFile() writes the file back.
 */
public class IniFile {

	/** Lock held while a settings file is copied line by line */
	public static Object canSave = new Object();

	/** Files being written by synchronizeWrites, released by markFileUnwrite */
	private static HashSet filesInWrite = new HashSet();

	/**
	 * Path as given; a relative path resolves against the working directory each time a File is
	 * made from it.
	 */
	public String fileName;

	/** subject -> list of lines under it, in file order */
	private LinkedHashMap subjects = new LinkedHashMap();

	/**
	 * Set by every change and by the create constructor; cleared only after a write that shows no
	 * error.
	 */
	private boolean anyUpdate = false;

	/** The file's modification time at the last checkForUpdate, or when it was read */
	private long lastChecked;

	/** When false, saveFile leaves the file as it is */
	private boolean saveAfter = true;

	public IniFile(String fileName) {
		this(fileName, false);
	}

	/**
	 * @param create	when true, a file that does not exist yet is written on the first save
	 *              	even if nothing changed
	 */
	public IniFile(String fileName, boolean create) {
		this.fileName = fileName;
		// A missing file with create set starts out changed, so the first save writes it even if
		// nothing was set. An existing file is never marked this way.
		anyUpdate = create && !new File(fileName).exists();
		load();
		// Taken after load, so the first checkForUpdate returns false unless the file changes
		// afterwards. A missing file gives 0.
		lastChecked = getLastModified(fileName);
	}

	public IniFile(String fileName, boolean create, boolean saveAfter) {
		this(fileName, create);
		this.saveAfter = saveAfter;
	}

	private void load() {
		File f = new File(fileName);
		if (!f.exists()) {
			return;
		}
		// Reading under canSave keeps a load from overlapping any IniFile's saveFile in this JVM,
		// so a half-written file is not read.
		synchronized (canSave) {
			BufferedReader in = null;
			try {
				in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
				String line;
				ArrayList current = null;
				while ((line = in.readLine()) != null) {
					String trimmed = line.trim();
					if (trimmed.length() == 0 || trimmed.startsWith(";")) {
						continue;
					}
					// A section named twice reuses the first list: its later lines are appended
					// there, and the section keeps its first position.
					if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
						String subject = trimmed.substring(1, trimmed.length() - 1);
						current = (ArrayList) subjects.get(subject);
						if (current == null) {
							current = new ArrayList();
							subjects.put(subject, current);
						}
					} else if (current != null) {
						// Lines before the first section header are dropped, because current is
						// still null.
						current.add(trimmed);
					}
				}
			} catch (Exception e) {
				// On a read error the sections read so far are kept and the rest are missing; no
				// exception reaches the caller.
				System.err.println("IniFile: cannot read " + fileName + ": " + e);
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * "Port = 8080" gives "Port". A line with no '=' is its own variable name, and valueOf gives
	 * "" for it.
	 */
	private static String variableOf(String line) {
		int eq = line.indexOf('=');
		return (eq < 0) ? line : line.substring(0, eq).trim();
	}

	private static String valueOf(String line) {
		int eq = line.indexOf('=');
		return (eq < 0) ? "" : line.substring(eq + 1).trim();
	}

	public synchronized String[] getSubjects() {
		return (String[]) subjects.keySet().toArray(new String[0]);
	}

	public synchronized String[] getLinesUnderSubject(String subject) {
		ArrayList lines = (ArrayList) subjects.get(subject);
		if (lines == null) {
			return new String[0];
		}
		return (String[]) lines.toArray(new String[0]);
	}

	/**
	 * Section and variable are matched case-sensitively, and with duplicate lines only the first
	 * counts. Returns null, not "", when either is absent.
	 */
	public synchronized String getValue(String subject, String variable) {
		ArrayList lines = (ArrayList) subjects.get(subject);
		if (lines == null || variable == null) {
			return null;
		}
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			if (variableOf(line).equals(variable)) {
				return valueOf(line);
			}
		}
		return null;
	}

	public synchronized String[] getVariables(String subject) {
		return (String[]) getVariables(subject, true).toArray(new String[0]);
	}

	public synchronized Vector getVariables(String subject, boolean all) {
		Vector v = new Vector();
		ArrayList lines = (ArrayList) subjects.get(subject);
		if (lines != null) {
			for (int i = 0; i < lines.size(); i++) {
				v.add(variableOf((String) lines.get(i)));
			}
		}
		return v;
	}

	public synchronized Vector getAllValues(String subject) {
		return getAllValues(subject, true);
	}

	public synchronized Vector getAllValues(String subject, boolean all) {
		Vector v = new Vector();
		ArrayList lines = (ArrayList) subjects.get(subject);
		if (lines != null) {
			for (int i = 0; i < lines.size(); i++) {
				v.add(valueOf((String) lines.get(i)));
			}
		}
		return v;
	}

	public synchronized boolean setValue(String subject, String variable, String value) {
		ArrayList lines = (ArrayList) subjects.get(subject);
		if (lines == null) {
			lines = new ArrayList();
			subjects.put(subject, lines);
		}
		// A null value is stored as "variable=", which reads back as "".
		String newLine = variable + "=" + (value == null ? "" : value);
		for (int i = 0; i < lines.size(); i++) {
			if (variableOf((String) lines.get(i)).equals(variable)) {
				lines.set(i, newLine);
				anyUpdate = true;
				return true;
			}
		}
		lines.add(newLine);
		anyUpdate = true;
		return true;
	}

	public synchronized void setValues(String subject, Vector variables, Vector values, boolean save) {
		// Pairs the two vectors by index and stops at the shorter one, so extra names or values
		// are ignored.
		for (int i = 0; i < variables.size() && i < values.size(); i++) {
			setValue(subject, (String) variables.get(i), (String) values.get(i));
		}
		if (save) {
			saveFile();
		}
	}

	public synchronized void deleteValue(String subject, String variable) {
		ArrayList lines = (ArrayList) subjects.get(subject);
		if (lines == null) {
			return;
		}
		for (Iterator it = lines.iterator(); it.hasNext();) {
			// Removes every line with that variable, whereas setValue replaces only the first.
			if (variableOf((String) it.next()).equals(variable)) {
				it.remove();
				anyUpdate = true;
			}
		}
	}

	public synchronized void deleteValues(String subject, Vector variables) {
		for (int i = 0; i < variables.size(); i++) {
			deleteValue(subject, (String) variables.get(i));
		}
	}

	public synchronized void deleteSubject(String subject) {
		if (subjects.remove(subject) != null) {
			anyUpdate = true;
		}
	}

	public synchronized void setAnyUpdateAsTrue() {
		anyUpdate = true;
	}

	/** Writes the file when anything changed since it was read. */
	public synchronized void saveFile() {
		// When nothing has changed, or the three-argument constructor turned saving off, the file
		// on disk is left untouched.
		if (!anyUpdate || !saveAfter) {
			return;
		}
		PrintWriter out = null;
		synchronized (canSave) {
			// canSave is taken first and the per-file marker second. markFileUnwrite runs in
			// finally, so the marker is released even when writing fails.
			synchronizeWrites(fileName);
			try {
				File f = new File(fileName);
				if (f.getParentFile() != null) {
					f.getParentFile().mkdirs();
				}
				out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));
				// Sections are written in the order they were first read or added, each followed
				// by its lines and a blank line.
				for (Iterator it = subjects.keySet().iterator(); it.hasNext();) {
					String subject = (String) it.next();
					out.println("[" + subject + "]");
					ArrayList lines = (ArrayList) subjects.get(subject);
					for (int i = 0; i < lines.size(); i++) {
						out.println(lines.get(i));
					}
					out.println();
				}
				// PrintWriter does not throw on IO errors, so checkError is the failure signal
				// here. anyUpdate stays true on failure, so a later saveFile tries again.
				if (out.checkError()) {
					System.err.println("IniFile: cannot write " + fileName);
				} else {
					anyUpdate = false;
				}
			} catch (Exception e) {
				System.err.println("IniFile: cannot write " + fileName + ": " + e);
			} finally {
				if (out != null)
					out.close();
				markFileUnwrite(fileName);
			}
		}
	}

	public long lastModified() {
		return getLastModified(fileName);
	}

	/**
	 * True once after the file changed since the last check.
	 */
	public boolean checkForUpdate() {
		// Compares against the time seen at the last check, not at load. Two calls after one
		// change give true and then false, and any change of time, even backwards, counts.
		long mod = lastModified();
		if (mod == lastChecked)
			return false;
		lastChecked = mod;
		return true;
	}

	public static long getLastModified(String fileName) {
		return new File(fileName).lastModified();
	}

	public static long getLastSize(String fileName) {
		return new File(fileName).length();
	}

	/** Waits until no other thread writes the file, then holds it for the caller. */
	public static void synchronizeWrites(String fileName) {
		// Uses the absolute path as the key, so a relative name and the absolute name of the same
		// file share one key.
		String key = new File(fileName).getAbsolutePath();
		synchronized (filesInWrite) {
			while (filesInWrite.contains(key)) {
				try {
					filesInWrite.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
			filesInWrite.add(key);
		}
	}

	/** Releases a file held by synchronizeWrites. */
	public static void markFileUnwrite(String fileName) {
		String key = new File(fileName).getAbsolutePath();
		synchronized (filesInWrite) {
			filesInWrite.remove(key);
			// notifyAll wakes the waiters for every file; each one rechecks its own key in the
			// while loop and waits again if the file is still held.
			filesInWrite.notifyAll();
		}
	}
}
