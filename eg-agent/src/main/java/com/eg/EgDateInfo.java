/*
 * Supplies clock readings and date conversions in the manager's time frame. A per-instance
 * millisecond reading is shifted by a shared offset (manager minus agent) that syncAgentToManager
 * sets. The result is then viewed in the manager's ZoneId and returned as day-first or month-first
 * text, epoch millis or Date objects. Day-first text is parsed through a static pool of
 * SimpleDateFormat objects, filled under a static lock. Each instance lazily creates its own
 * Calendar, guarded by clsync. Until syncAgentToManager runs, the offset is zero and the manager
 * zone is the system zone.
 */
package com.eg;

import java.io.File;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class EgDateInfo
{
	/**
	 * Picks which pooled formatter a parse call locks, so concurrent callers spread across the
	 * pool.
	 */
	public  static  Random		random		=	new Random();
	/**
	 * Pool size: stays 600 when the manager directory exists at setup, otherwise lowered to 1 so
	 * only dfs[0] is filled and used.
	 */
	public	static 	int 		maxSize		=	600;
	/**
	 * Pooled day-first formatters; SimpleDateFormat keeps parse state, so every parse synchronizes
	 * on the chosen entry.
	 */
	public 	static 	SimpleDateFormat[] dfs		=	new SimpleDateFormat[maxSize];
	public 	static 	boolean		initDone	=	false;
	/**
	 * Lock for pool setup and for the static offset and time-zone setters.
	 */
	private static 	String 		syncFlag	=	new String("DateInfo");
	/**
	 * Milliseconds added to the agent clock to get manager time, computed as manager millis minus
	 * local millis in syncAgentToManager.
	 */
	private static 	long 		time_diff	=	0;


	/**
	 * Last value getSystemUTCDate handed out for this instance; readings are kept above it when
	 * the clock allows.
	 */
	private long 	prev_time	=	0;
	/**
	 * Per-instance lock guarding cl, which several methods clear and refill.
	 */
	private 	String 		clsync		=	new String("clsync");

	Calendar	cl				=	null;

	/**
	 * Zone in which results are rendered; replaced by syncAgentToManager.
	 */
	private static  ZoneId 	managerZoneId 	= 	ZoneId.systemDefault();
	/**
	 * Zone used to interpret raw millis; nothing in this class reassigns it.
	 */
	private static  ZoneId 	boxZoneId 		= 	ZoneId.systemDefault();

	/**
	 * Zone stored by setTimeZone and read by getRealTimeZone; getTimeZone ignores it and returns
	 * the JVM default.
	 */
	public static TimeZone 	realTimeZone 	= 	TimeZone.getDefault();


	public EgDateInfo()
	{
		init();
	}
	
	/**
	 * Calls init first, which may already fill the pool with root-locale formatters; this
	 * constructor then overwrites the pool with formatters for the given locale each time it runs.
	 */
	public EgDateInfo(Locale locale)
	{
		init();
		synchronized (syncFlag) 
		{
		if (new File(EgInstallInfo.getInstallDir()+" /manager/").exists()) 
		{
			
			for (int i=0;i<maxSize;i++) 
			{
				dfs[i] = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", locale);
			}
			initDone = true;
		}
		else
		{
			maxSize=1;
			dfs[0] = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", locale);
			initDone = true;
			
		}	
		}
	}
	
	public void init() {

		// Double-checked: the unsynchronized test skips locking once the pool is ready, and the
		// inner test stops a second thread from refilling it.
		if (!initDone) {

		synchronized (syncFlag) {

			if (!initDone) {
				
				if (new File(EgInstallInfo.getInstallDir()+" /manager/").exists()) {
					for (int i=0;i<maxSize;i++) {
						dfs[i] = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("",""));
					}
					initDone = true;
				
				}
				else
				{
					
					maxSize=1;
					dfs[0] = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("",""));
					initDone=true;

				}
			}
		}
		}
	}

	/**
	 * Offset read by every manager-time method; getTimeDiff reads it without the lock.
	 */
	public static void setTimeDiff( long timedifference)
	{
		synchronized( syncFlag )
		{
			time_diff = timedifference;
		}
	}

	public static long getTimeDiff()
	{
		return time_diff;
	}

	private long getSystemUTCDate() {
		return getSystemUTCDate(true);
	}

	/**
	 * Returns a millisecond reading, trying to keep it above the last one this instance returned.
	 * With check false, t is 0 so the loop runs once, and that reading is returned even if it is
	 * not above prev_time. With check true, up to 501 rounds each read, yield, read again and
	 * sleep 1 ms; if the clock never passes prev_time, the last reading is returned. prev_time is
	 * updated on every path, so it follows the clock backwards.
	 */
	private long getSystemUTCDate(boolean check)
	{
		long l = -1;
		long t = 500;
		int i = 0;

		if (!check) t = 0;

		do {
			l = System.currentTimeMillis();
			if( l > prev_time )
			{	
				prev_time = l;
				return l;
			}
			try {
				if (check)
				{
					try
					{			
						Thread.yield();
					}
					catch (Exception e) {}
					l = System.currentTimeMillis();
					if( l > prev_time)
					{
						prev_time = l;
						return l;
					}
					Thread.sleep(1);
				}
			}
			catch (Exception e) {}

			i++;
		} 
		while( i <= t);

		if (check) {
			prev_time = l;
			return l;
		}
		prev_time = l;
		return l;
	}

	public static void setManagerZoneId( ZoneId zoneId )
	{
		managerZoneId 	= zoneId;
	}

	public static ZoneId getManagerZoneId()
	{
		return managerZoneId;
	}

	public static void setTimeZone( TimeZone timezone )
	{
		synchronized( syncFlag )
		{
			realTimeZone = timezone;
		}
	}

	public static TimeZone getTimeZone()
	{
		return TimeZone.getDefault();
	}
	
	public static TimeZone getRealTimeZone()
	{
		return realTimeZone;
	}

	/**
	 * Stores the manager-minus-local offset and the manager's zone. Example: the manager sends
	 * 1000500 while the local reading is 1000000, so time_diff becomes 500 and later readings gain
	 * 500 ms. Returns false on a negative reading or on any exception. If ZoneId.of rejects the
	 * ID, the offset and TimeZone are already stored but the manager ZoneId is left unchanged.
	 */
	public boolean syncAgentToManager( long mgrmillis, TimeZone timezone )
	{
		boolean flag = false;

		try
		{
			long lmill = this.getSystemUTCDate(false);
			if(lmill < 0) {

				System.out.println("Invalid Date -> EgDateInfo -> syncAgentToManager");
				return flag;
			}	
			setTimeDiff(mgrmillis-lmill);
			setTimeZone(timezone);
			setManagerZoneId(ZoneId.of(timezone.getID()));

			flag = true;		
		}
		catch(Exception ex)	
		{
		}

		return flag;
	}

	/**
	 * Computes the same offset as syncAgentToManager without storing it. Returns 0 on a negative
	 * reading or on an exception. The reading still advances prev_time.
	 */
	public long getTimeDiffWithManager( long mgrmillis)
	{
		long lmill  = 0;
		try
		{
		    long tmpmill = this.getSystemUTCDate(false);
		    if(tmpmill >= 0) {
			    
				lmill  = mgrmillis - tmpmill ;	
			} else {

				System.out.println("Invalid Date -> EgDateInfo -> syncAgentToManager");
			}
		}
		catch(Exception ex)	
		{
		}

		return lmill;
	}




	public String egetDate() 
	{
		return egetDate(true);
	}

	/**
	 * Current manager time as day-first text: the local reading plus time_diff, converted to the
	 * manager zone. Returns a single space on failure.
	 */
	public String egetDate(boolean check) 
	{
		long l = -1;
		String str = "";

		l = getSystemUTCDate(check);
		if( l < 0) {

			System.out.println("Invalid Date -> EgDateInfo -> egetDate()");
			System.out.println("System Date is " + new Date() );
			System.out.println("returning empty string");
			return " ";
		}	

		ZonedDateTime zonedDateTime = null;

		try
		{

			// Remembers the manager-adjusted millis so egetDateForAggTest can build times relative
			// to the last reading.
			timeForAggTest = l+time_diff;

			// The conversion keeps the instant and only changes the zone used for the wall-clock
			// fields.
			zonedDateTime = LocalDateTime.ofInstant(new Date(l+time_diff).toInstant(), boxZoneId).atZone(boxZoneId).withZoneSameInstant(getManagerZoneId());

            str = getZonedDateTimeToString(zonedDateTime);

		}
		catch (Exception e) {
			System.out.println("Exception in  -> EgDateInfo "+ e.toString());

			System.out.println("Invalid Date -> EgDateInfo -> egetDate()");
			System.out.println("System Date is " + new Date() );
			System.out.println("returning empty string");
			return " ";
		}

		return str;
	}

	/**
	 * Like egetDate, but returns the ZonedDateTime itself; a negative reading is not checked here.
	 */
	public ZonedDateTime egetZonedDateTime()
	{
		long l = -1;
		
		l = getSystemUTCDate(true);

		ZonedDateTime zonedDateTime =  LocalDateTime.ofInstant (new Date(l+time_diff).toInstant(), boxZoneId).atZone(boxZoneId).withZoneSameInstant(getManagerZoneId());
		
		return zonedDateTime;
		
	}


	public Date egetRealDate() 
	{
		return egetRealDate(true);
	}

	/**
	 * Returns a Date whose fields in the JVM default zone equal the manager-zone wall clock, not
	 * the same instant. Example: with the manager zone at UTC+2 and the default zone UTC, an
	 * instant at 10:00 UTC yields a Date at 12:00 UTC. Milliseconds are dropped because cl.clear()
	 * zeroes them before the fields are set. A negative reading returns the plain current Date.
	 */
	public Date egetRealDate(boolean check) 
	{
		Date date = null;

		long l = -1;

		l = getSystemUTCDate(check);
		if(l < 0) {

			System.out.println("Invalid Date -> EgDateInfo -> egetRealDate");
			System.out.println("returning new date object");
			System.out.println("System Date is " + new Date() );
			return new Date();
		}	

		ZonedDateTime zonedDateTime = LocalDateTime.ofInstant(new Date(l+time_diff).toInstant(), boxZoneId).atZone(boxZoneId).withZoneSameInstant(getManagerZoneId());
		
		// Lazy creation under clsync builds the instance's Calendar once, even when threads race.
		if(cl == null)
		{
			synchronized(clsync)
			{
				if(cl == null)
				{
					cl = Calendar.getInstance();
				}
			}

		}

		// The whole clear-and-fill sequence runs under the lock, or another thread sharing cl
		// could mix its fields in.
		synchronized(clsync)
		{
			cl.setTimeZone(getTimeZone());
			cl.clear();
			cl.set(Calendar.DATE,zonedDateTime.getDayOfMonth());
			cl.set(Calendar.MONTH,zonedDateTime.getMonthValue() -1);
			cl.set(Calendar.YEAR,zonedDateTime.getYear());
			cl.set(Calendar.MINUTE,zonedDateTime.getMinute());
			cl.set(Calendar.HOUR_OF_DAY,zonedDateTime.getHour());
			cl.set(Calendar.SECOND,zonedDateTime.getSecond());

			date = cl.getTime();
		}

		return date;
	}

	/**
	 * Formats the given millis in the manager zone without adding time_diff; returns an empty
	 * string on error.
	 */
	public String egetDate(long l) 
	{
		String str = "";
		Date date = null;

		try
		{

			date = new Date(l);
					
			ZonedDateTime zonedDateTime = LocalDateTime.ofInstant(date.toInstant(), boxZoneId).atZone(boxZoneId).withZoneSameInstant(getManagerZoneId());

            str = getZonedDateTimeToString(zonedDateTime);
		}

		catch(Exception ex)
		 {
		 	System.out.println("Exception in  -> EgDateInfo Wrong input Value! "+ ex.toString() + " long value passed is "+ l +" Date is "+date);
		 	ex.printStackTrace();
		 	return "";
		 }
		 return str;
	}

	/**
	 * Unlike egetDate(long), this adds time_diff, treating the input as an agent reading.
	 */
	public String egetMgrDate(long l)// agent long to string date
	{
		String str = "";
		Date date = null;

		try
		{
			date = new Date(l+time_diff);

			ZonedDateTime zonedDateTime = LocalDateTime.ofInstant(date.toInstant(), boxZoneId).atZone(boxZoneId).withZoneSameInstant(getManagerZoneId());


            str = getZonedDateTimeToString(zonedDateTime);
		}

		catch(Exception ex)
		 {
		 	System.out.println("Exception in  -> EgDateInfo Wrong input Value! "+ ex.toString() + " long value passed is "+ l +" Date is "+date);
		 	ex.printStackTrace();
		 	return "";
		 }
		 return str;
	}

	/**
	 * Same as egetMgrDate(long) for a Date; a null dt throws inside the try and yields an empty
	 * string.
	 */
	public String egetMgrDate(Date dt)// agent date to string date
	{
		String str = "";

		try
		{
			ZonedDateTime zonedDateTime = LocalDateTime.ofInstant(new Date(dt.getTime()+time_diff).toInstant(), boxZoneId).atZone(boxZoneId).withZoneSameInstant(getManagerZoneId());

            str = getZonedDateTimeToString(zonedDateTime);
		}

		catch(Exception ex)
		 {
		 	System.out.println("Exception in  -> EgDateInfo Wrong input Value! "+ ex.toString() + " Date value passed is "+ dt +" Date is "+str);
		 	ex.printStackTrace();
		 	return "";
		 }
		return str;
	}

	/**
	 * Reformats dd/MM/yyyy HH:mm:ss text into the manager zone. parse with a ParsePosition returns
	 * null on bad input instead of throwing. That null then fails at toInstant, and the method
	 * returns an empty string.
	 */
	public String egetDate(String str) 
	{
		String s = "";

		Date date = null;
		ParsePosition pp = new ParsePosition(0);
		try
		{
			SimpleDateFormat df;
			int index = 0;

			// pick one of the shared formats at random to spread the lock contention
			if(maxSize>1)
			{
				index = random.nextInt(maxSize);
			}
			df = dfs[index];
			synchronized(df)
			{
				date = df.parse(str,pp);
			}
			
			ZonedDateTime zonedDateTime = LocalDateTime.ofInstant(date.toInstant(), boxZoneId).atZone(boxZoneId).withZoneSameInstant(getManagerZoneId());

            s = getZonedDateTimeToString(zonedDateTime);
		}
		catch(Exception ex) {
			System.out.println("Exception in  -> EgDateInfo Wrong input Value! "+ ex.toString() + " string date passed is "+ str);
			return "";
		}
		return s;
	}

	public String egetDate(java.sql.Date lDate) 
	{
		String str = "";

		try
		{
			// java.sql.Date.toInstant throws UnsupportedOperationException, so the millis are
			// copied into a java.util.Date first.
			ZonedDateTime zonedDateTime = LocalDateTime.ofInstant(new Date(lDate.getTime()).toInstant(), boxZoneId).atZone(boxZoneId).withZoneSameInstant(getManagerZoneId());

            str = getZonedDateTimeToString(zonedDateTime);

		}
		catch (Exception e)
		{
			return "";
		}
		return str;
	}

	/**
	 * A java.sql.Date passed here fails at toInstant and produces an empty string; the
	 * java.sql.Date overload avoids that.
	 */
	public String egetDate(Date lDate) 
	{
		String str = "";

		try
		{
			ZonedDateTime zonedDateTime = LocalDateTime.ofInstant(lDate.toInstant(), boxZoneId).atZone(boxZoneId).withZoneSameInstant(getManagerZoneId());

            str = getZonedDateTimeToString( zonedDateTime );
		}
		catch (Exception e)
		{
			return "";
		}
		return str;
	}

	/**
	 * Parses day-first text and rebuilds it like egetRealDate: manager-zone fields read in the JVM
	 * default zone, with milliseconds zero. Returns -1 when parsing fails or anything throws.
	 */
	public long egetUTCDate( String str) 
	{
		long l		=	0;
		Date date	=	null;
		ParsePosition pp	=	new ParsePosition(0);

		try {

			SimpleDateFormat df;
			int index = 0;

			if(maxSize>1)
			{
				index = random.nextInt(maxSize);
			}
			df = dfs[index];
			synchronized(df)
			{
				date = df.parse(str,pp);
			}

			ZonedDateTime zonedDateTime = LocalDateTime.ofInstant(date.toInstant(), boxZoneId).atZone(boxZoneId).withZoneSameInstant(getManagerZoneId());

            if(cl == null)
			{
				synchronized(clsync)
				{
					if(cl == null)
					{
						cl = Calendar.getInstance();
					}
				}
			}

		    synchronized(clsync)
			{
				cl.setTimeZone(getTimeZone());
				cl.clear();

				cl.set(Calendar.DATE,zonedDateTime.getDayOfMonth());
				cl.set(Calendar.MONTH,zonedDateTime.getMonthValue() -1);
				cl.set(Calendar.YEAR,zonedDateTime.getYear());
				cl.set(Calendar.MINUTE,zonedDateTime.getMinute());
				cl.set(Calendar.HOUR_OF_DAY,zonedDateTime.getHour());
				cl.set(Calendar.SECOND,zonedDateTime.getSecond());

				date = cl.getTime();
			}

			if(date != null)
			{
				l = date.getTime();
			}

		}
		catch (Exception e) {
			return -1;
		}
		return l;
	}

	public long trimTimeToDay()
	{
		return trimTimeToDay(true);
	}

	/**
	 * Sets hour, minute and second to zero in the chosen zone. With check true, the base is the
	 * manager-adjusted reading from egetUTCDate(false), read in the stored real zone. With check
	 * false, it is the plain current Date in the JVM default zone.
	 */
	public long trimTimeToDay(boolean check)
	{
		long l		=	0;

            if(cl == null)
			{
				synchronized(clsync)
				{
					if(cl == null)
					{
						cl = Calendar.getInstance();
					}
				}
			}

		    synchronized(clsync)
			{
				cl.clear();

				if ( check )
				{
					Date dateTemp = new Date(egetUTCDate(false));
					// The zone is set before the time so the instant is kept and the fields
					// are computed in that zone.
					cl.setTimeZone(getRealTimeZone());
					cl.setTime(dateTemp);
				}
				else
				{
					Date dateTemp = new Date();
					cl.setTimeZone(getTimeZone());
					cl.setTime(dateTemp);
				}

				cl.set(Calendar.MINUTE,0);
				cl.set(Calendar.HOUR_OF_DAY,0);
				cl.set(Calendar.SECOND,0);

				l = cl.getTime().getTime();
			}
		return l;
	}

	/**
	 * Same trimming for a caller-given millis value, always in the stored real zone and without
	 * adding time_diff.
	 */
	public long trimTimeToDay(long lvalue)
	{
		long l		=	0;
		Date date	=	new Date(lvalue);

            if(cl == null)
			{
				synchronized(clsync)
				{
					if(cl == null)
					{
						cl = Calendar.getInstance();
					}
				}
			}

		    synchronized(clsync)
			{
				cl.clear();
				cl.setTimeZone(getRealTimeZone());
				cl.setTime(date);

				cl.set(Calendar.MINUTE,0);
				cl.set(Calendar.HOUR_OF_DAY,0);
				cl.set(Calendar.SECOND,0);

				l = cl.getTime().getTime();
			}
		return l;
	}

	public long egetUTCDate() 
	{
		return egetUTCDate(true);
	}

	/**
	 * Manager-adjusted epoch millis: the local reading plus time_diff, or -1 when the reading is
	 * negative.
	 */
	public long egetUTCDate(boolean check) 
	{
		long l = -1;
		l = getSystemUTCDate(check);
		if( l < 0)
		{
			System.out.println("Invalid Date -> EgDateInfo -> egetUTCDate()");
			return -1;
		}	
		return l+time_diff;
	}

	/**
	 * Returns the Timestamp's millis unchanged; a null argument throws here, while the
	 * java.sql.Date overload catches that and returns -1.
	 */
	public long egetUTCDate(Timestamp lTimeStamp)
	{
		long l = lTimeStamp.getTime();
		return l;
	}

	public long egetUTCDate(java.sql.Date lDate)
	{
		long l = 0;

		try
		{
			l = lDate.getTime();
		}
		catch (Exception e)
		{
			return -1;
		}
		return l;
	}

	/**
	 * Seconds since midnight from the text after the first space, read as H:M:S. Example: text
	 * ending " 13:45:30" gives 13*3600 + 45*60 + 30 = 49530. Returns 0 when there is no space,
	 * fewer than three colon-separated tokens or a non-numeric token. Tokens past the third are
	 * ignored.
	 */
	public long egetSecsThisDay(String str )
	{
		int intPos = str.indexOf(' ');
		if ( intPos < 0 )
		{
			return 0;
		}

		str = str.substring((intPos + 1) );

  	StringTokenizer st = new StringTokenizer(str,":");

		if (st.countTokens() < 3 )
	 	{
    	return 0;
    }

		try
		{
			long lHours	=	Long.parseLong(st.nextToken()) * 3600;
			long lMins	=	Long.parseLong(st.nextToken()) * 60;
			long lSecs	=	Long.parseLong(st.nextToken());

			return ( lHours + lMins + lSecs );
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * Uses the current manager time. When egetDate fails it returns a space, which leaves no
	 * tokens and gives 0.
	 */
	public long egetSecsThisDay()
	{
		return egetSecsThisDay(egetDate());
	}

	public long egetSecsThisDay(boolean check)
	{
		return egetSecsThisDay(egetDate(check));
	}

	/**
	 * Normalises date text toward dd/MM/yyyy HH:mm:ss. Text of exactly 19 characters is returned
	 * as is, and text with no space returns a single space. In a date part over 10 characters,
	 * each slash token longer than 2 loses a leading "00"; otherwise it is cut to 4 characters if
	 * third, 2 if not. A time part over 8 characters is treated the same, cutting every token to
	 * 2: "0013:45:300" becomes "13:45:30".
	 */
	public String checkStrDate(String strDate)
	{
		String strReturnDate	=	"";
		String strTemp="";
		StringTokenizer st;
		int i=0,j=0;
		try
		{

			if ( strDate.length() == 19)
		    return strDate;
		    i=strDate.indexOf(' ');
		    if (i < 0)
		    {
			System.out.println("Sorry major goof in Bloody java date");
			return " ";
		    }

		strTemp= strDate.substring(0,i);
		strDate = strDate.substring( (i +1) );

		if( strTemp.length() > 10 )
		{
			st = new StringTokenizer( strTemp, "/" );
			strTemp = "";

			i = st.countTokens();

			for( j=0; j < i; ++j )
			{
				String temp = st.nextToken();

				if ( temp.length() > 2)
				{

					if (temp.startsWith("00"))
					{
						temp = temp.substring(2);
					}
					else
					if( j == 2 )
					{
						temp = temp.substring(0,4);
					}
					else
					{
						temp = temp.substring(0,2);
					}
				}

				strTemp += ('/' + temp );
			}

			strTemp = strTemp.substring(1);
		}

		if ( strDate.length() > 8 )
    {
			st = new StringTokenizer( strDate, ":" );
			strDate = "";

			while( st.hasMoreTokens() )
			{
				String temp = st.nextToken();

				if ( temp.length() > 2)
				{
					if (temp.startsWith("00"))
					{
						temp = temp.substring(2);
					}
					else
					{
						temp = temp.substring(0,2);
					}
				}

				strDate += (':' +  temp );
			}

			strDate = strDate.substring(1);
		}

		strReturnDate = strTemp + ' ' + strDate;
		}
		catch(Exception e)
		{
			System.out.println(" Exception in EgDateInfo-> checkStrDate()");
			return " ";
		}
		return strReturnDate;
	}

	/**
	 * Millis for month-first text via egetDateUS(String); returns -1 for null, empty, unparseable
	 * or non-positive results.
	 */
	public long egetDateUSToLong( String strDate )
	{
		if ( strDate == null || strDate.length() <= 0 )
		{
			return -1;
		}

		strDate = strDate.trim();

		Date	dateObject	=	egetDateUS( strDate );

		if( dateObject == null )
		{
			return -1; //	Means wrong date
		}

		long	lTemp	=	dateObject.getTime();

		if ( lTemp <= 0 )
		{
			return -1;
		}

		return  lTemp;
	}

	public String egetDateUS()
	{
		return egetDateUS(true);
	}

	/**
	 * Current time as month-first text in the manager zone; unlike egetDate, time_diff is not
	 * added and a negative reading is not checked.
	 */
	public String egetDateUS( boolean check )
	{
		long l = -1;

		l = getSystemUTCDate(check);

		String str = "";
		try
		{

			ZonedDateTime zonedDateTime = LocalDateTime.ofInstant(new Date(l).toInstant(), boxZoneId).atZone(boxZoneId).withZoneSameInstant(getManagerZoneId());

            str = getZonedDateTimeToStringMMDD(zonedDateTime);
		}
		catch(Exception ex)
		{
			System.out.println(" Exception in EgDateInfo-> egetDate()");
			return " ";
		}
		return str;
	}

	public String egetDateUS( long l)
	{
		String str = "";
		try
		{

			ZonedDateTime zonedDateTime = LocalDateTime.ofInstant(new Date(l).toInstant(), boxZoneId).atZone(boxZoneId).withZoneSameInstant(getManagerZoneId());

            str = getZonedDateTimeToStringMMDD(zonedDateTime);
		}
		catch(Exception ex)
		 {
		 	return "";
		 }
		return str;
	}

	/**
	 * Accepts only 19-character MM/dd/yyyy HH:mm:ss or 10-character MM/dd/yyyy text; any other
	 * length returns null. Each call makes its own formatter, so no lock is needed. The result is
	 * rebuilt like egetRealDate. A failed parse leaves date null, which throws and returns null.
	 */
	public Date egetDateUS(String strDate)
	{
		if ( strDate == null ) return null;

		int		lengthStrDate = strDate.length();

		if ( lengthStrDate < 10 ) return null;

		SimpleDateFormat df = null;

		if ( lengthStrDate == 19 )
		{
			df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		}
		else if ( lengthStrDate == 10 )
		{
			df = new SimpleDateFormat("MM/dd/yyyy");
		}
		else
		{
			return null;
		}


		Date date = null;
		ParsePosition pp = new ParsePosition(0);

		try
		{
			date = df.parse(strDate,pp);

			ZonedDateTime zonedDateTime = LocalDateTime.ofInstant(date.toInstant(), boxZoneId).atZone(boxZoneId).withZoneSameInstant(getManagerZoneId());

            if(cl == null)
			{
				synchronized(clsync)
				{
					if(cl == null)
					{
						cl = Calendar.getInstance();
					}
				}
			}

		    synchronized(clsync)
			{
				cl.setTimeZone(getTimeZone());
				cl.clear();
				cl.set(Calendar.DATE,zonedDateTime.getDayOfMonth());
				cl.set(Calendar.MONTH,zonedDateTime.getMonthValue() -1);
				cl.set(Calendar.YEAR,zonedDateTime.getYear());
				cl.set(Calendar.MINUTE,zonedDateTime.getMinute());
				cl.set(Calendar.HOUR_OF_DAY,zonedDateTime.getHour());
				cl.set(Calendar.SECOND,zonedDateTime.getSecond());

				date = cl.getTime();
			}

		}
		catch(Exception ex) {
		    return null;
		}
		return date;
	}


	/**
	 * Builds dd/MM/yyyy HH:mm:ss, padding day, month, hour, minute and second to two digits and
	 * appending the year as is; hour 9, minute 5, second 7 render as 09:05:07. A null argument
	 * throws on the first getter, is caught and yields an empty string.
	 */
	public String getZonedDateTimeToString( ZonedDateTime zonedDateTime )
	{
		StringBuffer sb = new StringBuffer();
		try
		{

			int year = zonedDateTime.getYear();
			int month = zonedDateTime.getMonthValue();
			int day = zonedDateTime.getDayOfMonth();

			int hr = zonedDateTime.getHour();
			int minute = zonedDateTime.getMinute();
			int second = zonedDateTime.getSecond();

			//day,month,year

			if ((day) < 10)
			{
				sb.append("0"+day);
			}
			else
			{
				sb.append(day);
			}
			sb.append("/");

			if ((month) < 10)
			{
				sb.append("0"+month);
			}
			else
			{
				sb.append(month);
			}

			sb.append("/");

			sb.append(year);


			//24H, min, sec
			sb.append(" ");

			if ((hr) < 10)
			{
				sb.append("0"+hr);
			}
			else
			{
				sb.append(hr);
			}

			sb.append(":");

			if((minute) < 10)
			{
				sb.append("0"+minute );
			}
			else
			{
				sb.append(minute);
			}

			sb.append(":");

			if((second) < 10)
			{
				sb.append("0"+second);
			}
			else
			{
				sb.append(second);
			}

		}
		catch(Exception ex)
		{
		}

		return sb.toString();
	}

	/**
	 * Same padding as getZonedDateTimeToString, with month before day: MM/dd/yyyy HH:mm:ss.
	 */
	public String getZonedDateTimeToStringMMDD( ZonedDateTime zonedDateTime )
	{
		StringBuffer sb = new StringBuffer();

		try
		{

			int year = zonedDateTime.getYear();
			int month = zonedDateTime.getMonthValue();
			int day = zonedDateTime.getDayOfMonth();

			int hr = zonedDateTime.getHour();
			int minute = zonedDateTime.getMinute();
			int second = zonedDateTime.getSecond();

			//month,day,year

			if ((month) < 10)
			{
				sb.append("0"+month);
			}
			else
			{
				sb.append(month);
			}

			sb.append("/");

			if ((day) < 10)
			{
				sb.append("0"+day);
			}
			else
			{
				sb.append(day);
			}

			sb.append("/");

			sb.append(year);

			//HH:MI:SS
			sb.append(" ");

			if ((hr) < 10)
			{
				sb.append("0"+hr);
			}
			else
			{
				sb.append(hr);
			}

			sb.append(":");

			if((minute) < 10)
			{
				sb.append("0"+minute );
			}
			else
			{
				sb.append(minute);
			}

			sb.append(":");

			if((second) < 10)
			{
				sb.append("0"+second);
			}
			else
			{
				sb.append(second);
			}

		}
		catch(Exception ex)
		{
		}

		return sb.toString();
	}

	/**
	 * Manager-adjusted millis from the last egetDate(boolean) call, used as the base for
	 * egetDateForAggTest.
	 */
	private long timeForAggTest = 0;

	/**
	 * With isFirst, moves the stored base back by diff and formats the new base; otherwise formats
	 * base plus diff without storing it. Example: with base 100000 and diff 60000, isFirst gives
	 * 40000 and stores it. A later call with diff 60000 and isFirst false then gives 100000.
	 */
	public String egetDateForAggTest( long diff , boolean isFirst)
	{
		long l = timeForAggTest;

		long l1 = -1;

		if(l < 0) {

			System.out.println("Invalid Date -> EgDateInfo -> egetDateForAggTest()");
			System.out.println("System Date is " + new Date() );
			System.out.println("returning empty string");
			return " ";
		}	

		ZonedDateTime zonedDateTime = null;

		try
		{
			if(isFirst)
			{
				timeForAggTest = timeForAggTest - diff;

				l1 = timeForAggTest;
			}
			else
			{
				l1 = l + diff;
			}

			zonedDateTime = LocalDateTime.ofInstant(new Date(l1).toInstant(), boxZoneId).atZone(boxZoneId).withZoneSameInstant(getManagerZoneId());

			return getZonedDateTimeToString(zonedDateTime);
		}
		catch (Exception e) {
			System.out.println("Exception in  -> EgDateInfo "+ e.toString());

			System.out.println("Invalid Date -> EgDateInfo -> egetDate()");
			System.out.println("System Date is " + new Date() );
			System.out.println("returning empty string");
			return " ";
		}
	}

}
