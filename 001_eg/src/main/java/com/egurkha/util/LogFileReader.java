package com.egurkha.util;

import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * <code>LogFileReader</code> reads the lines that a log file got past an offset, and tells
 * the file's new size, so that the next read starts where this one ended.
 */
public class LogFileReader {

	private String path;
	private long offset;
	private String charset = "UTF-8";
	private long fileSize = 0;

	public LogFileReader(String path, long offset) {
		this.path = path;
		this.offset = offset;
	}

	/** @param utf16	"yes" or "true" when the file is written in UTF-16 */
	public LogFileReader(String path, long offset, String utf16) {
		this(path, offset);
		if (utf16 != null && (utf16.equalsIgnoreCase("yes") || utf16.equalsIgnoreCase("true"))) {
			charset = "UTF-16";
		}
	}

	/** Returns the lines past the offset; a file that shrank is read from its start. */
	public ArrayList readAllLines() throws Exception {
		ArrayList lines = new ArrayList();
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			fileSize = file.length();
			long start = (offset > fileSize || offset < 0) ? 0 : offset;
			file.seek(start);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = file.read(buf)) > 0) {
				data.write(buf, 0, n);
			}
			String text = new String(data.toByteArray(), charset);
			StringTokenizer st = new StringTokenizer(text, "\r\n");
			while (st.hasMoreTokens()) {
				lines.add(st.nextToken());
			}
		} finally {
			file.close();
		}
		return lines;
	}

	public long getFileSize() {
		return fileSize;
	}
}
