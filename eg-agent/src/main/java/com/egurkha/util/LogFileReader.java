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

	/** @param encoding	the file's charset, such as "UTF-16"; "yes" or "true" also mean UTF-16 */
	public LogFileReader(String path, long offset, String encoding) {
		this(path, offset);
		if (encoding != null && (encoding.equalsIgnoreCase("yes") || encoding.equalsIgnoreCase("true"))) {
			charset = "UTF-16";
		} else {
			try {
				if (encoding != null && java.nio.charset.Charset.isSupported(encoding)) {
					charset = encoding;
				}
			} catch (IllegalArgumentException e) {
			}
		}
	}

	/** Returns the lines past the offset; a file that shrank is read from its start. */
	public ArrayList readAllLines() throws Exception {
		ArrayList lines = new ArrayList();
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			fileSize = file.length();
			// An offset past the end means the file shrank, so it is read from its start. A
			// negative offset does the same.
			long start = (offset > fileSize || offset < 0) ? 0 : offset;
			String cs = charset;
			// Reading from mid-file skips the byte order mark, and Java's "UTF-16" without one
			// decodes big-endian. A little-endian mark (FF FE) at the start therefore switches to
			// "UTF-16LE".
			if (start > 0 && cs.equalsIgnoreCase("UTF-16") && fileSize >= 2) {
				file.seek(0);
				int b0 = file.read();
				int b1 = file.read();
				if (b0 == 0xFF && b1 == 0xFE) {
					cs = "UTF-16LE";
				}
			}
			file.seek(start);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads only up to the size taken above, so bytes written meanwhile are left for the
			// next read.
			long remaining = fileSize - start;
			while (remaining > 0 && (n = file.read(buf, 0, (int) Math.min(buf.length, remaining))) > 0) {
				data.write(buf, 0, n);
				remaining -= n;
			}
			String text = new String(data.toByteArray(), cs);
			// Empty lines are dropped. A last line without a line end is returned too, and the
			// next read starts after it.
			StringTokenizer st = new StringTokenizer(text, "\r\n");
			while (st.hasMoreTokens()) {
				lines.add(st.nextToken());
			}
		} finally {
			file.close();
		}
		return lines;
	}

	/**
	 * The size measured by the last readAllLines, or 0 before it has run; pass it as the next
	 * offset.
	 */
	public long getFileSize() {
		return fileSize;
	}
}
