package com.eg;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serialises the read-modify-save cycles on an ini file shared by several threads: getInstance
 * waits until no other thread holds the file, then reads it; releaseInstance (called after
 * saveFile, in a finally block) lets the next thread have it.
 */
public final class EgConfigFilesSync {

	/**
	 * There is one lock per file name, created on first use and never removed. Names are compared
	 * as strings, so two spellings of one path get separate locks.
	 */
	private static final HashMap locks = new HashMap();

	/**
	 * Keyed by identity, so each IniFile instance finds its own lock whatever its equals does.
	 */
	private static final IdentityHashMap holders = new IdentityHashMap();

	private EgConfigFilesSync() {
	}

	public static IniFile getInstance(String fileName) {
		return getInstance(fileName, false);
	}

	/**
	 * @param flag passed on to the IniFile read (see IniFile(String, boolean)).
	 */
	public static IniFile getInstance(String fileName, boolean flag) {
		ReentrantLock lock;
		synchronized (locks) {
			lock = (ReentrantLock) locks.get(fileName);
			if (lock == null) {
				lock = new ReentrantLock();
				locks.put(fileName, lock);
			}
		}
		// The lock is taken outside the locks monitor, so a thread waiting for one file doesn't
		// hold up threads using other files.
		lock.lock();
		IniFile iniFile;
		try {
			iniFile = flag ? new IniFile(fileName, flag) : new IniFile(fileName);
		} catch (RuntimeException e) {
			lock.unlock();
			throw e;
		}
		synchronized (holders) {
			holders.put(iniFile, lock);
		}
		return iniFile;
	}

	public static void releaseInstance(IniFile iniFile) {
		ReentrantLock lock;
		synchronized (holders) {
			lock = (ReentrantLock) holders.remove(iniFile);
		}
		// ReentrantLock.unlock from a non-owner throws IllegalMonitorStateException, so
		// releaseInstance must run on the thread that called getInstance. A second release of the
		// same instance finds no entry and does nothing. Being reentrant, one thread may take the
		// same file twice and must release both instances.
		if (lock != null && lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}
}
