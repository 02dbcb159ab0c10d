/*
 * Enumerates operating system families plus NONE, visible only within this package.
 */
package com.eg.apm;

enum OS {
	NONE,
	WINDOWS,
	LINUX,
	AIX,
	HPUX,
	SOLARIS
}
