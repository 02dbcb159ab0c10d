/*
 * Uploads drill-down detail for the session counts computed by OraSessionTest. There is one method
 * per session category. Each method casts the supplied test to OraSessionTest and reads the
 * matching list of preformatted lines from it. It passes every non-null entry to addLine, then
 * calls uploadResults with the caller's arguments. The sensor field is overwritten on every call,
 * and any exception is caught and written to the error log.
 */
import java.util.ArrayList;

public class OraSessionTest_DD extends EgTest_DD
{
	/**
	 * Holds the result of the latest uploadResults call. Nothing here acts on it.
	 */
	boolean uploadStatus = false;
	private OraSessionTest sensor= null;
	public OraSessionTest_DD(String testName){
		super(testName);
		System.out.println("OraSessionTest] ===> Constructor");
	}
	
	/**
	 * test must be an OraSessionTest, otherwise the cast fails and the exception is only
	 * logged. measureName is not used.
	 */
	public void Num_active_sessions_dd(String methodName,String measureName, String targetHost,String reportingName,String portNo,String siteName, String info ,String msmtHost, String msmtTime, String state, EgTest test)
	{
		try
		{

			sensor = (OraSessionTest)test;

			// The result of this substring is discarded, so info is passed on unchanged. An
			// empty info still throws an exception here.
			info.substring(1,info.length());

			
	  		// A null list returns before uploadResults, so nothing is uploaded. An empty list
	  		// still calls uploadResults, with no lines added.
	  		ArrayList addLine_Tmp = sensor.activeList;
			String value = "";
			if(addLine_Tmp == null)return;
			int addLine_Tmp_size = addLine_Tmp.size();
		
			for (int i=0;i<addLine_Tmp_size;i++)
			{
				value = (String)addLine_Tmp.get(i);
				System.out.println("[OraSessionTest] addLine value ==> "+value);

				if(value != null)
					addLine(value);
			}
			// Passes the caller's arguments through unchanged. targetHost and test are not
			// forwarded.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info , msmtHost, msmtTime, state);
			if(uploadStatus)
			{
			}else{
			}
		}
		catch(Exception e)
		{
			logToErrorFile("[OraSessionTest].Num_active_sessions_dd()","Exception while uploading "+e.toString());
		}
	}

	/**
	 * Uploads backgroundList. The cast, the info check and the null-list handling match the other
	 * methods.
	 */
	public void Num_background_sessions_dd(String methodName,String measureName, String targetHost,String reportingName,String portNo,String siteName, String info ,String msmtHost, String msmtTime, String state, EgTest test)
	{
		try
		{

			sensor = (OraSessionTest)test;

			// A null or empty info throws here, which skips the upload and logs the error.
			info.substring(1,info.length());

			
	  		ArrayList addLine_Tmp = sensor.backgroundList;
			String value = "";
			if(addLine_Tmp == null)return;
			int addLine_Tmp_size = addLine_Tmp.size();
		
			for (int i=0;i<addLine_Tmp_size;i++)
			{
				value = (String)addLine_Tmp.get(i);
				System.out.println("[OraSessionTest] addLine value ==> "+value);

				if(value != null)
					addLine(value);
			}
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info , msmtHost, msmtTime, state);
			if(uploadStatus)
			{
			}else{
			}
		}
		catch(Exception e)
		{
			logToErrorFile("[OraSessionTest].Num_background_sessions_dd()","Exception while uploading "+e.toString());
		}
	}

	/**
	 * Uploads inactiveList in the same way.
	 */
	public void Num_inactive_sessions_dd(String methodName,String measureName, String targetHost,String reportingName,String portNo,String siteName, String info ,String msmtHost, String msmtTime, String state, EgTest test)
	{
		try
		{

			sensor = (OraSessionTest)test;

			info.substring(1,info.length());

			
	  		ArrayList addLine_Tmp = sensor.inactiveList;
			String value = "";
			if(addLine_Tmp == null)return;
			int addLine_Tmp_size = addLine_Tmp.size();
		
			for (int i=0;i<addLine_Tmp_size;i++)
			{
				value = (String)addLine_Tmp.get(i);
				System.out.println("[OraSessionTest] addLine value ==> "+value);

				if(value != null)
					addLine(value);
			}
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info , msmtHost, msmtTime, state);
			if(uploadStatus)
			{
			}else{
			}
		}
		catch(Exception e)
		{
			logToErrorFile("[OraSessionTest].Num_inactive_sessions_dd()","Exception while uploading "+e.toString());
		}
	}

	/**
	 * Uploads killedList in the same way. Its entries are printed to standard output before they
	 * are added.
	 */
	public void Num_killed_sessions_dd(String methodName,String measureName, String targetHost,String reportingName,String portNo,String siteName, String info ,String msmtHost, String msmtTime, String state, EgTest test)
	{
		try
		{

			sensor = (OraSessionTest)test;

			info.substring(1,info.length());

			
	  		ArrayList addLine_Tmp = sensor.killedList;
			String value = "";
			if(addLine_Tmp == null)return;
			int addLine_Tmp_size = addLine_Tmp.size();
		
			for (int i=0;i<addLine_Tmp_size;i++)
			{
				value = (String)addLine_Tmp.get(i);
				System.out.println("[OraSessionTest] addLine value ==> "+value);

				if(value != null)
					addLine(value);
			}
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info , msmtHost, msmtTime, state);
			if(uploadStatus)
			{
			}else{
			}
		}
		catch(Exception e)
		{
			logToErrorFile("[OraSessionTest].Num_killed_sessions_dd()","Exception while uploading "+e.toString());
		}
	}

	/**
	 * Uploads cachedList. A test of another type fails the cast, and the exception is only logged.
	 */
	public void Num_cached_sessions_dd(String methodName,String measureName, String targetHost,String reportingName,String portNo,String siteName, String info ,String msmtHost, String msmtTime, String state, EgTest test)
	{
		try
		{

			sensor = (OraSessionTest)test;

			info.substring(1,info.length());

			
	  		ArrayList addLine_Tmp = sensor.cachedList;
			String value = "";
			if(addLine_Tmp == null)return;
			int addLine_Tmp_size = addLine_Tmp.size();
		
			for (int i=0;i<addLine_Tmp_size;i++)
			{
				value = (String)addLine_Tmp.get(i);
				System.out.println("[OraSessionTest] addLine value ==> "+value);

				if(value != null)
					addLine(value);
			}
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info , msmtHost, msmtTime, state);
			if(uploadStatus)
			{
			}else{
			}
		}
		catch(Exception e)
		{
			logToErrorFile("[OraSessionTest].Num_cached_sessions_dd()","Exception while uploading "+e.toString());
		}
	}

	/**
	 * Uploads snipedList. The error-log tag in its catch block names Num_active_sessions_dd.
	 */
	public void Num_sniped_sessions_dd(String methodName,String measureName, String targetHost,String reportingName,String portNo,String siteName, String info ,String msmtHost, String msmtTime, String state, EgTest test)
	{
		try
		{

			sensor = (OraSessionTest)test;

			info.substring(1,info.length());

			
	  		ArrayList addLine_Tmp = sensor.snipedList;
			String value = "";
			if(addLine_Tmp == null)return;
			int addLine_Tmp_size = addLine_Tmp.size();
		
			for (int i=0;i<addLine_Tmp_size;i++)
			{
				value = (String)addLine_Tmp.get(i);
				System.out.println("[OraSessionTest] addLine value ==> "+value);

				if(value != null)
					addLine(value);
			}
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info , msmtHost, msmtTime, state);
			if(uploadStatus)
			{
			}else{
			}
		}
		catch(Exception e)
		{
			logToErrorFile("[OraSessionTest].Num_active_sessions_dd()","Exception while uploading "+e.toString());
		}
	}

	/**
	 * Uploads blockingList, the list behind the blocked-session count, in the same way.
	 */
	public void Num_blocked_sessions_dd(String methodName,String measureName, String targetHost,String reportingName,String portNo,String siteName, String info ,String msmtHost, String msmtTime, String state, EgTest test)
	{
		try
		{

			sensor = (OraSessionTest)test;

			info.substring(1,info.length());

			
	  		ArrayList addLine_Tmp = sensor.blockingList;
			String value = "";
			if(addLine_Tmp == null)return;
			int addLine_Tmp_size = addLine_Tmp.size();
		
			for (int i=0;i<addLine_Tmp_size;i++)
			{
				value = (String)addLine_Tmp.get(i);
				System.out.println("[OraSessionTest] addLine value ==> "+value);

				if(value != null)
					addLine(value);
			}
			// Lines added through addLine before this call are included in the upload.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info , msmtHost, msmtTime, state);
			if(uploadStatus)
			{
			}else{
			}
		}
		catch(Exception e)
		{
			logToErrorFile("[OraSessionTest].Num_blocked_sessions_dd()","Exception while uploading "+e.toString());
		}
	}
	
}
