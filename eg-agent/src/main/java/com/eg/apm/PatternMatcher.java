package com.eg.apm;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Matches texts (executables, command lines, java -version outputs, system properties) against
 * regular expressions, compiling each expression once. The configuration the matcher was given is
 * kept as name / value pairs, and summed up as an MD5 hash.
 */
public class PatternMatcher {

	private static final ConcurrentHashMap<String, Pattern> compiledPatterns = new ConcurrentHashMap<String, Pattern>();

	/**
	 * Sorted by name, so the hash does not depend on the order in which entries were added.
	 */
	private final TreeMap<String, String> configHash = new TreeMap<String, String>();

	public PatternMatcher() {
	}

	/**
	 * @return the compiled expression, or null when it is not a valid regular expression.
	 */
	public Pattern getCompiledPatteren(String regex) {
		Pattern pattern = compiledPatterns.get(regex);
		// Invalid expressions are not stored, so each call compiles them and warns again.
		if (pattern == null) {
			try {
				pattern = Pattern.compile(regex);
			} catch (Exception e) {
				APMDiscoveryLogger.discoveryLogger.warn("[PatternMatcher] Invalid pattern {} : {}", regex, e.getMessage());
				return null;
			}
			compiledPatterns.put(regex, pattern);
		}
		return pattern;
	}

	/**
	 * @return true, when the whole target matches the expression. A null target or an invalid
	 *         expression never matches.
	 */
	public boolean patternMatchWithRegex(String target, String regex) {
		// This check also keeps a null expression away from ConcurrentHashMap, which throws on
		// null keys.
		if (target == null || regex == null) {
			return false;
		}
		Pattern pattern = getCompiledPatteren(regex);
		// matches() needs the whole target: "java" does not match "/usr/bin/java", but ".*java"
		// does.
		return pattern != null && pattern.matcher(target).matches();
	}

	protected void addToConfigHash(String name, String value) {
		synchronized (configHash) {
			configHash.put(name, value);
		}
	}

	/**
	 * @return MD5 (hex) of the configuration given through addToConfigHash.
	 */
	public String getConfigHash() {
		StringBuilder config = new StringBuilder();
		synchronized (configHash) {
			for (Iterator<String> it = configHash.keySet().iterator(); it.hasNext();) {
				String name = it.next();
				config.append(name).append('=').append(configHash.get(name)).append('\n');
			}
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(config.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// The mask keeps each byte in 0 to 255, so each one prints as two hex digits; 16
				// bytes give 32 characters.
				hex.append(String.format("%02x", digest[i] & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// If hashing throws, the plain name=value text is returned instead of a hash.
			return config.toString();
		}
	}
}
