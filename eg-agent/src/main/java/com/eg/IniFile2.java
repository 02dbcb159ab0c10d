package com.eg;

/**
 * The ini reader used while EgInstallInfo itself is being loaded: the same reader as IniFile, kept
 * under its own name so that loading it does not depend on classes that read EgInstallInfo.
 */
public class IniFile2 extends IniFile
{
	public IniFile2(String fileName)
	{
		// This opens without create, so a missing file reads as having no sections.
		super(fileName);
	}
}
