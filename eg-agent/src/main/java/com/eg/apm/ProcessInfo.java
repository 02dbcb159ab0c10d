package com.eg.apm;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Optional;

/**
 * Lists the processes of this host through the Java process API, one line a process:
 * "user^|^pid^|^executable^|^command line^|^start time (epoch ms)", "-" for what is not known.
 * Run as a program (the agent starts it with the rights needed to see all processes), options:
 * --java-filter (Java processes only), --debug-off (no messages on stderr).
 */
public final class ProcessInfo {

	private static final String SEP = "^|^";

	private ProcessInfo() {
	}

	public static void main(String[] args) {
		boolean javaFilter = false;
		boolean debug = true;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--java-filter")) {
				javaFilter = true;
			} else if (args[i].equals("--debug-off")) {
				debug = false;
			}
		}
		// With --java-filter, only processes whose executable file name starts with "java" are
		// kept, e.g. java, java.exe, javaw.exe.
		ArrayList<String> lines = getProcessInfoLines(javaFilter ? "java" : null);
		for (int i = 0; i < lines.size(); i++) {
			System.out.println(lines.get(i));
		}
		if (debug) {
			System.err.println(lines.size() + " processes listed");
		}
	}

	/**
	 * @param executableName when not null, only the processes whose executable file name starts
	 *                       with it (java, java.exe, jcmd, ...).
	 */
	static ArrayList<String> getProcessInfoLines(String executableName) {
		ArrayList<String> lines = new ArrayList<String>();
		for (Iterator<ProcessHandle> it = ProcessHandle.allProcesses().iterator(); it.hasNext();) {
			ProcessHandle process = it.next();
			ProcessHandle.Info info = process.info();
			String executable = info.command().orElse(null);
			// With a filter, a process whose executable cannot be read is skipped. Without one, it
			// is listed with "-" in that field.
			if (executableName != null) {
				if (executable == null) {
					continue;
				}
				// Takes the text after the last '/' or '\', so Unix and Windows paths both work,
				// e.g. "/usr/bin/java" -> "java". With neither separator, lastIndexOf gives -1 and
				// the whole text is used.
				String fileName = executable.substring(Math.max(executable.lastIndexOf('/'), executable.lastIndexOf('\\')) + 1);
				if (!fileName.startsWith(executableName)) {
					continue;
				}
			}
			String commandLine = info.commandLine().orElse(null);
			Optional<Instant> start = info.startInstant();
			StringBuilder line = new StringBuilder();
			// Every text field goes through clean, so a '^' or '|' inside it cannot be read as
			// part of the "^|^" separator.
			line.append(clean(info.user().orElse(null))).append(SEP);
			line.append(process.pid()).append(SEP);
			line.append(clean(executable)).append(SEP);
			line.append(clean(commandLine)).append(SEP);
			// A start time that cannot be read gives "-", like the other fields.
			line.append(start.isPresent() ? String.valueOf(start.get().toEpochMilli()) : "-");
			lines.add(line.toString());
		}
		return lines;
	}

	/**
	 * The separator characters cannot appear inside a field, and an empty field is "-".
	 */
	private static String clean(String value) {
		// Newlines are replaced too, so each process stays on a single output line.
		if (value == null || value.trim().length() == 0) {
			return "-";
		}
		return value.replace('^', ' ').replace('|', ' ').replace('\n', ' ').trim();
	}

	/**
	 * @return the processes of this host whose executable starts with the given name, as
	 *         JavaProcess objects.
	 */
	static ArrayList getCustomJavaProcessInfoObjects(String executableName) {
		ArrayList processes = new ArrayList();
		ArrayList<String> lines = getProcessInfoLines(executableName);
		for (int i = 0; i < lines.size(); i++) {
			// Each line is passed whole to JavaProcess, so it must keep the field order built
			// above.
			processes.add(new JavaProcess(lines.get(i)));
		}
		return processes;
	}
}
