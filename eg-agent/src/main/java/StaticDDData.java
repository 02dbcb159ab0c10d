import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Detailed diagnosis data a test reports as configured instead of collecting it (for example on a
 * demonstration system): agent/config/staticdd/<test>-<descriptor>.ini, one section per measure
 * index, whose lines are the tab separated records to report.
 */
public class StaticDDData
{
	private String entity;
	private String descriptor;
	private String aggregatorURL;
	private boolean debug;

	public StaticDDData(String entity, String descriptor, String aggregatorURL, boolean debug)
	{
		this.entity = entity;
		this.descriptor = descriptor;
		this.aggregatorURL = aggregatorURL;
		this.debug = debug;
	}

	/**
	 * Measure index to the list of its records.
	 */
	public Hashtable getMeasureData()
	{
		Hashtable data = new Hashtable();
		// entity and descriptor go into the file name unchanged.
		String file = EgInstallInfo.getInstallDir() + "/agent/config/staticdd/" + entity + "-" + descriptor + ".ini";
		IniFile ini = new IniFile(file);
		String[] indexes = ini.getSubjects();
		// Each section name is a measure index, and its lines are kept in file order. With no
		// sections the table is empty.
		for (int i = 0; i < indexes.length; i++)
		{
			ArrayList records = new ArrayList();
			String[] lines = ini.getLinesUnderSubject(indexes[i]);
			for (int j = 0; j < lines.length; j++)
				records.add(lines[j]);
			data.put(indexes[i], records);
		}
		// aggregatorURL appears only in this debug output.
		if (debug)
			System.out.println("Static DD data of " + entity + " " + descriptor + " for " + aggregatorURL + ": " + data);
		return data;
	}
}
