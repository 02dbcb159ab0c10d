import java.util.ArrayList;

/**
 * Uploads detailed diagnosis rows for the session measures of the OraSessionTest passed into each
 * method. Every method follows the same pattern and differs only in which list it reads.
 */
public class OraSessionTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private OraSessionTest sensor= null;
	public OraSessionTest_DD(String today){
		super(today);
		System.out.println("OraSessionTest] ===> Constructor");
	}
	
	/**
	 * egSensor must be an OraSessionTest, otherwise the cast fails and the exception is only
	 * logged. dDate is not used.
	 */
	public void Num_active_sessions_dd(String rName,String dDay, String dDate,String dMonth,String dYear,String dMonthNumber, String ipAddress ,String timeHr, String timeAmPm, String hostName, EgTest egSensor)
	{
		try
		{

			sensor = (OraSessionTest)egSensor;

			// The result of this substring is discarded, so ipAddress is passed on unchanged. An
			// empty ipAddress still throws an exception here.
			ipAddress.substring(1,ipAddress.length());

			
	  		ArrayList addLine_Tmp = sensor.activeList;
			String value = "";
			// A null list means no diagnosis for this measure, so nothing is uploaded.
			if(addLine_Tmp == null)return;
			int addLine_Tmp_size = addLine_Tmp.size();
		
			for (int i=0;i<addLine_Tmp_size;i++)
			{
				value = (String)addLine_Tmp.get(i);
				System.out.println("[OraSessionTest] addLine value ==> "+value);

				// Null entries are skipped. Every other entry becomes one detail line.
				if(value != null)
					addLine(value);
			}
			// The upload outcome is stored in uploadStatus but has no further effect.
			uploadStatus = uploadResults(rName, dDay, dMonth, dYear, dMonthNumber, ipAddress , timeHr, timeAmPm, hostName);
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

	public void Num_background_sessions_dd(String rName,String dDay, String dDate,String dMonth,String dYear,String dMonthNumber, String ipAddress ,String timeHr, String timeAmPm, String hostName, EgTest egSensor)
	{
		try
		{

			sensor = (OraSessionTest)egSensor;

			// The result is discarded, as in Num_active_sessions_dd.
			ipAddress.substring(1,ipAddress.length());

			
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
			uploadStatus = uploadResults(rName, dDay, dMonth, dYear, dMonthNumber, ipAddress , timeHr, timeAmPm, hostName);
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

	public void Num_inactive_sessions_dd(String rName,String dDay, String dDate,String dMonth,String dYear,String dMonthNumber, String ipAddress ,String timeHr, String timeAmPm, String hostName, EgTest egSensor)
	{
		try
		{

			sensor = (OraSessionTest)egSensor;

			// The result is discarded, as in Num_active_sessions_dd.
			ipAddress.substring(1,ipAddress.length());

			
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
			uploadStatus = uploadResults(rName, dDay, dMonth, dYear, dMonthNumber, ipAddress , timeHr, timeAmPm, hostName);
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

	public void Num_killed_sessions_dd(String rName,String dDay, String dDate,String dMonth,String dYear,String dMonthNumber, String ipAddress ,String timeHr, String timeAmPm, String hostName, EgTest egSensor)
	{
		try
		{

			sensor = (OraSessionTest)egSensor;

			// The result is discarded, as in Num_active_sessions_dd.
			ipAddress.substring(1,ipAddress.length());

			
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
			uploadStatus = uploadResults(rName, dDay, dMonth, dYear, dMonthNumber, ipAddress , timeHr, timeAmPm, hostName);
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

	public void Num_cached_sessions_dd(String rName,String dDay, String dDate,String dMonth,String dYear,String dMonthNumber, String ipAddress ,String timeHr, String timeAmPm, String hostName, EgTest egSensor)
	{
		try
		{

			sensor = (OraSessionTest)egSensor;

			// The result is discarded, as in Num_active_sessions_dd.
			ipAddress.substring(1,ipAddress.length());

			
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
			uploadStatus = uploadResults(rName, dDay, dMonth, dYear, dMonthNumber, ipAddress , timeHr, timeAmPm, hostName);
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

	public void Num_sniped_sessions_dd(String rName,String dDay, String dDate,String dMonth,String dYear,String dMonthNumber, String ipAddress ,String timeHr, String timeAmPm, String hostName, EgTest egSensor)
	{
		try
		{

			sensor = (OraSessionTest)egSensor;

			ipAddress.substring(1,ipAddress.length());

			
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
			uploadStatus = uploadResults(rName, dDay, dMonth, dYear, dMonthNumber, ipAddress , timeHr, timeAmPm, hostName);
			if(uploadStatus)
			{
			}else{
			}
		}
		catch(Exception e)
		{
			// The log tag names Num_active_sessions_dd even though this is the sniped-session
			// method.
			logToErrorFile("[OraSessionTest].Num_active_sessions_dd()","Exception while uploading "+e.toString());
		}
	}

	public void Num_blocked_sessions_dd(String rName,String dDay, String dDate,String dMonth,String dYear,String dMonthNumber, String ipAddress ,String timeHr, String timeAmPm, String hostName, EgTest egSensor)
	{
		try
		{

			sensor = (OraSessionTest)egSensor;

			ipAddress.substring(1,ipAddress.length());

			
	  		// Blocked-session details are read from blockingList.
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
			uploadStatus = uploadResults(rName, dDay, dMonth, dYear, dMonthNumber, ipAddress , timeHr, timeAmPm, hostName);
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
