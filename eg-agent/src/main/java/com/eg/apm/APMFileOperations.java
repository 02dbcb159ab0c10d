/*
 * Wraps java.io and java.nio calls for creating, deleting, copying, zipping, unzipping and
 * converting the line ends of files, and reports success as a boolean. The methods share no state.
 * copyDirectory, unZip and addToZip all move bytes through the private copy loop, and zip entries
 * are named by their path relative to the zipped directory. createFile, unZip, zipDirectory and
 * dos2unix catch IOException and log it, while copyDirectory passes it to the caller.
 */
package com.eg.apm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * File and directory operations used to keep the transaction monitoring configuration files and to
 * build the profiler bundle of a component. Failures are logged and reported through the return
 * values.
 */
public class APMFileOperations {

	private static final String loggerDispStr = "[APMFileOperations]";

	public boolean isExists(String path) {
		return path != null && new File(path).exists();
	}

	public boolean createDirectory(String path) {
		File dir = new File(path);
		// Returns true when the directory already exists, because mkdirs alone would return false
		// in that case.
		return dir.isDirectory() || dir.mkdirs();
	}

	public boolean createFile(String path) {
		try {
			File file = new File(path);
			// A bare file name has no parent, so the check avoids calling mkdirs on null. An
			// existing file also counts as success.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			return file.exists() || file.createNewFile();
		} catch (IOException e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} Unable to create {} : {}", loggerDispStr, path, e);
			return false;
		}
	}

	public boolean deleteFile(String path) {
		File file = new File(path);
		// Returns false for directories and missing paths, because isFile guards the delete.
		return file.isFile() && file.delete();
	}

	public boolean deleteDirectory(String path) {
		return deleteRecursively(new File(path));
	}

	private boolean deleteRecursively(File file) {
		if (!file.exists()) {
			return false;
		}
		// Children are deleted first because File.delete fails on a non-empty directory. A failed
		// child is ignored and shows up only as the parent's delete returning false.
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				deleteRecursively(children[i]);
			}
		}
		return file.delete();
	}

	public void copyDirectory(File source, File destination) throws IOException {
		if (source.isDirectory()) {
			destination.mkdirs();
			String[] children = source.list();
			for (int i = 0; i < children.length; i++) {
				copyDirectory(new File(source, children[i]), new File(destination, children[i]));
			}
		} else {
			// Creating the parent first lets a single file be copied to a path whose directories
			// do not exist yet.
			destination.getParentFile().mkdirs();
			InputStream in = new FileInputStream(source);
			try {
				OutputStream out = new FileOutputStream(destination);
				try {
					copy(in, out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		}
	}

	/**
	 * Extracts the given zip file into the given directory. Entries that would land outside the
	 * directory are skipped.
	 */
	public boolean unZip(String zipFilePath, String destDirectory) {
		File zipFile = new File(zipFilePath);
		if (!zipFile.isFile()) {
			APMDiscoveryLogger.discoveryLogger.warn("{} {} not found to unzip", loggerDispStr, zipFilePath);
			return false;
		}
		try {
			// The canonical form resolves ".." and links, so the prefix test below compares real
			// paths. For example, entry "../x" under /d resolves to /x, which does not start with
			// /d and is skipped.
			File destDir = new File(destDirectory).getCanonicalFile();
			destDir.mkdirs();
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
			try {
				ZipEntry entry;
				while ((entry = zin.getNextEntry()) != null) {
					File target = new File(destDir, entry.getName()).getCanonicalFile();
					if (!target.toPath().startsWith(destDir.toPath())) {
						continue;
					}
					if (entry.isDirectory()) {
						target.mkdirs();
					} else {
						// Archives may list files without their directory entries, so each file's
						// parent is created first.
						target.getParentFile().mkdirs();
						OutputStream out = new FileOutputStream(target);
						try {
							// copy reads zin only to the end of the current entry, not to the end
							// of the whole archive.
							copy(zin, out);
						} finally {
							out.close();
						}
					}
				}
			} finally {
				zin.close();
			}
			return true;
		} catch (IOException e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} Unable to unzip {} : {}", loggerDispStr, zipFilePath, e);
			return false;
		}
	}

	/**
	 * Zips the content of the given directory (paths relative to it) into the given zip file.
	 */
	public boolean zipDirectory(File directory, String zipFilePath) {
		try {
			File zipFile = new File(zipFilePath);
			if (zipFile.getParentFile() != null) {
				zipFile.getParentFile().mkdirs();
			}
			ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(zipFile));
			try {
				addToZip(zout, directory, "");
			} finally {
				zout.close();
			}
			return true;
		} catch (IOException e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} Unable to zip {} : {}", loggerDispStr, directory, e);
			return false;
		}
	}

	private void addToZip(ZipOutputStream zout, File file, String name) throws IOException {
		if (file.isDirectory()) {
			// The root directory gets no entry of its own, so names are relative to it. Zipping d
			// that holds a/b.txt gives the entries "a/" and "a/b.txt".
			if (name.length() > 0) {
				zout.putNextEntry(new ZipEntry(name + "/"));
				zout.closeEntry();
			}
			String[] children = file.list();
			for (int i = 0; i < children.length; i++) {
				addToZip(zout, new File(file, children[i]), name.length() > 0 ? name + "/" + children[i] : children[i]);
			}
		} else {
			zout.putNextEntry(new ZipEntry(name));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, zout);
			} finally {
				in.close();
			}
			zout.closeEntry();
		}
	}

	/**
	 * Converts the DOS line ends (CR LF) of the given text file to Unix ones (LF).
	 */
	public boolean dos2unix(String filePath) {
		File file = new File(filePath);
		if (!file.isFile()) {
			return false;
		}
		try {
			// ISO-8859-1 maps each byte to one char and back, so any byte content survives the
			// round trip. Only CR LF pairs change, and a lone CR stays.
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
			Files.write(file.toPath(), text.replace("\r\n", "\n").getBytes(StandardCharsets.ISO_8859_1));
			return true;
		} catch (IOException e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} Unable to convert {} : {}", loggerDispStr, filePath, e);
			return false;
		}
	}

	public boolean setExecutionPermissionForShFile(String filePath) {
		File file = new File(filePath);
		// Passing false as ownerOnly asks for execute permission for all users.
		return file.isFile() && file.setExecutable(true, false);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		// The loop stops when read returns -1 at end of stream.
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
	}
}
