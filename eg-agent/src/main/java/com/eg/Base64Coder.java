package com.eg;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 of strings (UTF-8), as used for basic authentication headers and session ids.
 */
public class Base64Coder
{
	public static String encodeString(String s)
	{
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String decodeString(String s)
	{
		// Input is trimmed, so a trailing newline is accepted, but other whitespace inside makes
		// the decoder throw IllegalArgumentException. Bytes are read as UTF-8 to match
		// encodeString.
		return new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8);
	}
}
