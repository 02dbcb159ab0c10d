/*
 * Keeps an INI-style infogroup file of server groups, threshold-policy mappings and policy
 * definitions in static caches, and answers lookups and edits against it. All state is static: the
 * first constructor to run chooses the file, and every later instance shares it, its parsed
 * IniFile and the subject1 lock. Most query methods reach checkForUpdate, which compares the
 * file's last-modified time and size with the recorded pair. On a change it reparses the file,
 * clears the memo caches and rebuilds varvalmap, serverGroupMap and thresh_policy_mapping through
 * loadCache. Edits made through setValue, deleteValue and deleteGroupSection change only the
 * parsed IniFile, and reach the caches after saveFile, which writes the file and calls init.
 * THRESH_POLICY_MAPPING maps 'group#test' or 'group#test#instance' keys to policy names,
 * THRESHOLDPOLICIES maps 'test:policy' keys to definitions, and loadCache treats every other
 * section as a server group whose values are component names.
 */
package com.eg;

import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every field is static, so all instances share one file, one lock and one set of caches; an
 * instance only serves as a handle for calling the methods.
 */
public class EgServerGroupBean
{

	/**
	 * File handle for the infogroup file; init recreates it from infogroupFileName when it is
	 * null.
	 */
	private static File infogroupFile;
	/**
	 * Full path of the file. Both constructors test it for null to decide whether to initialise,
	 * so a later construction with another type keeps the path chosen first.
	 */
	private static String infogroupFileName;
	/**
	 * Parsed in-memory copy of the file. checkForUpdate and init replace it with a fresh parse,
	 * which drops any edits not yet written by saveFile.
	 */
	private static IniFile infogroupFilePtr;
	/**
	 * lastModifiedTime and lastSize are the baseline that checkForUpdate compares against; newTime
	 * and length are scratch values that checkForUpdate and init write under the subject1 lock.
	 */
	public static long lastModifiedTime, lastSize, newTime, length;
	/**
	 * Created only by the manager branch of the typed constructor and by the no-argument
	 * constructor. On the agent path it stays null, so methods that call
	 * specs.isPortRelevantForTest need a manager-mode setup.
	 */
	public static EgSpecsInfo specs = null;
	/**
	 * Same lifetime as specs; getThresholdsOfAllCompsFromInfoGroup reads instances through it.
	 */
	public static EgThresholdInfo threshInfo = null;
	/**
	 * Monitor for every synchronized block. Because new String makes a distinct object, code
	 * locking on the literal text elsewhere does not share this monitor. The text is also the name
	 * of the section that maps 'group#test' or 'group#test#instance' keys to policy names.
	 */
	public static String subject1 = new String("THRESH_POLICY_MAPPING");
	/**
	 * Name of the section whose keys are 'test:policy' and whose values hold the policy
	 * definitions that getPolicyValue returns.
	 */
	public static String subject2 = new String("THRESHOLDPOLICIES");
	/**
	 * Memo for getPolicyValue, from policy name to definition. Names that are not found are stored
	 * with "". It is cleared on every reload.
	 */
	public static ConcurrentHashMap policyValueCache = new ConcurrentHashMap();
	public static ConcurrentHashMap policyTestCache = new ConcurrentHashMap();
	/**
	 * Memo for the getServerGroup family. Keys are a component name, 'component#test',
	 * 'component#test#column' or 'UI#component#test', so the variants do not collide. Only
	 * non-empty results are stored.
	 */
	public static ConcurrentHashMap serverGroupCache = new ConcurrentHashMap();
	/**
	 * Copy of the THRESH_POLICY_MAPPING section, from key to policy name. loadCache rebuilds it,
	 * and getPolicyForTest and getPolicyForUI read it without touching the IniFile.
	 */
	public static ConcurrentHashMap thresh_policy_mapping = new ConcurrentHashMap();
	/**
	 * Mapping keys that contain '*'. getPolicyForTest tries them as patterns after the exact
	 * instance keys miss.
	 */
	public static ArrayList wildCardThreshPolMapping = new ArrayList();
	/**
	 * Reverse index from a component (a server-group value) to the names of the server-group
	 * sections that list it. The two policy sections are left out.
	 */
	public static ConcurrentHashMap serverGroupMap = new ConcurrentHashMap();
	/**
	 * Snapshot of every section: the section name maps to a two-element ArrayList holding the
	 * String[] of keys and the Vector of values, paired by index. Most reads use this map instead
	 * of the IniFile.
	 */
	public static ConcurrentHashMap varvalmap = new ConcurrentHashMap();
	/**
	 * Section names from the last load, including the two policy sections. getServerGroups hands
	 * out this same array.
	 */
	public static String[] allsubjects = null;
	/**
	 * Deduplicates in place by copying through a HashSet, so the caller's Vector is changed and
	 * its order is lost; for example [b, a, b] becomes a and b in hash order. Null or empty input
	 * is returned untouched.
	 */
	private Vector removeDuplicates(Vector v)
	{
		if (v == null || v.size() == 0)
			return v;
		HashSet hashSet = new HashSet(v);
		v.clear();
		v.addAll(hashSet);
		return v;
	}
	/**
	 * Rebuilds the derived maps from infogroupFilePtr; its callers, init and checkForUpdate, hold
	 * the subject1 lock. The mapping cache and the reverse index are cleared first. varvalmap is
	 * instead overwritten section by section, and sections that no longer exist are pruned at the
	 * end.
	 */
	private void loadCache()
	{
		//Make cache for THRESH_POLICY_MAPPING
		thresh_policy_mapping.clear();
		wildCardThreshPolMapping.clear();
		String[] variables = infogroupFilePtr.getVariables(subject1);
		Vector values =infogroupFilePtr.getAllValues(subject1);
		for(int i = 0; i < variables.length;i++)
		{
			String variable = variables[i];
			// A key with '*' also goes into the exact map below, so an exact lookup of the same
			// text still finds it.
			if(variable != null && variable.indexOf("*") != -1)
				wildCardThreshPolMapping.add(variable);
			// Keys and values are paired by position, so getAllValues must return as many values
			// as getVariables returns keys for the section.
			thresh_policy_mapping.put(variable, (String)values.get(i));
		}
		//make cache for server group
		serverGroupMap.clear();
		Enumeration enumeration = null;
		String[] subjects = null;
		// Collects the section names cached so far. Each one still present in the file is struck
		// off below, and whatever remains belongs to a section that has disappeared.
		enumeration = varvalmap.keys();
		ArrayList arrList= new ArrayList();
		while (enumeration.hasMoreElements())
		{
			arrList.add((String)enumeration.nextElement());
		}
		subjects = infogroupFilePtr.getSubjects();
		allsubjects = subjects;
		for (int i = 0; i < subjects.length; i++)
		{
			String[] variab =infogroupFilePtr.getVariables(subjects[i]);
			Vector vals = infogroupFilePtr.getAllValues(subjects[i]);
			ArrayList arlst = new ArrayList();
			arlst.add(variab);
			arlst.add(vals);
			// Because varvalmap is overwritten rather than cleared first, a concurrent reader sees
			// either the old or the new entry for a surviving section, never a missing one.
			varvalmap.put(subjects[i], arlst);
			arrList.remove(subjects[i]);
			if (subjects[i].equals(subject1) || subjects[i].equals(subject2))//the policy sections are not server groups
				continue;
			// Each value is treated as a component: a key whose value is h1:80 in section Web adds
			// Web under h1:80. The contains check records a section only once, even when it lists
			// the component twice.
			for (int j = 0; j < variab.length; j++)
			{
				String component = (String) vals.get(j);
				Vector tserverGrpNames = (Vector) serverGroupMap.get(component);
				if (tserverGrpNames == null)
				{
					Vector temp = new Vector();
					temp.add(subjects[i]);
					serverGroupMap.put(component, temp);
				}
				else
				{
					if (!tserverGrpNames.contains(subjects[i]))
						tserverGrpNames.add(subjects[i]);
				}
			}
		}
		// Drops sections that were cached but are no longer in the file.
		for (int i =0; i < arrList.size(); i++)
		{
			String key = (String) arrList.get(i);
			varvalmap.remove(key);
		}
	}
	/**
	 * Initialises the static state only if no earlier constructor has done so. 'agent' selects the
	 * agent config directory; any other type selects the manager directory and also creates specs
	 * and threshInfo. The outer null check skips the lock once the state is set, and the inner
	 * check stops two threads from both initialising.
	 */
	public EgServerGroupBean( String type )
	{
		if ( infogroupFileName == null )
		{
			synchronized( subject1 )
			{
				if ( infogroupFileName == null )
				{
					if ( type.equals("agent") )
					{
						infogroupFileName = new String( EgConfigInfo.egAgentConfigDir + EgConfigInfo.egInfoGroupFile );
						infogroupFile = new File( EgConfigInfo.egAgentConfigDir + EgConfigInfo.egInfoGroupFile );
					}
					else
					{
						infogroupFileName = new String( EgConfigInfo.egMgrConfigDir + EgConfigInfo.egInfoGroupFile );
						infogroupFile = new File( EgConfigInfo.egMgrConfigDir + EgConfigInfo.egInfoGroupFile );
						specs = new EgSpecsInfo("manager");
						threshInfo = new EgThresholdInfo("manager");
					}
					infogroupFilePtr = new IniFile( infogroupFileName, true );
					lastModifiedTime = IniFile.getLastModified( infogroupFileName );
					lastSize = IniFile.getLastSize( infogroupFileName );
					policyValueCache = new ConcurrentHashMap();
					policyTestCache = new ConcurrentHashMap();
					serverGroupCache = new ConcurrentHashMap();
					// init reparses the file, records its time and size again, clears the memo
					// caches and builds the derived maps through loadCache.
					init();
				}
			}
		}
	}
	/**
	 * Always uses the manager file under the install directory and creates specs and threshInfo.
	 * Like the typed constructor, it does nothing when the shared state already exists.
	 */
	public EgServerGroupBean()
	{
		if( infogroupFileName == null )
		{
			synchronized( subject1 )
			{
				if( infogroupFileName == null )
				{
					infogroupFileName = new String( EgInstallInfo.getInstallDir()+"/manager/config/eg_infogroup.ini" );
					infogroupFilePtr = new IniFile( infogroupFileName, true );
					infogroupFile = new File( EgInstallInfo.getInstallDir()+"/manager/config/eg_infogroup.ini" );
					lastModifiedTime = IniFile.getLastModified( infogroupFileName );
					lastSize = IniFile.getLastSize( infogroupFileName );
					specs = new EgSpecsInfo("manager");
					threshInfo = new EgThresholdInfo("manager");		
					policyValueCache = new ConcurrentHashMap();
					policyTestCache = new ConcurrentHashMap();
					serverGroupCache = new ConcurrentHashMap();
					init();
				}
			}
		}
	}
	/**
	 * Returns true after a reload when the file's last-modified time or size differs from the
	 * recorded pair, and false otherwise. The first comparison runs without the lock, so an
	 * unchanged file costs only two metadata reads. The change is confirmed again inside the lock,
	 * so when several threads notice it at once, only the first reloads; the rest see the updated
	 * pair and return false.
	 */
	public boolean checkForUpdate()
	{
		long modified = IniFile.getLastModified( infogroupFileName );
		long size = IniFile.getLastSize( infogroupFileName );
		if ( modified == lastModifiedTime && lastSize == size )
		{
			//file not modified
			return false;
		}
		else
		{
			//file changed
			synchronized( subject1 )
			{
				//Check again.
				if ((newTime = IniFile.getLastModified( infogroupFileName )) == lastModifiedTime && (lastSize == (length = IniFile.getLastSize(infogroupFileName))) ) return false;
				else
				{
					//file has actually been modified :
					lastModifiedTime = newTime;
					lastSize = length;
					// The reload replaces the old IniFile along with any unsaved edits. The memo
					// caches are emptied before loadCache, so no lookup keeps a result computed
					// from the previous content.
					infogroupFilePtr = new IniFile( infogroupFileName, true );
					policyValueCache.clear();
					policyTestCache.clear();
					serverGroupCache.clear();
					loadCache();
					return true;
				}
			}
		}
	}
	/**
	 * Unconditional reload under the lock. It records the current time and size as the baseline,
	 * reparses the file, clears the memo caches and rebuilds the derived maps. Both constructors
	 * and saveFile use it.
	 */
	public void init()
	{
		synchronized( subject1 )
		{
			if( infogroupFile == null ) infogroupFile = new File( infogroupFileName );
			newTime = IniFile.getLastModified(infogroupFileName);
			length = IniFile.getLastSize( infogroupFileName );
			lastModifiedTime = newTime;
			lastSize = length;
			infogroupFilePtr = new IniFile( infogroupFileName, true );
			policyValueCache.clear();
			policyTestCache.clear();
			serverGroupCache.clear();
			loadCache();
		}
	}
	/**
	 * Looks up key config in section test from varvalmap and returns "" when the section, its keys
	 * or the key is missing. When config contains '#', the part after the last '#' is also tried
	 * in encoded form: 'G#Disk#C:' matches either itself or 'G#Disk#' followed by
	 * encodeSecurityChar('C:'). Without '#', temp stays null and only the exact key matches.
	 */
	public String getValue(String test,String config)
	{
		String temp = null;
		checkForUpdate();
		ArrayList arrayList = (ArrayList)varvalmap.get(test);
		if (arrayList == null)
			return "";
		if(config.indexOf("#") != -1)
		{
			String colnName = config.substring(config.lastIndexOf("#")+1);
			temp = config.substring(0,config.lastIndexOf("#"))+"#"+EgThresholdInfo.encodeSecurityChar(colnName);
		}
		String[] vars = (String[])arrayList.get(0);
		if(vars == null || vars.length == 0)
			return "";
		Vector vals =(Vector) arrayList.get(1);
		for (int i = 0; i < vars.length; i++)
		{
			if (vars[i].equals(config)  || (vars[i].equals(temp)))
				return (String)vals.get(i);
		}
		return "";
	}
	/**
	 * Same lookup, but the flag rather than a '#' in config decides whether to encode. With false,
	 * temp equals config and only the exact key matches. With true, config needs a '#', since
	 * otherwise lastIndexOf gives -1 and substring(0, -1) throws.
	 */
	public String getValue(String test,String config, boolean checkSingleQuot)
	{
		//When set, the part after the last '#' is also matched in encoded form
		checkForUpdate();
		ArrayList arrayList = (ArrayList)varvalmap.get(test);
		if (arrayList == null)
			return "";
		String temp = config;
		if(checkSingleQuot)
		{
			String colnName = config.substring(config.lastIndexOf("#")+1);
			temp = config.substring(0,config.lastIndexOf("#"))+"#"+EgThresholdInfo.encodeSecurityChar(colnName);
		}
		String[] vars = (String[])arrayList.get(0);
		if(vars == null || vars.length == 0)
			return "";
		Vector vals =(Vector) arrayList.get(1);
		for (int i = 0; i < vars.length; i++)
		{
			if (vars[i].equals(config)  || (vars[i].equals(temp)))
				return (String)vals.get(i);
		}
		return "";
	}

	/**
	 * Returns the values of one section from the cache, or a new empty Vector when the section is
	 * unknown. The returned Vector is the one stored in varvalmap, so changing it changes the
	 * cache until the next reload.
	 */
	public Vector getAllValues(String test)
	{
		checkForUpdate();
		ArrayList arr = (ArrayList)varvalmap.get(test);
		if (arr == null)
			return new Vector();
		return (Vector)arr.get(1);
	}

	/**
	 * Builds one Vector per requested section in input order, using an empty Vector where none
	 * exists. Index i of the result therefore always belongs to subjects[i].
	 */
	public ArrayList getAllValues(String[] subjects)
	{
        checkForUpdate();
		ArrayList toReturn = new ArrayList();
		Vector temp= null;
		for(int aa=0; aa<subjects.length; aa++)
		{
			temp = getAllValues(subjects[aa]);
			if(temp == null) temp = new Vector();
			toReturn.add(temp);
		}
		return toReturn;
	}

	/**
	 * List form of the same aligned lookup; each element must be a String, or the cast fails.
	 */
	public ArrayList getAllValues(ArrayList subjects)
	{
		checkForUpdate();
		ArrayList toReturn = new ArrayList();
		Vector temp= null;
		for(int aa=0; aa<subjects.size(); aa++)
		{
			temp = getAllValues((String)subjects.get(aa));
			if(temp == null) temp = new Vector();
			toReturn.add(temp);
		}
		return toReturn;
	}

	/**
	 * Vector form of the aligned lookup.
	 */
	public ArrayList getAllValues(Vector subjects)
	{
		checkForUpdate();
		ArrayList toReturn = new ArrayList();
		Vector temp= null;
		for(int aa=0; aa<subjects.size(); aa++)
		{
			String temp2 = (String)subjects.get(aa);
			temp = getAllValues(temp2);
			if(temp == null) temp = new Vector();
			toReturn.add(temp);
		}
		return toReturn;
	}

	/**
	 * Reads values straight from the given IniFile, skipping the cache and checkForUpdate, so
	 * edits made to that file object but not yet saved are visible. The result stays index-aligned
	 * with subjects.
	 */
	public ArrayList getAllValues(Vector subjects,IniFile file)
	{
		ArrayList toReturn = new ArrayList();
		Vector temp= null;
		for(int aa=0; aa<subjects.size(); aa++)
		{
			String temp2 = (String)subjects.get(aa);
			temp = file.getAllValues(temp2);
			if(temp == null) temp = new Vector();
			toReturn.add(temp);
		}
		return toReturn;
	}
	/**
	 * Writes only into the in-memory IniFile, and returns what IniFile.setValue reports. getValue
	 * and the other cached reads keep returning the old value until saveFile reloads.
	 */
	public boolean setValue( String subject, String config, String value )
	{
		// The file check runs before the write, so the edit lands on the current parse; a reload
		// after the write would drop it.
		checkForUpdate();
		boolean status=false;
		synchronized( subject1 )
		{
			status = infogroupFilePtr.setValue( subject, config, value );
		}
		return status;
	}

	/**
	 * Returns every section name from the last load, including the two policy sections.
	 */
	public  String[] getServerGroups()
	{
		checkForUpdate();
		String strs[] = null;
		synchronized( subject1 )
		{
			strs = allsubjects;
		}
		return strs;
	}

	/**
	 * Returns the same names without the two policy sections, as a new ArrayList; it is null only
	 * when getServerGroups returns null.
	 */
	public ArrayList getServerGroups(boolean onlyGroups)
	{
		String[] sGroups = getServerGroups();
		if(sGroups != null)
		{
			ArrayList ret = new ArrayList();
			String str = "";
			int sGroupsLen = sGroups.length;
			for( int aa=0; aa<sGroupsLen; aa++ )
			{
				str = sGroups[aa];
				if( !str.equals(subject1) && !str.equals(subject2) )
					ret.add(sGroups[aa]);
			}
			return ret;
		}
		return null;
	}

	/**
	 * Removes one key from the in-memory IniFile; as with setValue, the cached view changes only
	 * after saveFile or a reload. The method holds both this instance's monitor and the shared
	 * subject1 lock.
	 */
	public synchronized void deleteValue( String subject, String config )
	{
		checkForUpdate();
		synchronized( subject1 )
		{
			infogroupFilePtr.deleteValue(subject,config);
		}
	}

	/**
	 * Collects the key arrays of the requested sections from the cache. Unlike getAllValues, it
	 * skips sections missing from the cache, so the result is shorter than the input whenever one
	 * is missing, and position i then no longer matches subjects[i].
	 */
	public ArrayList getAllVariables(String[] subjects)
	{
		if(subjects == null || subjects.length == 0) return new ArrayList();
        checkForUpdate();
		String[] temp = null;
		ArrayList toReturn = new ArrayList();
		for(int aa=0; aa<subjects.length; aa++)
		{
			ArrayList arr = (ArrayList)varvalmap.get(subjects[aa]);
			if (arr == null)
				continue;
			temp = (String[])arr.get(0);
			if(temp != null)
				toReturn.add(temp);
		}
		return toReturn;
	}

	/**
	 * Same as the array form, for a List of names.
	 */
	public ArrayList getAllVariables(ArrayList subjects)
	{
		if(subjects == null || subjects.size() == 0) return new ArrayList();
		checkForUpdate();
		String[] temp = null;
		ArrayList toReturn = new ArrayList();
		for(int aa=0; aa<subjects.size(); aa++)
		{
			ArrayList arr = (ArrayList)varvalmap.get((String)subjects.get(aa));
			if (arr == null)
				continue;
			temp = (String[])arr.get(0);
			if(temp != null)
				toReturn.add(temp);
		}
		return toReturn;
	}

	/**
	 * Same as the array form, for a Vector of names.
	 */
	public ArrayList getAllVariables(Vector subjects)
	{
		if(subjects == null || subjects.size() == 0) return new ArrayList();
		checkForUpdate();
		String[] temp = null;
		ArrayList toReturn = new ArrayList();
		for(int aa=0; aa<subjects.size(); aa++)
		{
			ArrayList arr = (ArrayList)varvalmap.get((String)subjects.get(aa));
			if (arr == null)
				continue;
			temp = (String[])arr.get(0);
			if(temp != null)
				toReturn.add(temp);
		}
		return toReturn;
	}

	/**
	 * Reads keys straight from the given IniFile, one entry per name and in order, even for
	 * unknown sections. deleteUnmanagedComponentFromInfoGroup uses it with the shared file
	 * instance it holds.
	 */
	public ArrayList getAllVariables(Vector subjects, IniFile file)
	{
		if(subjects == null || subjects.size() == 0) return new ArrayList();
		ArrayList toReturn = new ArrayList();
		Vector temp = null;
		for(int aa=0; aa<subjects.size(); aa++)
		{
			toReturn.add(file.getVariables( (String)subjects.get(aa) ));
		}
		return toReturn;
	}
	/**
	 * Returns the keys of one section from the cache, as the cached array itself; an unknown
	 * section gives an empty array. With refresh set to false it skips checkForUpdate and reads
	 * whatever is cached.
	 */
	public String[] getVariables(String subject,boolean refresh)
	{
		if(refresh)
			checkForUpdate();
		ArrayList arr = (ArrayList)varvalmap.get(subject);
		if (arr == null)
			return new String[0];
		return (String[])arr.get(0);
	 }
	public String[] getVariables(String subject)
	{
		return getVariables(subject,true);
	}
	/**
	 * Writes the in-memory IniFile to disk and then calls init. init records the new time and size
	 * as the baseline, so this save does not later count as an outside change, and the caches now
	 * show the saved edits.
	 */
	public void saveFile()
	{
		synchronized( subject1 )
		{
			infogroupFilePtr.saveFile(  );
		}
		init();
	}

	/**
	 * Adds one key per comma-separated value to section subject, in the form comment#value=value.
	 * For example, comment 'Web' with values 'h1:80,h2:80' gives Web#h1:80=h1:80 and
	 * Web#h2:80=h2:80. Each setValue call runs its own file check.
	 */
	public void setValueForGroupSection( String comment, String values, String subject )
	{
		String var = "";
		StringTokenizer theTokenizer = new StringTokenizer( values, "," );
		while ( theTokenizer.hasMoreTokens() )
		{
			var = theTokenizer.nextToken();
			setValue( subject, comment+"#"+var, var );
		}
	}

	/**
	 * Removes the whole section from the in-memory IniFile; the change reaches the caches after
	 * saveFile.
	 */
	public synchronized void deleteGroupSection( String subject )
	{
		synchronized( subject1 )
		{
			infogroupFilePtr.deleteSubject( subject );
		}
	}

	/**
	 * Returns the section's values, that is its component names, or null rather than an empty
	 * Vector when the section has no keys.
	 */
	public Vector getComponentNames( String group )
	{
		Vector vect = null;
		String vars[] = getVariables( group );
		if ( ( vars != null ) && ( vars.length > 0 ) )
		{
			vect = getAllValues( group );
		}

		return vect;
	}
	/**
	 * Copies the section's keys into a new Vector, which is empty when there are none.
	 */
	public Vector getComponentNamesWithType( String group )
	{
		Vector vect = new Vector();
		String vars[] = getVariables( group );
		if ( ( vars != null ) && ( vars.length > 0 ) )
		{
			for (int i=0;i<vars.length;i++){
				vect.add(vars[i]);
			}
		}
		return vect;
	}

	/**
	 * Takes the type from the first key only: the text before its first '#'. A first key
	 * 'Apache#h1:80' gives 'Apache'; a section with no keys gives "".
	 */
	public String getServerType( String group )
	{
		String vars[] = getVariables( group );
		String serverType = "";
		if ( ( vars != null ) && ( vars.length > 0 ) )
		{

			for (int i=0;i<1;i++){
				StringTokenizer st = new StringTokenizer(vars[i],"#");
						serverType = st.nextToken();
			}
			
		}
		return serverType;
	}

	/**
	 * Returns a sorted, duplicate-free set of the component values in every server-group section.
	 * Keys and values are fetched for all sections in one pass each and paired by position, which
	 * assumes every name in serverGrps is present in the cache.
	 */
	public TreeSet getAllComponents()
	{
		String[] serverGrps = getServerGroups();
		TreeSet toReturn = new TreeSet();
		if ( ( serverGrps == null ) || ( serverGrps.length <= 0 ) )
		{
			return toReturn;
		}
        
		int serverGrpsLength = serverGrps.length;

		ArrayList allServerGroupVariables = getAllVariables(serverGrps);
		ArrayList allServerGroupValues    = getAllValues(serverGrps);
        
		Vector vect = null;
		String vars[] = null;
        
		for( int aa=0; aa<serverGrpsLength; aa++ )
		{
			vars = (String[])allServerGroupVariables.get(aa);
			// The policy sections are excluded because their values are policy names and
			// definitions, not components.
			if ( ( vars != null ) && ( vars.length > 0 ) && !serverGrps[aa].equals(subject1) && !serverGrps[aa].equals(subject2) )
			{
				vect  = (Vector)allServerGroupValues.get(aa);
				for( int bb=0; bb<vars.length; bb++ )
				{
					toReturn.add(vect.get(bb));
				}
			}
		}
		return toReturn;
	}

	/**
	 * Returns a sorted set of every key of every section except THRESHOLDPOLICIES.
	 * THRESH_POLICY_MAPPING is not removed here, so its 'group#test...' keys are included as well.
	 */
	public TreeSet getAllComponentsWithType()
	{
		String[] serverGrps = getServerGroups();
		TreeSet toReturn = new TreeSet();
		ArrayList arList = new ArrayList(Arrays.asList(serverGrps));
		if(arList.contains("THRESHOLDPOLICIES")){
			arList.remove("THRESHOLDPOLICIES");
		}
		if ( ( arList == null ) || ( arList.size() <= 0 ) )
		{
			return toReturn;
		}
        
		int arLstLength = arList.size();
		ArrayList allServerGroupVariables = getAllVariables(arList);
		
        
		String vars[] = null;
        
		for( int aa=0; aa<arLstLength; aa++ )
		{
			vars = (String[])allServerGroupVariables.get(aa);
			if ( ( vars != null ) && ( vars.length > 0 ) )
			{
				for( int bb=0; bb<vars.length; bb++ )
				{
					toReturn.add(vars[bb]);
				}
			}
		}
		return toReturn;
	}
	/**
	 * Returns the component values whose key starts with serverType, across all sections. A key
	 * 'Apache#h1:80' with value h1:80 and serverType 'Apache' yields h1:80. startsWith is a plain
	 * prefix test, so keys whose type merely begins with serverType also match.
	 */
	public TreeSet getManagedCompOfSType(String serverType)
	{
		String[] serverGrps = getServerGroups();
		TreeSet toReturn = new TreeSet();
		if ( ( serverGrps == null ) || ( serverGrps.length <= 0 ) )
		{
			return toReturn;
		}
        
		int serverGrpsLength = serverGrps.length;

		ArrayList allServerGroupVariables = getAllVariables(serverGrps);
		ArrayList allServerGroupValues    = getAllValues(serverGrps);
        
		Vector vect = null;
		String vars[] = null;
        
		for( int aa=0; aa<serverGrpsLength; aa++ )
		{
			vars = (String[])allServerGroupVariables.get(aa);
			if ( ( vars != null ) && ( vars.length > 0 ) )
			{
				vect  = (Vector)allServerGroupValues.get(aa);
				for( int bb=0; bb<vars.length; bb++ )
				{
					if(vars[bb].startsWith(serverType))
						toReturn.add(vect.get(bb));
				}
			}
		}
		return toReturn;
	}
	/**
	 * Uses the same prefix test but returns the matching keys themselves, sorted, and leaves out
	 * only THRESHOLDPOLICIES.
	 */
	public TreeSet getManagedCompWithTypeOfSType(String serverType)
	{
		String[] serverGrps = getServerGroups();
		ArrayList arList = new ArrayList(Arrays.asList(serverGrps));
		arList.remove("THRESHOLDPOLICIES");

		TreeSet toReturn = new TreeSet();
		if ( ( arList == null ) || ( arList.size() <= 0 ) )
		{
			return toReturn;
		}
		int arLstLength = arList.size();
		ArrayList allServerGroupVariables = getAllVariables(arList);
            		
		String[] vars = null;
        
		for( int aa=0; aa<arLstLength; aa++ )
		{
			vars = (String[])allServerGroupVariables.get(aa);
			if ( ( vars != null ) && ( vars.length > 0 ) )
			{
				for( int bb=0; bb<vars.length; bb++ )
				{
					if(vars[bb].startsWith(serverType))
						toReturn.add(vars[bb]);
				}
			}
		}
		return toReturn;
	}

	/**
	 * Stores the policy name under the key serverGroup:colName in section subject. The separator
	 * here is ':', not the '#' used by the mapping keys elsewhere.
	 */
	public synchronized void setThresholdPolicy( String serverGroup, String colName, String thresholdPolicyName, String subject )
	{
		String var = "";
		var = serverGroup + ':' + colName;
		setValue( subject, var, thresholdPolicyName );
	}

	/**
	 * Returns the second ':'-separated field of every key, so 'Disk:P1' gives 'P1'. Each key needs
	 * at least two fields, or StringTokenizer.nextToken throws NoSuchElementException.
	 */
	public Vector getAllPolicyName( String subject )
	{
		String[] variables = getVariables( subject );
		Vector vectPolicyName = new Vector();
		if ( ( variables != null ) && ( variables.length > 0 ) )
		{
			StringTokenizer st;
			int length = variables.length;
			for( int aa=0; aa<length; aa++ )
			{
				st = new StringTokenizer( variables[aa], ":" );
				st.nextToken();
				vectPolicyName.add( st.nextToken() );
			}
		}
		return vectPolicyName;
	}

	/**
	 * Deletes only the first key whose second ':' field equals policyName, then stops. Keys need
	 * the same two fields as in getAllPolicyName.
	 */
	public synchronized void deletePolicyName( String group, String policyName )
	{
		String[] variables = getVariables( group );
		if ( ( variables != null ) && ( variables.length > 0 ) )
		{
			StringTokenizer st;
			int length = variables.length;
			for( int aa=0; aa<length; aa++ )
			{
				st = new StringTokenizer( variables[aa], ":" );
				st.nextToken();
				if ( st.nextToken().equals( policyName ) )
				{
					deleteValue( group, variables[aa] );
					break;
				}
			}
		}
	}

	/**
	 * Returns the full key, such as 'Disk:P1', for the first key whose second field matches, or ""
	 * when none does.
	 */
	public String getPolicyNameToDelete( String testName, String policyName )
	{
		String policyNameToDelete = "";
		String[] variables = getVariables( testName );
		if ( ( variables != null ) && ( variables.length > 0 ) )
		{
			StringTokenizer st;
			int length = variables.length;
			for( int aa=0; aa<length; aa++ )
			{
				st = new StringTokenizer( variables[aa], ":" );
				st.nextToken();
				if ( st.nextToken().equals( policyName ) )
				{
					policyNameToDelete = variables[aa];
					break;
				}
			}
		}
		return policyNameToDelete;
	}

	/**
	 * Returns the first field of the THRESHOLDPOLICIES key whose second field is policyName. name
	 * is assigned on every pass, so with no match the result is the first field of the last key
	 * scanned; the result is "" only when the section has no keys.
	 */
	public String getTestNameForPolicy( String policyName )
	{
		String name = "";
		String variables[] = getVariables( subject2 );
		if ( ( variables != null ) && ( variables.length > 0 ) )
		{
			StringTokenizer st;
			int length = variables.length;
			for( int aa=0; aa<length; aa++ )
			{
				st = new StringTokenizer( variables[aa], ":" );
				name = st.nextToken();
				if ( st.nextToken().equals( policyName ) )
				{
					break;
				}
			}
		}

		return name;
	}

	/**
	 * Looks up the definition stored for a policy name, memoised in policyValueCache. A cache hit
	 * returns before any file check. A miss goes through getVariables, which can trigger a reload,
	 * and then stores the result, "" included, so repeated misses stay cheap until the next reload
	 * clears the cache.
	 */
	public String getPolicyValue( String policyName )
	{
		String toReturn = (String)policyValueCache.get( policyName );
		if ( toReturn != null )
			return toReturn;
		String variables[] = getVariables( subject2 );
		Vector values      = getAllValues( subject2 );
		toReturn = "";
		if ( ( variables != null ) && ( variables.length > 0 ) )
		{
			StringTokenizer st;
			int length = variables.length;
			for( int aa=0; aa<length; aa++ )
			{
				st = new StringTokenizer( variables[aa], ":" );
				st.nextToken();
				if ( st.nextToken().equals( policyName ) )
				{
					// values and variables both come from the same cached section, so they pair up
					// by index.
					toReturn = (String)values.get(aa);
					break;
				}
			}
		}
		policyValueCache.put( policyName,  toReturn );

		return toReturn;
	}

	/**
	 * Adds the key server#config=value for each comma-separated server, so 'G1,G2' with config
	 * 'Cpu' writes G1#Cpu and G2#Cpu.
	 */
	public synchronized void setPolicyToServerGroup( String subject, String config, String value, String servers )
	{
		StringTokenizer theTokenizer;
		String var = "";
		theTokenizer = new StringTokenizer( servers, ",");
		while ( theTokenizer.hasMoreTokens() )
		{
			var = theTokenizer.nextToken()+"#"+config;
			setValue( subject, var, value );
		}
	}

	/**
	 * Writes every pairing of group and column: servers 'G1,G2' with colnames 'c1,c2' give four
	 * keys, G1#policyName#c1 through G2#policyName#c2, all set to policyValue. Column names are
	 * written as given, without encodeSecurityChar.
	 */
	public synchronized void setPolicyToServerGroup1( String subject, String policyName, String policyValue, String servers, String colnames )
	{
		StringTokenizer theTokenizer;
		StringTokenizer subTokz;
		String serverGroup = "";
		String aCol = "";
		String var = "";
		theTokenizer = new StringTokenizer( servers, ",");
		while ( theTokenizer.hasMoreTokens() )
		{
			serverGroup = theTokenizer.nextToken();
			subTokz =  new StringTokenizer(colnames,",");
			while ( subTokz.hasMoreTokens() )
			{
				aCol =  subTokz.nextToken();
				var = serverGroup+"#"+policyName+"#"+aCol;
				setValue( subject, var, policyValue );
			}
		}
	}

	/**
	 * Deletes every key whose value equals value. The key array and the values come from the
	 * cache, which deleteValue does not touch, so the indexes stay valid while deleting.
	 */
	public synchronized void deletePolicy( String subject, String value )
	{
		String[] variables = getVariables( subject );
		Vector vect        = getAllValues(subject);
		if ( ( variables != null ) && ( variables.length > 0 ) )
		{
			int length = variables.length;
			for( int aa=0; aa<length; aa++ )
			{
				if(((String)vect.get(aa)).equals(value))
					deleteValue( subject, variables[aa] );
			}
		}
	}

	/**
	 * Deletes every key whose first '#' field equals serverGroupName; for 'G1' that covers both
	 * 'G1#Cpu' and 'G1#Disk#C:'.
	 */
	public synchronized void deleteServerGroup(String subject,String serverGroupName)
	{
		String[] variables = getVariables( subject );
		if ( ( variables != null ) && ( variables.length > 0 ) )
		{
			int length = variables.length;
			for( int aa=0; aa<length; aa++ )
			{
				if ( (new StringTokenizer( variables[aa], "#" )).nextToken().equals(serverGroupName) )
					deleteValue( subject, variables[aa] );
			}
		}
	}

	/**
	 * rest selects which of the policy's keys to delete, compared without case. 'All' picks keys
	 * with two '#' fields (group#test) and 'Specific' keys with three (group#test#instance). Any
	 * other value deletes nothing, because success stays false.
	 */
	public synchronized void deleteMappingEntryForPolicy(String subject,String polcyName,String rest)
	{
		Vector vTem = getVariablesForPolicyName(subject,polcyName);
		boolean  success = false;
		if ( ( vTem != null ) && ( vTem.size() > 0 ) )
		{
			int lens = vTem.size();
			String temp = "";
			StringTokenizer stk = null;
			for(int p=0;p<lens;p++)
			{
				temp = (String)vTem.get(p);
				stk = new StringTokenizer(temp,"#");
				if(rest.equalsIgnoreCase("All"))
				{
					success = stk.countTokens() == 2;
				}
				if(rest.equalsIgnoreCase("Specific"))
				{
					success = stk.countTokens() == 3;
				}
				if(success)
					deleteValue(subject,temp);
			}
		}
	}

	/**
	 * Uses the same selection as deleteMappingEntryForPolicy but returns a key instead of deleting
	 * it. Since the loop keeps overwriting, it returns the last matching key in key order, or ""
	 * when none matches.
	 */
	public String getMappingEntryForPolicyToDelete(String subject,String polcyName ,String rest)
	{
		String toReturn = "";
		String temp = "";
		Vector vTem = getVariablesForPolicyName(subject,polcyName);
		boolean  success = false;
		if ( ( vTem != null ) && ( vTem.size() > 0 ) )
		{
			int lens = vTem.size();
			StringTokenizer stk = null;
			for(int p=0;p<lens;p++)
			{
				temp = (String)vTem.get(p);
				stk = new StringTokenizer(temp,"#");
				if(rest.equalsIgnoreCase("All"))
				{
					success = stk.countTokens() == 2;
				}
				if(rest.equalsIgnoreCase("Specific"))
				{
					success = stk.countTokens() == 3;
				}
				if(success)
					toReturn = temp;
			}
		}
		return toReturn;
	}

	/**
	 * Returns every key that the selection accepts, in key order. The list is never null and is
	 * empty when nothing matches.
	 */
	public ArrayList getMappingAllEntryForPolicyToDelete(String subject,String polcyName ,String rest)
	{
		ArrayList arr = new ArrayList();
		String temp = "";
		Vector vTem = getVariablesForPolicyName(subject,polcyName);
		boolean  success = false;
		if ( ( vTem != null ) && ( vTem.size() > 0 ) )
		{
			int lens = vTem.size();
			StringTokenizer stk = null;
			for(int p=0;p<lens;p++)
			{
				temp = (String)vTem.get(p);
				stk = new StringTokenizer(temp,"#");
				if(rest.equalsIgnoreCase("All"))
				{
					success = stk.countTokens() == 2;
				}
				if(rest.equalsIgnoreCase("Specific"))
				{
					success = stk.countTokens() == 3;
				}
				if(success)
					arr.add(temp);
			}
		}
		if(arr != null)
			return arr;
		else
			return null;
	}

	/**
	 * Returns the keys of section subject whose value equals polcyName, pairing keys and values by
	 * index from the cache.
	 */
	public Vector getVariablesForPolicyName(String subject,String polcyName)
	{
		Vector vc = new Vector();
		String[] variables = getVariables( subject );
		Vector vect        = getAllValues(subject);
		if ( ( variables != null ) && ( variables.length > 0 ) )
		{
			int length = variables.length;
			for( int aa=0; aa<length; aa++ )
			{
				if(((String)vect.get(aa)).equals(polcyName))
					vc.add(variables[aa]);
			}
		}
		return vc;
	}

	/**
	 * Returns all values of the section with duplicates removed. Because removeDuplicates goes
	 * through a HashSet, the result is not in key order.
	 */
	public Vector getAllPolicy(String subject)
	{
		String[] variables = getVariables( subject );
		Vector vect        = getAllValues(subject);
		Vector vc = new Vector();
		if ( ( variables != null ) && ( variables.length > 0 ) )
		{
			int length = variables.length;
			for( int aa=0; aa<length; aa++ )
			{
				vc.add((String)vect.get(aa));
			}
		}
		vc = removeDuplicates(vc);
		return vc;
	}

	/**
	 * Finds the server groups that map to policyName: for each mapping key with that value, such
	 * as 'G1#Cpu' or 'G1#Disk#C:', it takes the text before the first '#' ('G1'). Every such key
	 * must contain '#', or substring(0, -1) throws.
	 */
	public Vector getServerGroupForPolicy( String policyName )
	{
		Vector vtemp     = new Vector();

		String variables[] = getVariables( subject1 );
		Vector values      = getAllValues(subject1);

		if ( ( variables != null ) && ( variables.length > 0 ) )
		{
			int length = variables.length;
			for( int aa=0; aa<length; aa++ )
			{
				if ( policyName.equals( (String)values.get(aa) ) )
				{
					vtemp.add( variables[aa].substring( 0, variables[aa].indexOf( "#" ) ) );
				}
			}
		}
		vtemp = removeDuplicates(vtemp);

		return vtemp;
	}
	/**
	 * Returns the text before the first '#' of every key in section testName, sorted and distinct.
	 * Called with subject1, this lists the groups that have any policy mapping.
	 */
	public TreeSet getManagedServerGroups(String testName)
	{
		TreeSet tree = new TreeSet();
		String mediums[] 		 = getVariables( testName );
		if ( ( mediums != null ) && ( mediums.length > 0 ) )
		{
			int length = mediums.length;
			for( int aa=0; aa<length; aa++ )
			{
				tree.add( mediums[aa].substring( 0, mediums[aa].indexOf( '#' ) ) );
			}
		}
		return tree;
	}
	/**
	 * Finds the instances mapped to a policy: for each mapping key with that value and at least
	 * three '#' fields, it adds the third field decoded with decodeSecurityChar. Group-level keys
	 * such as 'G1#Cpu' are skipped.
	 */
	public TreeSet getManagedInfosForPolicy( String policyName )
	{
		TreeSet treemap
					= new TreeSet();

		String mediums[] 		 = getVariables( subject1 );
		Vector   values			 = getAllValues( subject1  );
		if ( ( mediums != null ) && ( mediums.length > 0 ) )
		{
			StringTokenizer st;
			int length = mediums.length;
			for( int aa=0; aa<length; aa++ )
			{
				if ( ( (String)values.get(aa) ).equals( policyName ) )
				{
					st = new StringTokenizer( mediums[aa], "#" );

					if(st.countTokens() > 2)
					{
						st.nextToken();
						st.nextToken();
						treemap.add( EgThresholdInfo.decodeSecurityChar((st.nextToken())) );
					}
				}
			}
		}
		return treemap;
	}
	/**
	 * Same as the one-argument form, restricted to keys whose first field is in serverGrpNames. It
	 * returns null rather than an empty set when the list or the policy name is empty.
	 */
	public TreeSet getManagedInfosForPolicy( String policyName, ArrayList serverGrpNames )
	{
		if(serverGrpNames == null || serverGrpNames.size() == 0 || policyName == null || policyName.equals(""))
			return null;

		TreeSet treemap = new TreeSet();

		String mediums[] 		 = getVariables( subject1 );
		Vector   values			 = getAllValues( subject1  );
		if ( ( mediums != null ) && ( mediums.length > 0 ) )
		{
			StringTokenizer st;
			int length = mediums.length;
			int token = 0;
			for( int aa=0; aa<length; aa++ )
			{
				if ( ( (String)values.get(aa) ).equals( policyName ) )
				{
					st = new StringTokenizer( mediums[aa], "#" );

					if(st.countTokens() > 2)
					{
						// indexOf compares with equals, so the group must match a list entry
						// exactly.
						token = serverGrpNames.indexOf( st.nextToken() );
						if(token > -1)
						{
							st.nextToken();
							treemap.add( EgThresholdInfo.decodeSecurityChar((st.nextToken())) );
						}
					}
				}
			}
		}
		return treemap;

	}
	/**
	 * Returns the policy mapped at group level for serverGroup#testName, or "" when there is none.
	 * An entry found with an empty policy also yields "".
	 */
	public String getPolicyForTest( String serverGroup, String testName )
	{
		String variable  = "";
		String toReturn = "";
		//First search for exact match
		variable = serverGroup+'#'+testName;
		String tmp = (String)thresh_policy_mapping.get(variable);
		if (tmp != null && tmp.length() > 0)
			return tmp;
		for (Iterator i = thresh_policy_mapping.keySet().iterator(); i.hasNext();)
		{
			String temp = (String)i.next();
			if(temp.equals(variable))
				return (String)thresh_policy_mapping.get(temp);
		}
		return toReturn;
	}
	/**
	 * Resolves the policy for one instance in this order: encoded key, raw key, then wildcard
	 * keys. An empty instName uses the group-level key serverGroup#testName instead. When instName
	 * is set, only instance-level keys are tried, so a group-level entry is not a fallback.
	 * Returns "" when nothing is found.
	 */
	public String getPolicyForTest( String serverGroup, String testName, String instName )
	{
		String variable1  = "";
		String variable2  = "";
		String arg = "";
		String toReturn = "";
		String tmp = null;
		if (instName != null && !instName.equals(""))
		{
			//First search for exact match
			variable1 = serverGroup+'#'+testName+'#'+EgThresholdInfo.encodeSecurityChar(instName);
			tmp = (String)thresh_policy_mapping.get(variable1);
			if (tmp == null)
			{
				variable2 = serverGroup+'#'+testName+'#'+instName;//without encoding instName
				tmp = (String)thresh_policy_mapping.get(variable2);
			}
			if (tmp == null && wildCardThreshPolMapping != null && !wildCardThreshPolMapping.isEmpty())
			{
				int size = wildCardThreshPolMapping.size();
				boolean isFound = false;
				String temp1 = null;
				for(int i = 0; i < size;i++)
				{
					// Takes the part after the second '#' of a wildcard key, so 'G1#Disk#C*' gives
					// arg 'C*'. The key's group and test are not compared here; the lookup of
					// serverGroup#testName#arg below only succeeds when they match the request.
					String str = (String)wildCardThreshPolMapping.get(i);
					int ind = str.indexOf("#");
					String temp = str.substring(ind+1);
					ind = temp.indexOf("#");
					arg = temp.substring(ind+1);
					isFound = EgUtilities.isMatch(instName,EgThresholdInfo.decodeSecurityChar(arg));
					if (isFound) {
						//arg is the wildcard pattern of the mapping key
						temp1 = serverGroup+'#'+testName+"#"+arg;
						tmp = (String)thresh_policy_mapping.get(temp1);
						// A match whose lookup is missing or empty does not end the scan. If no
						// later pattern hits, tmp keeps the value of the last lookup.
						if (tmp != null && tmp.length() > 0)
							break;
					}
				}
			}
		}
		else
		{
			variable1 = serverGroup+'#'+testName;
			tmp = (String)thresh_policy_mapping.get(variable1);
		}
		if (tmp != null)
			toReturn = tmp;
		return toReturn;
	}


	/**
	 * Returns the second ':' field of every THRESHOLDPOLICIES key, that is the policy names, in
	 * key order. Each key needs two fields.
	 */
	public Vector getAllPolicies()
	{
		String policyNames[] = getVariables( subject2 );
		Vector vectPolicyNames = new Vector();
		if ( ( policyNames != null ) && ( policyNames.length > 0 ) )
		{
			StringTokenizer st;
			int length = policyNames.length;
			for( int aa=0; aa<length; aa++ )
			{
				st = new StringTokenizer( policyNames[aa], ":" );
				st.nextToken();
				vectPolicyNames.add( st.nextToken() );
			}
		}
		return vectPolicyNames;
	}

	/**
	 * Returns the server-group section names in load order without the two policy sections. The
	 * result is an empty Vector rather than null when nothing is loaded.
	 */
	public Vector getAllServerGroups()
	{
		Vector vectServerGroups = new Vector();
		String groups[] = getServerGroups();
		if ( ( groups != null ) && ( groups.length > 0 ) )
		{
			String str = "";
			int length = groups.length;
			for( int aa=0; aa<length; aa++ )
			{
				str = groups[aa];
				if( !str.equals(subject2) && !str.equals(subject1) )
					vectServerGroups.add( str );
			}
		}
		return vectServerGroups;
	}

	/**
	 * Applies the same filter to the sections read directly from the given IniFile.
	 */
	public Vector getAllServerGroups(IniFile ebIniFile)
	{
		Vector vectServerGroups = new Vector();
	
		String groups[] = ebIniFile.getSubjects();
		if ( ( groups != null ) && ( groups.length > 0 ) )
		{
			String str = "";
			int length = groups.length;
			for( int aa=0; aa<length; aa++ )
			{
				str = groups[aa];
				if( !str.equals(subject2) && !str.equals(subject1) )
					vectServerGroups.add( str );
			}
		}
		return vectServerGroups;
	}

	//Returns all Components of all ServerGroups grouped together.
	public Vector getAllManagedComponents()
	{
		Vector vect  = getAllServerGroups();
		Vector toRet = new Vector();
		if(vect == null || vect.size() <= 0)
			return toRet;
		String[] vars = null;
        Vector vect2 = null;

		// Both lists come from the cache for the same names and are paired by position. The result
		// keeps duplicates when a component appears in several groups.
		ArrayList allServerGroupVariables = getAllVariables(vect);
		ArrayList allServerGroupValues    = getAllValues(vect);

		int vectLen = vect.size();
		for( int aa=0; aa<vectLen; aa++)
		{
			vars = (String[])allServerGroupVariables.get(aa);
			if ( ( vars != null ) && ( vars.length > 0 ) )
			{
				vect2 = (Vector)allServerGroupValues.get(aa);
				for( int bb=0; bb<vars.length; bb++ )
				{
					toRet.add(vect2.get(bb));
				}
			}
		}
		return toRet;
	}
	
	public Vector getServerGroup( String componentName )
	{
		return getServerGroup( componentName, true );
	}
	
	/**
	 * Finds the groups that list a component. A name with ':' after its first character is treated
	 * as complete and looked up exactly in serverGroupMap. Otherwise it is a host prefix: 'h1'
	 * becomes 'h1:' and collects the groups of every component starting with it, such as h1:80 and
	 * h1:443. Non-empty results are memoised under the name when useCache is set.
	 */
	public Vector getServerGroup(String componentName,boolean useCache)
	{
		Vector vc = null;
		if ( useCache )
			vc = (Vector)serverGroupCache.get(componentName);
		String componentName1 = "";
		if ( vc != null )
			return vc;
		boolean compName = false;
		if(componentName.indexOf(':') > 0)
		{
			componentName1 =  componentName;
			compName = true;
		}			
		else
		{
			componentName1 =  componentName + ":";
		}								

		if(compName)
		{
			//full component name: look it up directly
			vc = (Vector)serverGroupMap.get(componentName);
			// In the exact case, the Vector returned and cached is the one stored in
			// serverGroupMap.
			if(vc == null)
				vc = new Vector();
			if(useCache && vc.size() > 0)
				serverGroupCache.put(componentName,vc);
			return vc;
		}
		vc = new Vector();
		Object obj1 = null;
		Vector val = null;
		Enumeration enm = serverGroupMap.keys();
		while(enm.hasMoreElements())
		{
			obj1 = enm.nextElement();
			if(((String)obj1).startsWith(componentName1))
				{
				val= (Vector)serverGroupMap.get(obj1);
				if(val == null || val.size() <= 0)
					continue;
				for(int i =0; i < val.size(); i++)
				{
					vc.add((String)val.get(i));
				}
				}
		}
		// Merging the groups of several ports can repeat a group, which is why duplicates are
		// removed here; the order is lost.
		vc = removeDuplicates(vc);
		if(useCache && vc.size() > 0)
			serverGroupCache.put(componentName,vc);

		return vc;
	}
	public Vector getServerGroup(String componentName, String policyAttr, boolean isPortRelevent)
	{
		return getServerGroup(componentName,policyAttr,isPortRelevent,true);
	}
	public Vector getServerGroup(String componentName, String policyAttr, boolean isPortRelevent, boolean checkCache)
	{
		return getServerGroup(componentName,policyAttr,isPortRelevent,"",checkCache);
	}
	public Vector getServerGroup(String componentName, String policyAttr, boolean isPortRelevent, String instName)
	{
		return getServerGroup(componentName,policyAttr,isPortRelevent,instName, true);
	}
	/**
	 * Finds the groups of a component that carry a policy for test policyAttr. With
	 * isPortRelevent, the groups come from getServerGroup(componentName), and each is kept when
	 * getPolicyForTest finds a policy for it and instName. Otherwise every server-group section
	 * and the mapping keys are scanned, and the result is memoised under 'component#test'.
	 */
	public Vector getServerGroup(String componentName, String policyAttr, boolean isPortRelevent, String instName, boolean checkCache)
	{
		if(isPortRelevent)
		{
			//Useful when we have only componentName and policy attr as parameters
			Vector vc2 = getServerGroup(componentName);
			if(vc2 == null || vc2.size() == 0) return vc2;
			
			String policyForTest = "";
			
			Vector vSrv = new Vector();

			for(int aa=0; aa<vc2.size(); aa++)
			{
				String tem = (String)vc2.get(aa);
				policyForTest = getPolicyForTest( tem, policyAttr, instName );
				if(policyForTest != null && policyForTest.length() > 0)
					vSrv.add(tem);
			}
			vSrv = removeDuplicates(vSrv);
			return vSrv;
		}

		String temp  = componentName+'#'+policyAttr;
		Vector vect = null;
		if(checkCache)
		{
			vect = (Vector)serverGroupCache.get(temp);
			if ( vect != null )
			{
				// A cached empty Vector is reported as null, while a freshly computed empty result
				// below is returned as an empty Vector.
				if(vect.size() == 0)
					return null;
				else 
					return vect;
			}
		}
		// Reduces the name to its host part, keeping the ':'. Both 'h1:80' and 'h1' give 'h1:', so
		// every port of the host matches.
		String componentType = "";
		int ind = componentName.indexOf(':');
		if(ind > -1)
			componentType = componentName.substring(0,ind+1);
		else
			componentType = componentName+":";
		ArrayList serverGroups = getServerGroups(true);
		int serverGroupsLength = serverGroups.size();
		String subject_mapping[] = getVariables( subject1 );
		String componentType1 = "#"+componentType;
		Vector vSrv = new Vector();
		ArrayList componentList = getAllVariables(serverGroups);
		for( int i=0; i<serverGroupsLength; i++ )
		{
			String TemTem[] = (String[])componentList.get(i);
			int t1 = TemTem.length;
			String groupKey = (String)serverGroups.get(i)+'#'+policyAttr;
			for(int k=0;k<t1;k++)
			{
				String t2 = TemTem[k];
				// Accepts a key whose stretch from the first '#' through the first ':' is exactly
				// '#h1:', as in 'Apache#h1:80'. The group then counts if any mapping key contains
				// 'G#test' as a substring, which also matches keys such as 'G#testX'.
				if(t2.indexOf(componentType1) >= 0 && componentType1.equals(t2.substring(t2.indexOf("#"),t2.indexOf(":")+1)) && subject_mapping != null)
				{
					for(int j=0; j<subject_mapping.length; j++)
					{
						if ( subject_mapping[j].indexOf( groupKey ) > -1 )
						{
							vSrv.add( serverGroups.get(i) );
						}
					}

				}
			}	
		}
		vSrv = removeDuplicates(vSrv);
		if(checkCache && vSrv.size() > 0)
			serverGroupCache.put(temp,vSrv);
		
		return vSrv;
	}

	public Vector getServerGroup( String componentName, String policyAttr, String colName, boolean isPortRelevent)
	{
		return getServerGroup(componentName,policyAttr,colName,isPortRelevent,true);
	}
	/**
	 * Column-level variant. On the port-relevant path it works as above, with colName as the
	 * instance. Otherwise it tries the cache under the encoded 'component#test#column' key and
	 * then the raw one. The scan then requires a mapping key exactly equal to group#test#column,
	 * in encoded or raw form.
	 */
	public Vector getServerGroup( String componentName, String policyAttr, String colName, boolean isPortRelevent, boolean checkCache)
	{
		if(isPortRelevent)
		{
			//Useful when we have only componentName and policy attr as parameters
			Vector vc2 = getServerGroup(componentName);
			if(vc2 == null || vc2.size() == 0) return vc2;
			
			String policyForTest = "";
			
			Vector vSrv = new Vector();

			for(int aa=0; aa<vc2.size(); aa++)
			{
				String tem = (String)vc2.get(aa);
				policyForTest = getPolicyForTest( tem, policyAttr, colName );
				if(policyForTest != null && policyForTest.length() > 0)
					vSrv.add(tem);
			}
		vSrv = removeDuplicates(vSrv);
		return vSrv;
		}
		
		String temp  = componentName+'#'+policyAttr+'#'+EgThresholdInfo.encodeSecurityChar(colName);
		Vector vect = null;
		if(checkCache)
		{
			vect = (Vector)serverGroupCache.get(temp);
			if ( vect == null )
				{
					// When the encoded key misses, temp switches to the raw form and keeps it, so
					// a result computed below is cached under the raw key. With checkCache off,
					// the cache is neither read nor written.
					temp = componentName+'#'+policyAttr+'#'+colName;
					vect = (Vector)serverGroupCache.get(temp);
		}
		if ( vect != null )
		{
			if(vect.size() == 0)
				return null;
			else 
				return vect;
		}
		}
		String componentType = "";
		int ind = componentName.indexOf(':');
		if(ind > -1)
			componentType = componentName.substring(0,ind+1);
		else
			componentType = componentName;
		ArrayList serverGroups = getServerGroups(true);
		int serverGroupsLength = serverGroups.size();
		String subject_mapping[] = getVariables( subject1 );
		String componentType1 = '#'+componentType;
		Vector vSrv = new Vector();
		for( int i=0; i<serverGroupsLength; i++ )
		{
			String serverGroup = (String)serverGroups.get(i);
			String temp1  = serverGroup+'#'+policyAttr+'#'+EgThresholdInfo.encodeSecurityChar(colName);
			String temp2  = serverGroup+'#'+policyAttr+'#'+colName;
			String TemTem[] = getVariables(serverGroup);
			int t1 = TemTem.length;
			for(int k=0;k<t1;k++)
			{
				String t2 = TemTem[k];
				if( t2.indexOf(componentType1) >=0 && subject_mapping != null)
				{
					for(int j=0; j<subject_mapping.length; j++)
					{
						if ((subject_mapping[j].equals(temp1)) || (subject_mapping[j].equals(temp2)) )
							vSrv.add( serverGroup );
					}

				}
			}	
		}
		vSrv = removeDuplicates(vSrv);
		if(checkCache && vSrv.size() > 0)
		{
			serverGroupCache.put(temp,vSrv);
		}
		return vSrv;
	}

	/**
	 * Builds a 'test:component' string for every mapping key. The test is the key's second '#'
	 * field, and the components are the values of the group named by its first field. For a test
	 * that is not port relevant the port is replaced, so 'h1:80' with test Cpu gives
	 * 'Cpu:h1:NULL'. Each key needs two '#' fields, each component needs a ':', and specs must
	 * exist.
	 */
	public TreeSet getTestColnComponentsForServerType()
	{
		String[] mediums  = getVariables(subject1);
		String params = "";
		String test = "";
		String colnName = "";
		String component = "";
		String colns = "";
		String serverType = "";
		TreeSet toReturn = new TreeSet();
		if ( ( mediums != null ) && ( mediums.length > 0 ) )
		{
			StringTokenizer st;

			int mediumsLength = mediums.length;
			for ( int bb = 0 ; bb < mediumsLength ; bb++ )
			{
				st = new StringTokenizer( mediums[bb], "#" );
				component = st.nextToken();
				test = st.nextToken();
				boolean isPortRele = specs.isPortRelevantForTest( test );
				String colnVars[] = getVariables(component);
				Vector v_colnVals = getAllValues( component );
				if(colnVars != null && colnVars.length > 0 )
				{
					int colnVarsLength = colnVars.length;
					for ( int cc = 0 ; cc < colnVarsLength ; cc++ )
					{
						colnName = (String)v_colnVals.get(cc);
						if(!isPortRele)
						{
							serverType = colnName.substring(0,colnName.indexOf(':'));
							colnName   = serverType+":NULL";
						}
						colns = test+':'+colnName;
						toReturn.add(colns);
					}
				}
			}
		}
		return toReturn;
	}


	/**
	 * Delegates to deleteUnmanagedComponentFromInfoGroup unchanged.
	 */
	public void deleteUnmanagedComponent(String componentName)
	{
		deleteUnmanagedComponentFromInfoGroup(componentName);
	}
	/**
	 * Removes the first server-group entry whose component starts with the given name, then saves
	 * the file. It works on the shared IniFile from EgConfigFilesSync rather than on
	 * infogroupFilePtr, and releases it afterwards. A name like 'h1' becomes the prefix 'h1:';
	 * 'h1:80' is used as given, so it also matches 'h1:8080'.
	 */
	public void deleteUnmanagedComponentFromInfoGroup(String componentName)
	{
		String componentType = "";
		int ind = componentName.indexOf(':');
		if(ind > 0)
			componentType = componentName;
		else
			componentType = componentName+":";

		IniFile instance = null;
		
		boolean eol = false;
		boolean changed = false;
	
		instance = EgConfigFilesSync.getInstance( infogroupFileName );

		Vector serverGroups = null;
		serverGroups = getAllServerGroups(instance);

		String[] vars = null;
		String ret = "";

		int variablesLength = serverGroups.size();
		
		if(serverGroups != null && !serverGroups.isEmpty())
		{
			ArrayList compVrbls  = getAllVariables(serverGroups, instance);
			// Read directly from the shared instance and index-aligned with serverGroups.
			ArrayList componentList = getAllValues(serverGroups, instance);
			
			Vector vTemp = null;

			for ( int i = 0; i < variablesLength; i++ )
			{
				ret     = (String)serverGroups.get(i);
				vars     = (String[])compVrbls.get(i);
				vTemp     = (Vector)componentList.get(i);
        		
				if ( ( vars != null ) && ( vars.length > 0 ) )
				{
					for ( int j = 0; j < vars.length; j++ )
					{
						String comp = (String)vTemp.get(j);
						if ( comp.startsWith(componentType) )
						{
							instance.deleteValue(ret,vars[j]);
							changed = true;
							Vector serverGrps1 = getAllServerGroups(instance);
							if (!(serverGrps1.contains(ret)))//Check if the servergroup itself changed(we have removed all entries of componentName) and remove the servergroup entry from THRESH_POLICY_MAPPING subject also
							{
								String vars1[] = instance.getVariables( subject1 );
								if ( ( vars1 != null ) && ( vars1.length > 0 ) )
								{
									StringTokenizer st;
									int length = vars1.length;
									for( int aa=0; aa<length; aa++ )
									{
										st = new StringTokenizer( vars1[aa], "#" );
										if ( (st.nextToken()).equals(ret) )
										{
											changed = true;
											instance.deleteValue( subject1, vars1[aa] );
										}
									}
								}

							}
							// Stops after the first deleted entry: the break leaves the inner loop
							// and eol then leaves the outer one. One call therefore removes at
							// most one component entry, plus the mapping keys of its group when
							// the group disappears.
							eol = true;
							break;
						}
					}
				}
				if ( eol )
				{
					break;
				}
			}
		}

		if ( changed )
		{
			// Only a changed file is saved, but the instance is released either way.
			// checkForUpdate then reloads the caches if the save altered the file's time or size.
			instance.saveFile();
		}
		EgConfigFilesSync.releaseInstance( instance );
		checkForUpdate();
	}
	/**
	 * True when the name is a group that has any mapping key, or a policy name used as a mapping
	 * value.
	 */
	public boolean isServerGroupAndPolicyMapped( String componentName )
	{
		boolean toReturn = false;

		TreeSet treeset = getManagedServerGroups(subject1);
		Vector  vectory = getAllPolicy(subject1);

		if ( treeset.contains(componentName) || vectory.contains(componentName) )
			toReturn = true;

		return toReturn;
	}
	/**
	 * Returns the decoded third field of each mapping key that has exactly three '#' fields and
	 * whose test field equals testName. Every mapping key needs at least two fields.
	 */
	public TreeSet getAllManagedInfosForTest(String testName)
	{
		String componentName = "";
		String tableNameModel = "";
		TreeSet treeset = new TreeSet();

		String mediums[] = getVariables( subject1 );
		if ( ( mediums != null ) && ( mediums.length > 0 ) )
		{
			StringTokenizer st;
			int length = mediums.length;
			for( int aa=0; aa<length; aa++ )
			{
				st = new StringTokenizer( mediums[aa], "#" );
				int countTokens = st.countTokens();
				componentName   = st.nextToken();
				if ( ( st.nextToken() ).equals( testName ) && countTokens==3)
				{
					treeset.add( EgThresholdInfo.decodeSecurityChar((st.nextToken())) );
				}
			}
		}
		return treeset;
	}

	/**
	 * For each component, groups what the infogroup file says about its thresholds for testName.
	 * 'GroupDescriptor' maps a policy definition to a Vector of [components, instances, optional
	 * Hashtable of 'group~|~policy' to names]. 'Group' maps a group-level policy definition to
	 * [components, optional Hashtable]. Each key is added only when it has entries, so the result
	 * can be empty.
	 */
	public Hashtable getThresholdsOfAllCompsFromInfoGroup( Vector allCompsForTest, String testName )
	{
		Hashtable result = new Hashtable();
		Hashtable table = new Hashtable();
		Hashtable response = new Hashtable();
		Hashtable infoGroup = new Hashtable();
		int sizeOfVec = allCompsForTest.size();
		for( int cnt=0; cnt<sizeOfVec; cnt++ )
		{
			String thresh = "";
			String name = (String)allCompsForTest.get(cnt);
			String n = "";
			String v = "";
			String infoGroupImplementedGroup = "";
			String infoGroupImpTestName      = "";
			int  infoGroupThresholdValue = 0;
			String groupAndRuleName      = "";
			String removeNullValue = name;
			// The instances for the component come from threshInfo, which only the manager-mode
			// constructors create.
			Vector infoAndThresholdVector 	= threshInfo.getInfosForThresholds(testName, name);
System.out.println("v_info "+infoAndThresholdVector.size()+infoAndThresholdVector);
			String tempValue = name;
			String test = testName+":"+name;
			if(infoAndThresholdVector != null && infoAndThresholdVector.size() > 0 )
			{
				// The response maps each policy definition to [instances] and also holds the
				// 'GroupAndRuleName' entry.
				response = getThresholdsFromInfoGroupIni(name,testName,infoAndThresholdVector);
				if( (response != null) && !response.isEmpty() )
				{
					try
					{
						groupAndRuleName = (String)response.get("GroupAndRuleName");
						if(groupAndRuleName != null)
						{
							// Splits 'G1~|~P1' at the separator; the 3 is the separator's length.
							infoGroupImplementedGroup = groupAndRuleName.substring(0,groupAndRuleName.indexOf("~|~"));
							infoGroupImpTestName = groupAndRuleName.substring(groupAndRuleName.indexOf("~|~") + 3);
						}
						for (Iterator iterator = response.entrySet().iterator() ; iterator.hasNext(); )
						{
						Map.Entry entry = (Map.Entry)iterator.next();
						String key = (String)entry.getKey();
					
							if(key.equalsIgnoreCase("GroupAndRuleName"))
							{
								// The "GroupAndRuleName" entry has the form "group~|~policy". It
								// is parsed before this loop, because Hashtable iteration order
								// is unspecified.
								continue;
					
							}
							// Element 0 of each policy entry is the Vector of instance names that
							// resolved to that policy.
							Vector defValues = (Vector)((Vector)entry.getValue()).get(0);
					
					
							// threshold as key; components, infos and group rules as value
							Vector compsAndthresholds  			= (Vector)table.get(key);
							// If this policy definition already has an entry, the component and
							// its instances are added to it, and the name is recorded under its
							// group and policy.
							if(compsAndthresholds != null )
							{
								Vector components 					= (Vector)compsAndthresholds.get(0);
								Vector infos						= (Vector)compsAndthresholds.get(1);		
					
								if(infoGroupImplementedGroup != null && infoGroupImpTestName != null)
								{
									Hashtable groupRules = (Hashtable)compsAndthresholds.get(2);
									if(groupRules != null && groupRules.containsKey(infoGroupImplementedGroup+"~|~"+infoGroupImpTestName))
									{
										Vector gnames = (Vector)groupRules.get(infoGroupImplementedGroup+"~|~"+infoGroupImpTestName);
										if(gnames != null)
										{
											gnames.add(removeNull(name));
										}
										else
										{
											Vector v1 = new Vector();
											v1.add(removeNull(name));
											Vector v2 = new Vector();
											v2.add(v1);
											groupRules.put(infoGroupImplementedGroup+"~|~"+infoGroupImpTestName,v2);
										}
									}
									else
									{
										Hashtable newGroupRules = new Hashtable();
										Vector v1 = new Vector();
										v1.add(removeNull(name));
										newGroupRules.put(infoGroupImplementedGroup+"~|~"+infoGroupImpTestName,v1);
										compsAndthresholds.add(newGroupRules);
									}
								}
								components.add(removeNull(name));
								infos.addAll(defValues);
							}
							else
							{
					
								Vector components 					= new Vector();
								Vector infos						= new Vector();
					
								components.add(removeNull(name));
								infos.addAll(defValues);
								compsAndthresholds = new Vector();
								compsAndthresholds.add(components);
								compsAndthresholds.add(infos);
					
								if(infoGroupImplementedGroup != null && infoGroupImpTestName != null)
								{
									Hashtable groupRules = new Hashtable();
									Vector v1 = new Vector();
									v1.add(removeNull(name));
									groupRules.put(infoGroupImplementedGroup+"~|~"+infoGroupImpTestName,v1);
									compsAndthresholds.add(groupRules);
								}
					
								table.put(key,compsAndthresholds);
							}
						}
					}catch(Exception e){}
				}
			}
			// Independently of instances, the group-level policy for 'test:component' is also
			// looked up.
			groupAndRuleName = getGroupNameAndThreshFromInfoGrpIni(test,false);
			if( (groupAndRuleName != null) && (!groupAndRuleName.equals("")) )
			{
				infoGroupImplementedGroup = "";
				infoGroupImpTestName = "";
				// 'G1~|~P1!@!v' splits into group G1, policy P1 and the key v; each separator is
				// three characters long.
				if(groupAndRuleName.indexOf("!@!") != -1)
				{
					String groupAndRule = groupAndRuleName.substring(0,groupAndRuleName.indexOf("!@!"));
					infoGroupImplementedGroup = groupAndRule.substring(0,groupAndRule.indexOf("~|~"));
					infoGroupImpTestName = groupAndRule.substring(groupAndRule.indexOf("~|~") + 3);
					groupAndRuleName  = groupAndRuleName.substring(groupAndRuleName.indexOf("!@!") +3);
				}
					boolean infoGroup1 = false;
					Vector data = (Vector)infoGroup.get(groupAndRuleName);
					if(data != null)
					{
						Vector components 					= (Vector)data.get(0);

						if(infoGroupImplementedGroup != null && infoGroupImpTestName != null)
						{
							Hashtable groupRules = (Hashtable)data.get(1);
							if(groupRules != null && groupRules.containsKey(infoGroupImplementedGroup+"~|~"+infoGroupImpTestName))
							{
								Vector gnames = (Vector)groupRules.get(infoGroupImplementedGroup+"~|~"+infoGroupImpTestName);
								if(gnames != null)
								{
									gnames.add(removeNull(name));
								}
								else
								{
									Vector v1 = new Vector();
									v1.add(removeNull(name));
									Vector v2 = new Vector();
									v2.add(v1);
									groupRules.put(infoGroupImplementedGroup+"~|~"+infoGroupImpTestName,v2);
								}
					
							}
							else
							{
								Hashtable newGroupRules = new Hashtable();
								Vector v1 = new Vector();
								v1.add(removeNull(name));
								newGroupRules.put(infoGroupImplementedGroup+"~|~"+infoGroupImpTestName,v1);
								data.add(newGroupRules);
							}
					
						}
						components.add(removeNull(name));
					}
					else
					{
		
						Vector components 					= new Vector();
						components.add(removeNull(name));
		
						data = new Vector();
						data.add(components);
		
						if(infoGroupImplementedGroup != null && infoGroupImpTestName != null)
						{
							Hashtable groupRules = new Hashtable();
							Vector v1 = new Vector();
							v1.add(removeNull(name));
							groupRules.put(infoGroupImplementedGroup+"~|~"+infoGroupImpTestName,v1);
							data.add(groupRules);
						}
		
						infoGroup.put(groupAndRuleName,data);
					}
			}
		}
		if( (table != null) && (!table.isEmpty()) )
			result.put("GroupDescriptor", table);
		if( (infoGroup != null) && (!infoGroup.isEmpty()) )
			result.put("Group", infoGroup);

		return result;
	}
	/**
	 * Maps each policy definition to the instances of the component that resolve to it. Each info
	 * may carry a prefix ending in '+', which is dropped, so 'x+C:' becomes 'C:'. The first group
	 * from the getServerGroup lookup decides the policy name, read from the instance key (with
	 * encoding) or from the group-level key. 'GroupAndRuleName' receives the group and policy name
	 * left by the last iteration that found a group.
	 */
	public Hashtable getThresholdsFromInfoGroupIni(String thresholdName,String testName,Vector infoAndThreshold)
	{
		Hashtable table = new Hashtable();
		String componentName = thresholdName;
		String test = testName;
		String expr = "";
		thresholdName = "";
		String instanceExpr    = "", serverGroupName = "", serverGrName = "";
		String instanceName = "";
		boolean isPortRelevent = specs.isPortRelevantForTest(test);
		for(int i = 0 ; i < infoAndThreshold.size() ; i++)
		{
			instanceName = (String)infoAndThreshold.get(i);
			int index11 = -1;
			if((index11 = instanceName.indexOf("+")) != -1)
			{
				instanceName = instanceName.substring(index11 + 1); 
					}
			Vector serverGroupNames = null;
			if( (instanceName != null) && (instanceName.length() > 0) )
			{
				// This call resolves to the column overload, with the instance passed as the
				// column.
				serverGroupNames = getServerGroup(componentName, test, instanceName,isPortRelevent);
			}
			else
                	{
				serverGroupNames = getServerGroup(componentName, test,isPortRelevent);
			}
			if( (serverGroupNames != null) && (serverGroupNames.size() != 0) )
			{
				serverGrName = (String)serverGroupNames.get(0);
				if( (instanceName != null) && (instanceName.length() > 0) )
					expr 			  = getValue(subject1,serverGrName+"#"+test+"#"+instanceName,true);
				else
				{
					// The two-argument getValue also tries 'G1#' followed by the encoded test
					// name; the call with false then tries the exact key.
					expr				  = getValue(subject1,serverGrName+"#"+test);
if(expr == null || expr.trim().length() == 0)
	expr = getValue(subject1,serverGrName+"#"+test,false);

}
				if(expr != null && expr.trim().length() > 0)
				{
					String policyValue = getPolicyValue(expr);
					Vector policyAtServer = (Vector)table.get(policyValue);

					if(policyAtServer != null)
					{
						((Vector)policyAtServer.get(0)).add(instanceName);
					}
					else
					{
						Vector serAtAgent = new Vector();
						serAtAgent.add(instanceName);

						policyAtServer = new Vector();
						policyAtServer.add(serAtAgent);
						table.put(policyValue,policyAtServer);
					}
				}
			}
		}
		if( (table != null) && (!table.isEmpty()) )
			table.put("GroupAndRuleName",serverGrName+"~|~"+expr);
		return table;
	}
	//Returns "serverGroup~|~policyName!@!policyValue" for "test:component"
	public String getGroupNameAndThreshFromInfoGrpIni(String expr,boolean isPortRelevent)
	{

		String serverName = "";
		String colName    = "";
		String index      = "";
		String serverInst = "";
		String serverType = "";
		String infoGroupImplementedGroup = new String();
		// Splits at the first ':' only, so for 'Cpu:h1:80' the test is 'Cpu' and the component is
		// 'h1:80'. The isPortRelevent argument is replaced by the value from specs.
		int indx = expr.indexOf(":");
		String test = expr.substring(0,indx);
		expr 			 = expr.substring(indx + 1);

		isPortRelevent = specs.isPortRelevantForTest(test);

		String toReturn = "";
		Vector serverGroupNames = getServerGroup(expr,test,isPortRelevent);
		if( (serverGroupNames != null) && (serverGroupNames.size() != 0) )
		{
			serverName = (String)serverGroupNames.get(0);
		}
		else
		{
			return null;
		}
		// The result is null when no group is found, "" when the group has no policy for the test
		// or the policy has no definition, and 'G1~|~P1!@!definition' otherwise.
		String str = getValue(subject1,serverName+"#"+test);
if(str == null || str.trim().length() == 0)
	str = getValue(subject1,serverName+"#"+test,false);
if(str != null && str.trim().length() > 0)
			toReturn = getPolicyValue(str);
		if(toReturn != null && toReturn.trim().length() > 0)
			toReturn = serverName+"~|~"+str+"!@!"+toReturn;
		return toReturn;
	}
	//Returns the threshold policy value for "test:component" or "test:component#instance"
	public String getThresholdsFromInfoGroupIni(String expr,boolean isPortRelevent)
	{

		String serverName = "";
		String colName    = "";
		String index      = "";
		String serverInst = "";
		String serverType = "";
		 StringTokenizer st ;
		String infoGroupImplementedGroup = new String();

		String test13 = "";
		String expr13 = "";
		String instName = "";

		// 'Disk:h1:80#C:' splits into test Disk, component h1:80 and instance C:, and any text
		// after a second '#' is ignored. Without '#', only the test and the component are taken.
		if(expr.indexOf("#") > 0)
		{
			st = new StringTokenizer(expr,"#");
			String compExpr = st.nextToken();
			int ind =  compExpr.indexOf(":");
			test13 = compExpr.substring(0,ind);
			expr13 = compExpr.substring(ind+1);
			instName = st.nextToken();
		}
		else
		{
			int ind =  expr.indexOf(":");
			test13 = expr.substring(0,ind);
			expr13 = expr.substring(ind+1);
		}
		isPortRelevent = specs.isPortRelevantForTest(test13);

		String toReturn = "";
		Vector serverGroupNames = null;
		if( (instName != null) && (instName.length() > 0) )
		{
			// The column overload again, with the instance as the column.
			serverGroupNames = getServerGroup(expr13,test13,instName,isPortRelevent);
		}
		else
		{
			serverGroupNames = getServerGroup(expr13, test13,isPortRelevent);
		}
		if( (serverGroupNames != null) && (serverGroupNames.size() != 0) )
		{
			serverName = (String)serverGroupNames.get(0);
		}
		else
		{
			// null means no group was found; "" means a group was found but gave no policy
			// definition.
			return null;
		}
		String str = "";
		if( (instName != null) && (instName.length() > 0) )
		{
			str = getValue(subject1,serverName+"#"+test13+"#"+instName,true);
		}
		else
		{
			str = getValue(subject1,serverName+"#"+test13,false);
		}

if(str != null && str.trim().length() > 0)
			toReturn = getPolicyValue(str);
		return toReturn;
	}
	/**
	 * Returns the policy names of a test: the second ':' field of each THRESHOLDPOLICIES key whose
	 * first field equals testName, ignoring case.
	 */
	public Vector getPolicyNamesForTest(String testName)
	{
		Vector vTem = new Vector();
		String policyNames[] = getVariables( subject2 );
		StringTokenizer st;
		if ( ( policyNames != null ) && ( policyNames.length > 0 ))
		{
			int length = policyNames.length;
			for( int cc = 0; cc < length; cc++)
			{
				st = new StringTokenizer( policyNames[cc], ":" );
				if ( (st.nextToken()).equalsIgnoreCase(testName))
				{
					vTem.add(st.nextToken());
				}
			}
		}
		return vTem;
	}

	/**
	 * True when the component has a group with a policy for the test and at least one of the
	 * test's policies is mapped to some group. The groups found for those policies are not
	 * compared with the component's groups.
	 */
	public boolean isServerAssociatedToTest(String sName,String testName)
	{

		Vector sNames      = null;
		boolean result = false;
		Vector v_servers = new Vector();
		String str_server = "";
		Vector serverGroups = getServerGroup(sName,testName,specs.isPortRelevantForTest(testName));
		sNames =  getPolicyNamesForTest(testName);

		if((serverGroups == null) || (serverGroups.size() == 0))//no server group of the component is mapped for this test
		{
			return result;
		}
		if((sNames == null) || (sNames.size() == 0))//the test has no policies in the infogroup file
		{
			return result;
		}
		for(int i = 0;i<sNames.size();i++)
		{
			//get list of Servers mapped to this Policy.
			str_server = (String)sNames.get(i);
			Vector v_temp = getServerGroupForPolicy(str_server);
			if((v_temp != null) && (v_temp.size() > 0))
			{
				for(int j = 0; j<v_temp.size(); j++)
				{
					v_servers.add((String)v_temp.get(j));
				}
			}
		}

		if((v_servers != null) && (v_servers.size() > 0))
			result = true;
		return result;
	}
	/**
	 * Returns, sorted, the policy names of every mapping key that contains 'serverGroup#Test' as a
	 * substring. That covers both the group-level key and its instance keys.
	 */
	public TreeSet getManagedInfos(String serverGroup, String Test)
	{
		String mediums[] 		 = getVariables( subject1 );
		Vector   values			 = getAllValues( subject1  );
		TreeSet treemap 		 = new TreeSet();
		String expr = "";
		String var = "";
		expr = serverGroup+ "#" +Test;

		if ( ( mediums != null ) && ( mediums.length > 0 ) )
		{
			int length = mediums.length;
			for( int aa=0; aa<length; aa++ )
			{
				if( mediums[aa].indexOf(expr) > -1 )
				{
					treemap.add( (String)values.get(aa));
				}
			}
		}
		return treemap;
	}

	public static void main(String[] args)
	{
	}
  
  /**
   * UI variant of the component and test lookup. It memoises under 'UI#component#test' and always
   * uses the cache. The port-relevant path keeps the groups for which getPolicyForUI finds any
   * policy, including instance-level ones. Without ':' the name is used as it is, and the
   * group-key check is only a substring test for '#name'.
   */
  public Vector getServerGroupUI( String componentName, String policyAttr, boolean isPortRelevent)
  {
	  if(isPortRelevent)
	  {
		  Vector vc2 = getServerGroup(componentName);
		  if(vc2 == null || vc2.size() == 0) return vc2;
		  
		  String policyForUI = "";
		  
		  Vector vSrv = new Vector();

		  for(int aa=0; aa<vc2.size(); aa++)
		  {
			  String tem = (String)vc2.get(aa);
			  policyForUI = getPolicyForUI( tem, policyAttr );
			  if(policyForUI != null && policyForUI.length() > 0)
				  vSrv.add(tem);
		  }
	  vSrv = removeDuplicates(vSrv);
	  return vSrv;
	  }
	  
	  String temp  = "UI#"+componentName+'#'+policyAttr;
	  Vector vect = (Vector)serverGroupCache.get(temp);
	  if ( vect != null )
	  {
		  if(vect.size() == 0)
			  return null;
		  else 
			  return vect;
	  }
	  String componentType = "";
	  int ind = componentName.indexOf(':');
	  if(ind > -1)
		  componentType = componentName.substring(0,ind+1);
	  else
		  componentType = componentName;
	  ArrayList serverGroups = getServerGroups(true);
	  int serverGroupsLength = serverGroups.size();
	  String subject_mapping[] = getVariables( subject1 );
	  String componentType1 = '#'+componentType;
	  Vector vSrv = new Vector();
	  ArrayList componentList = getAllVariables(serverGroups);
	  for( int i=0; i<serverGroupsLength; i++ )
	  {
		  String TemTem[] = (String[])componentList.get(i);
		  int t1 = TemTem.length;
		  String groupKey = (String)serverGroups.get(i)+'#'+policyAttr;
		  for(int k=0;k<t1;k++)
		  {
			  String t2 = TemTem[k];
			  if( t2.indexOf(componentType1) >=0 && subject_mapping != null)
			  {
				  for(int j=0; j<subject_mapping.length; j++)
				  {
					  if ( subject_mapping[j].indexOf( groupKey ) > -1 )
						  vSrv.add( serverGroups.get(i) );
				  }

			  }
		  }	
	  }
	  vSrv = removeDuplicates(vSrv);
	  if(vSrv.size() > 0)
		  serverGroupCache.put(temp,vSrv);
	  
	  return vSrv;
  }
  /**
   * Tries the exact group-level key first, then the value of any key that begins with
   * 'serverGroup#testName', such as an instance key. ConcurrentHashMap iteration order is
   * unspecified, so when several keys match, which value is returned is not defined. The prefix
   * also matches tests whose names merely start with testName.
   */
  public String getPolicyForUI( String serverGroup, String testName )
  {
	  String variable  = "";
	  String toReturn = "";
	  //First search for exact match
	  variable = serverGroup+'#'+testName;
	  String tmp = (String)thresh_policy_mapping.get(variable);
	  if (tmp != null && tmp.length() > 0)
		  return tmp;

	  for (Iterator i = thresh_policy_mapping.keySet().iterator(); i.hasNext();)
	  {
		  String temp = (String)i.next();
		  if(temp.startsWith(variable))
			  return (String)thresh_policy_mapping.get(temp);
	  }

	  return toReturn;
  }  
  /**
   * Same rule as isServerAssociatedToTest, but uses getServerGroupUI to find the component's
   * groups.
   */
  public boolean isServerAssociatedToTestUI(String sName,String testName)
  {

	  Vector sNames      = null;
	  boolean result = false;
	  Vector v_servers = new Vector();
	  String str_server = "";
	  Vector serverGroups = getServerGroupUI(sName,testName,specs.isPortRelevantForTest( testName));
	  sNames =  getPolicyNamesForTest(testName);

	  if((serverGroups == null) || (serverGroups.size() == 0))//no server group of the component is mapped for this test
	  {
		  return result;
	  }
	  if((sNames == null) || (sNames.size() == 0))//the test has no policies in the infogroup file
	  {
		  return result;
	  }
	  for(int i = 0;i<sNames.size();i++)
	  {
		  //get list of Servers mapped to this Policy.
		  str_server = (String)sNames.get(i);
		  Vector v_temp = getServerGroupForPolicy(str_server);
		  if((v_temp != null) && (v_temp.size() > 0))
		  {
			  for(int j = 0; j<v_temp.size(); j++)
			  {
				  v_servers.add((String)v_temp.get(j));
			  }
		  }
	  }

	  if((v_servers != null) && (v_servers.size() > 0))
		  result = true;
	  return result;
  }
  
	/**
	 * To check whether an alarm policy is used in Thresh Alarm Rules
	 * */
	public boolean isAlarmPolicyAssociatedWithRules(String alarmPolicyName)
	{
				// Each THRESHOLDPOLICIES value is a comma-separated list of rules whose fields are
				// separated by ':'. Every rule needs at least five fields, or nextToken throws
				// NoSuchElementException. The method returns true at the first rule that names the
				// alarm policy.
				this.checkForUpdate();
				boolean toReturn = false;
				Vector vAllAlarmPolicies = null;
				vAllAlarmPolicies = getAllValues(subject2);//THRESHOLDPOLICIES
				if(vAllAlarmPolicies == null || vAllAlarmPolicies.size() == 0)
					return toReturn;
				String temp = "";
				String medium  = "";
				StringTokenizer inFClz = null;
				StringTokenizer inClz = null;
				String aPolicy = null;
				for(int dd=0; dd<vAllAlarmPolicies.size(); dd++)
				{
					temp  = (String)vAllAlarmPolicies.get(dd);
					inClz = new StringTokenizer(temp,",");
					while(inClz.hasMoreTokens())
					{
						medium = inClz.nextToken();
						inFClz = new StringTokenizer(medium,":");
						inFClz.nextToken();
						inFClz.nextToken();
						inFClz.nextToken();
						inFClz.nextToken();
						//the fifth field is the alarm policy
						aPolicy  = inFClz.nextToken();
						if(aPolicy != null && aPolicy.equals(alarmPolicyName))
						{
							toReturn = true;
							break;
						}
					}
					if(toReturn)
						break;
				}
				return toReturn;
			}
	/**
	 * Returns a TreeMap keyed by the part of each THRESHOLDPOLICIES variable after ':'.
	 * Each value is a TreeMap from the part before ':' to the list of rules
	 * in that entry that use the given alarm policy.
	 * */
	public TreeMap getThresholdRuleUsingAlarmPolicy(String alarmPolicyName)
	{
		this.checkForUpdate();
		TreeMap toReturn = new TreeMap();
		String temp = null;
		String medium  = "";
		Vector vAllAlarmPolicies = null;
		String testInfoName = "";
		String threshName = "";
		String subject = "";
		StringTokenizer inFClz = null;
		StringTokenizer inClz = null;
		String aPolicy = null;
		String pol = "";
		testInfoName  = null;
		vAllAlarmPolicies = null;
		// Keys and values are paired by index, both from the cached THRESHOLDPOLICIES section.
		String[] TestInfoNameArr = getVariables( subject2 );
		vAllAlarmPolicies = getAllValues(subject2);
		if(TestInfoNameArr == null || TestInfoNameArr.length == 0)
			return toReturn;
		if(vAllAlarmPolicies == null || vAllAlarmPolicies.size() == 0)
			return toReturn;
		boolean rulePresent = false;
		ArrayList list = null;
		for(int dd=0; dd<TestInfoNameArr.length; dd++)
		{
			list = new ArrayList();
			testInfoName = TestInfoNameArr[dd];
			pol = (String)vAllAlarmPolicies.get(dd);
			rulePresent = false;
			inClz = new StringTokenizer(pol,",");
			while(inClz.hasMoreTokens())
			{
				medium = inClz.nextToken();
				inFClz = new StringTokenizer(medium,":");
				threshName = inFClz.nextToken();//this is the threshold rule
				inFClz.nextToken();
				inFClz.nextToken();
				inFClz.nextToken();
				aPolicy = inFClz.nextToken();
				if( aPolicy!=null && aPolicy.equals(alarmPolicyName))
				{
					rulePresent  = true;
					list.add(threshName);
				}
			}
			// For example, key 'Disk:P1' with value 'r1:a:b:c:AP,r2:a:b:c:X' and alarmPolicyName
			// 'AP' gives {P1: {Disk: [r1]}}. Keys with the same policy name but different tests
			// share one inner map.
			subject = testInfoName.substring(0,testInfoName.indexOf(":"));
			threshName  = testInfoName.substring(testInfoName.indexOf(":")+1);
			if( (list != null) && (list.size() > 0))	
			{
				TreeMap rules = (TreeMap)toReturn.get(threshName);
				if(rules != null)
				{
					rules.put(subject, list);
					toReturn.put(threshName, rules);
				}
				else
				{
					rules = new TreeMap();
					rules.put(subject, list);
					toReturn.put(threshName, rules);
				}
			}
		}
		return toReturn;
	}
					
	/**
	 * Returns the mapping entries of one group as 'key=value' strings, such as 'G1#Cpu=P1'.
	 * Testing startsWith against 'G1#' keeps the entries of G10 out.
	 */
	public ArrayList getAssociatedPolicyForServerGroup(String serverGroup)
	{
		String[] keys = getVariables(subject1);
		ArrayList  al = new ArrayList();
		if(keys != null && keys.length > 0)
		{
			int len = keys.length;

			for(int i = 0; i<len; i++)
			{

				if(serverGroup != null && keys[i].startsWith(serverGroup+"#"))
				{
					al.add(keys[i]+"="+getValue(subject1,keys[i]));
				}
			}
		}
		return al;
	}
  /**
   * Joins the policy names of the group's mapping keys. Each name is prefixed with ', ' and only
   * the leading comma is cut, so P1 and P2 give ' P1, P2' with a leading space; no matches give
   * "".
   */
  public String getPolicyForServerGroups(String serverGroup)
  {
	  String[] keys = getVariables(subject1);
	  String policyName = "";
	  String toReturn = "";
	  int len = 0;
	  if(keys != null && keys.length > 0)
	  {
		  len = keys.length;

		  for(int i = 0; i<len; i++)
		  {
			  if(serverGroup != null && keys[i].startsWith(serverGroup+"#"))
			  {
				  toReturn = toReturn+", "+getValue(subject1,keys[i]);
			  }
		  }
		  if(toReturn != null && toReturn.startsWith(","))
			  toReturn = toReturn.substring(1);
	  }
	  return toReturn;
  }
  //Builds infogroup lines (server group sections, their policy mappings and the policies used) for the given components
  public ArrayList getThreshEntriesForAgent(ArrayList toCompareWith)
  {
	  // The output is ordered: each group's section header followed by its key=value lines, then a
	  // [THRESH_POLICY_MAPPING] section with the mapping lines, then a [THRESHOLDPOLICIES] section
	  // with the definitions those lines use. Each group, mapping line and policy appears only
	  // once.
	  Vector serverGroupsForComp = null;
	  ArrayList retArrayToReturn = new ArrayList();
	  int sGCompareWithsize = toCompareWith.size();
	  if ( (toCompareWith != null) && (sGCompareWithsize != 0) )
	  {
		  //mapping entries of the server groups
		  ArrayList retPolicyVector = new ArrayList();
		  //policy definitions, and the policy keys already added
		  ArrayList policyEntries = new ArrayList();
		  ArrayList policyKeys = new ArrayList();
		  ArrayList tempVecForPolicy = null;
		  String policy = "";
		  String tName = "";
		  for ( int j = 0; j < sGCompareWithsize ; j++ )
		  {
			  serverGroupsForComp =getServerGroup((String)toCompareWith.get(j));
			  if ( serverGroupsForComp != null && (serverGroupsForComp.size() != 0))
			  {
				  for ( int p = 0; p < serverGroupsForComp.size(); p++ )
				  {
					  String serverGroup = (String)serverGroupsForComp.get(p);
					  //write SGroup
					  String[] toReturn = null;
					  Vector vtoReturn = null;
					  synchronized( subject1 )
					  {
						  // Group entries are read from the IniFile under the lock rather than
						  // from the cache, so unsaved edits are included.
						  toReturn = infogroupFilePtr.getVariables( serverGroup );
						  vtoReturn = infogroupFilePtr.getAllValues( serverGroup );
					  }
					  // The header string also marks that the group has already been written.
					  if(!retArrayToReturn.contains("["+serverGroup+"]"))
					  {
						  retArrayToReturn.add("["+serverGroup+"]");

						  for ( int j1 = 0; j1 < toReturn.length; j1++ )
						  {
							  retArrayToReturn.add( toReturn[j1]+"="+(String)vtoReturn.get(j1) );
						  }
					  }

					  //Now get the list of all policies for one Server Group
					  tempVecForPolicy = getAssociatedPolicyForServerGroup(serverGroup);

					  for(int i1 = 0; i1<tempVecForPolicy.size(); i1++)
					  {
						  policy = (String)tempVecForPolicy.get(i1);
						  if(retPolicyVector.contains(policy))
							  continue;
						  retPolicyVector.add(policy);

						  // Turns a mapping line into its THRESHOLDPOLICIES key. 'G1#Cpu=P1' has
						  // two fields and gives 'Cpu:P1'. 'G1#Disk#C:=P2' has three and gives
						  // 'Disk:' plus the text after '=' in the last field, that is 'Disk:P2'.
						  StringTokenizer st = new StringTokenizer(policy,"#");
						  int cntTokens = st.countTokens();
						  if(cntTokens == 2)
						  {
							  st.nextToken();//skip the server group name
							  tName = st.nextToken().replace('=',':');
						  }
						  else if(cntTokens == 3)
						  {
							  st.nextToken();//skip the server group name
							  tName  = st.nextToken()+":";
							  String r = st.nextToken();
							  r = r.substring(r.indexOf("=")+1);
							  tName  += r;
						  }
						  if(!policyKeys.contains(tName))
						  {
							  // The definition is read straight from the IniFile, using the
							  // 'test:policy' key built above.
							  policyEntries.add(tName+"="+infogroupFilePtr.getValue(subject2, tName));
							  policyKeys.add(tName);
						  }
					  }
				  }
			  }
		  }

		  int policyMappingSize = retPolicyVector.size();
		  if(policyMappingSize > 0)
		  {
			  retArrayToReturn.add("["+subject1+"]");
			  for(int k = 0; k < policyMappingSize; k++)
			  {
				  retArrayToReturn.add((String)retPolicyVector.get(k));
			  }
		  }
		  int policyEntriesSize = policyEntries.size();
		  if(policyEntriesSize > 0)
		  {
			  retArrayToReturn.add("["+subject2+"]");
			  for(int k = 0; k < policyEntriesSize; k++)
			  {
				  retArrayToReturn.add((String)policyEntries.get(k));
			  }
		  }
	  }
	  return retArrayToReturn;
  }
  //Strips a trailing ":NULL" from a component name
  public String removeNull(String toRem)
  {
	  if( (toRem != null) && (toRem.length() > 0) )
	  {
		  // indexOf finds the first ':NULL', so 'h1:NULL:NULL' becomes 'h1'. Null or empty input
		  // gives "".
		  if( toRem.endsWith(":NULL"))
			  toRem = toRem.substring(0,toRem.indexOf(":NULL"));
	  }
	  else
		  return "";

	  return toRem;
  }
  
}
