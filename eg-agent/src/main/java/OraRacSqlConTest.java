/*
 * Measures Oracle SQL*Net traffic rates for one database. The constructor turns the raw parameters
 * (user, password, SID, service name, SSL and trust store settings) into usable values and
 * prepares a query on v$sysstat. computeMeasures optionally puts a TCPS connect descriptor and the
 * trust store details into sslParametersHT, then starts an OraRacSqlConHelper with this test and
 * waits for its done flag through checkForTimeout. If the helper finishes in time, its parallel
 * names and values lists become KB/sec rates by differencing against the byte counters kept from
 * the previous run. The result list, sent rate then received rate, goes to addNewMeasure.
 */
import com.eg.EgConfigInfo;
import com.eg.EgCrypt;
import com.eg.EgDbInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraRacSqlConTest extends GenericTest {
    public String oraSid;
    public String userName;
    public String userPasswd;
    /**
     * Cleared by the constructor when no usable service name is given, which makes both URL
     * builders use the SID form instead of SERVICE_NAME.
     */
    public boolean service = true;
	public String serviceName = "";
    public boolean foundVersion = false;
    public boolean isSql9 = false;
    public boolean isSql10 = false;
    public boolean userPrivilege = true;
    /**
     * The constructor overwrites this with -5 when isPassive is set, and computeMeasures reads it
     * only in that case.
     */
    public int defValue = -1;	// default if OPT_PASSIVE is set
    public String queryStmt;
    /**
     * Raw counter from the previous run. A negative value means there is no baseline yet, so the
     * next sample is only stored and produces no rate.
     */
    public double prevBytesSent = -1;
    public double prevBytesRecvd = -1;

    /**
     * Reset to a default at the start of every computeMeasures call and kept at that default
     * whenever no rate can be computed.
     */
    double kbytesSentRate;
    double kbytesRecvdRate;

    public String isSSL = "";
	public String trustStorePath = "";
	public String trustStoreType = "";
	public String trustStorePassword = "";
	public boolean isSSLEnabled = false;	

	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);    
    /**
     * Filled only when SSL is enabled and all three trust store values are non-blank. Otherwise it
     * keeps whatever it held before, which is empty on the first call.
     */
    public Hashtable sslParametersHT = new Hashtable();	

    /**
     * Runs a single measurement with the command-line arguments and an empty measure table.
     */
    public static void main(String[] args1) {
		OraRacSqlConTest oraRacSqlConTest = new OraRacSqlConTest(args1);
		oraRacSqlConTest.computeMeasures(new	Hashtable());
	}	
	
	
	
    public OraRacSqlConTest(String[] args) {
	    super(args);
	    setMeasureCount(measureCount);
		
		userName = getValueForParam("username");
        userPasswd = getValueForParam("password");
		oraSid = getValueForParam("orasid");
        serviceName = getValueForParam("servicename");	
        isSSL = getValueForParam("ssl");
		// Accepts true, yes, T or Y in any case. Any other value, including a missing one, leaves
		// SSL off.
		if(isSSL!=null && (isSSL.equalsIgnoreCase("true") ||isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))
		{
			isSSLEnabled = true;
		}
		else
		{
			isSSLEnabled = false;
		}		
        trustStorePath = getValueForParam("truststore_path");
		// The literal values NULL and none count as absent and become an empty string, so later
		// checks only need to test the length.
		if(trustStorePath==null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
		{
			trustStorePath = "";
		}					
		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType==null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
		{
			trustStoreType = "";
		}					

			
		trustStorePassword = getValueForParam("truststore_password");
		if(trustStorePassword==null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))
		{
			trustStorePassword = "";
		}					
		else
		{
			// The password parameter arrives encrypted and is decrypted only when a real value was
			// given.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);		
		}					
		
	
		if(userName==null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none"))
		{
                userName = "";
		}
		
		if(userPasswd==null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none"))
		{
                userPasswd = "";
		}
		else	
		{
		    userPasswd = EgCrypt.decrypt(userPasswd);		
		}		
		
		
		if(oraSid==null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
		{
                oraSid = "";
		}
		
		// A missing, placeholder or empty service name switches the connection to the SID form.
		if(serviceName==null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") ||  serviceName.length()==0)
		{
                service = false;
		}
		
		
        if (this.isPassive) {
            this.defValue = -5;
        }

        // The query returns three statistics. The round-trips row is ignored later because its
        // name starts with neither "bytes sent" nor "bytes rec".
        this.queryStmt = "SELECT name,value " + " FROM v$sysstat " + " WHERE NAME IN " + " ('bytes sent via SQL*Net to client','bytes received "
                + "via SQL*Net from client','SQL*Net roundtrips to/from client')";

        // default to 2 minutes
        if (timeout == 0) {
            // A timeout of zero is treated as unset and replaced by two minutes, expressed in the
            // same millisecond units that checkForTimeout compares against.
            timeout = ((long) 2 * EgConfigInfo.msecPerMin);
        }

        needAgentlessDD = true;

    }
	
	
	public void printOut(String str) {	
		// Each line carries a timestamp, the reporting name and the entity, so output from several
		// tests can be told apart.
		System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> "+str );
	}	

    
    public void computeMeasures(Hashtable measureTable) {
		
		if(isSSLEnabled){	
				printOut("SSL enabled");	 
			// If any of the three trust store values is blank, no SSL parameters are stored and
			// only a message is printed.
			if(trustStorePath.trim().length() >0 && trustStoreType.trim().length()>0 && trustStorePassword.trim().length() >0){
				String protocol = "tcps";	
				String targetHostTemp = targetHost;
				String portNoTemp = portNo;
				String urlWithSSL = "";			
				String serviceNameTemp = "";
				String oraSidTemp = "";
				
				if(service){
					serviceNameTemp = serviceName;
					// For example, host dbhost, port 2484 and service orcl give
					// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=dbhost)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=orcl))).
					urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION="+
							"(ADDRESS=(PROTOCOL="+protocol+")(HOST="+targetHostTemp+")(PORT="+portNoTemp+"))"+
							"(CONNECT_DATA=(SERVICE_NAME="+serviceNameTemp+")))";

				}else{
					oraSidTemp = oraSid;
					urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION="+
							"(ADDRESS=(PROTOCOL="+protocol+")(HOST="+targetHostTemp+")(PORT="+portNoTemp+"))"+
							"(CONNECT_DATA=(SID="+oraSidTemp+")))";	
				}
							
				// Stored as the string "True", which the reader compares without regard to case.
				sslParametersHT.put("isSSLEnabled", "True");	
				sslParametersHT.put("urlWithSSL", urlWithSSL);	
				sslParametersHT.put("trustStorePath", trustStorePath);	
				sslParametersHT.put("trustStoreType", trustStoreType);	
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
			}else{
				printOut("Please provide valid key store details");
			}	
		}
		else
		{
			printOut("SSL is not enabled");	
		}			
			
		
		

		// Both branches end up at -5, because defValue is -5 whenever isPassive is set. These
		// defaults are reported unchanged if the helper fails, times out or returns no rows.
		if (isPassive){
	        kbytesSentRate = defValue;
		    kbytesRecvdRate = defValue;			
		}else{
			kbytesSentRate = -5;
			kbytesRecvdRate = -5;			
		}

        // The helper is given this test. Only its done, names and values fields are read
        // afterwards.
        OraRacSqlConHelper helper = new OraRacSqlConHelper(this);	

        boolean retVal = checkForTimeout(helper);	
        ArrayList measureList = null;

        if (retVal) {
            ArrayList namesLocal = helper.names;
            ArrayList valuesLocal = helper.values;
            // Null or empty lists mean the query produced nothing, so the default rates are
            // reported.
            if (namesLocal == null || valuesLocal == null ||
                    namesLocal.size() == 0 || valuesLocal.size() == 0) {
                measureList = new ArrayList();
                measureList.add(new Double(kbytesSentRate));
                measureList.add(new Double(kbytesRecvdRate));
            } else {
                for (int i = 0; i < namesLocal.size(); i++) {
                    String name = (String) namesLocal.get(i);
                    double val = ((Double)
                            valuesLocal.get(i)).doubleValue();
                    if (name.startsWith("bytes sent")) {
                        // With no baseline, a counter that went down (for example after an
                        // instance restart) or a negative interval, only the baseline is stored.
                        // The sent rate then stays at its default for this run.
                        if (prevBytesSent < 0 || prevBytesSent > val ||
                                timeSinceLastTest < 0) {
                            prevBytesSent = val;
                            continue;
                        }

                        // rate is KB/sec
                        kbytesSentRate = (val - prevBytesSent) /
                        (1000.0 * timeSinceLastTest);
                        kbytesSentRate = roundDouble(kbytesSentRate, 4);
                        // A rate whose string form has 16 or more characters is treated as
                        // implausible. Four error lines are logged and the rate is replaced with
                        // -5.
                        if (new Double(kbytesSentRate).toString().length() >=
                                16) {
                            logToErrorFile("Error :",
                                    "OraRacSqlNetTest bytes Sent Rate current value"
                                    ,
                                    val + "");
                            logToErrorFile("Error :",
                                    "OraRacSqlNetTest bytes Sent Rate previous value is "
                                    ,
                                    prevBytesSent + "");
                            logToErrorFile("Error :",
                                    "OraRacSqlNetTest bytes Sent Rate calculated value"
                                    ,
                                    kbytesSentRate + "");
                            logToErrorFile("Error :",
                                    "OraRacSqlNetTest bytes Sent Rate value is too large"
                                    ,
                                    targetHost);
                            kbytesSentRate = -5;
                        }

                        // The baseline moves forward even when the computed rate was rejected.
                        prevBytesSent = val;


                    } else if (name.startsWith("bytes rec")) {
                        // Same baseline rules as for bytes sent, applied to the received counter.
                        if (prevBytesRecvd < 0 || prevBytesRecvd > val ||
                                timeSinceLastTest < 0) {
                            prevBytesRecvd = val;
                            continue;
                        }

                        // rate is KB/sec
                        kbytesRecvdRate = (val - prevBytesRecvd) /
                        (1000.0 * timeSinceLastTest);
                        kbytesRecvdRate = roundDouble(kbytesRecvdRate, 4);
                        if (new Double(kbytesRecvdRate).toString().length() >=
                                16) {
                            logToErrorFile("Error :",
                                    "OraRacSqlNetTest bytes Recvd Rate current value is "
                                    ,
                                    val + "");
                            logToErrorFile("Error :",
                                    "OraRacSqlNetTest bytes Recvd Rate previous value is "
                                    ,
                                    prevBytesRecvd + "");
                            logToErrorFile("Error :",
                                    "OraRacSqlNetTest bytes Recvd Rate calculated value"
                                    ,
                                    kbytesRecvdRate + "");
                            logToErrorFile("Error :",
                                    "OraRacSqlNetTest bytes Recvd Rate value is too large"
                                    ,
                                    targetHost);
                            kbytesRecvdRate = -5;
                        }

                        prevBytesRecvd = val;

                    }
                }
                // The order is fixed: sent rate first, received rate second.
                measureList = new ArrayList();
                measureList.add(new Double(kbytesSentRate));
                measureList.add(new Double(kbytesRecvdRate));
            }


        } else {
            // Timeout path: the helper was stopped, so only the defaults are reported.
            measureList = new ArrayList();
            measureList.add(new Double(kbytesSentRate));
            measureList.add(new Double(kbytesRecvdRate));
        }

        // Set on every run, whatever the outcome.
        errorMsg = new String("Exception while executing OraRacSqlNetTest for target: "
                + targetHost);

        printOut("Adding MeasureList :"+measureList);
        addNewMeasure(measureList);
    }

    /**
     * Waits for the helper to finish its query; if it has not finished when the
     * timeout elapses, the helper is stopped and false is returned.
     */

    private boolean checkForTimeout(OraRacSqlConHelper helper) {

        long elapsedTime = 0;
        long suspendTime = 250;
        long startTime;
        long duration;
		
        // Sleeps in slices of at most 250 ms and checks the helper's done flag after each slice.
        // The measured slice durations are added up and compared with timeout.
        do {
            startTime = System.currentTimeMillis();
            suspendForPeriod(suspendTime);
            if (helper.done) {
                return true;
            }
            duration = System.currentTimeMillis() - startTime;

            // in case sys clock is adjusted
            if (duration < 0) {
                // A negative duration, caused by a backward clock change, counts as one full slice
                // so that elapsed time still grows.
                duration = suspendTime;
            }
            elapsedTime += duration;
			
			
			
            // On timeout the helper is interrupted and given 50 ms to react before stop() ends it,
            // and false tells the caller to report the defaults.
            if (elapsedTime >= timeout) {
                printOut("OraRacSqlNetTest timeout happeneded ... " +
                        elapsedTime);
                double timeInSecs = timeout / 1000;
                helper.interrupt();

                Thread.currentThread().yield();

                try {
                    Thread.currentThread().sleep(50);
                } catch (Exception i) {
                }
                helper.stop();
                return false;
            }

            // Shortens the last slice so the total does not overshoot timeout. With timeout 1000
            // the slices are 250, 250, 250 and 250, and the fourth reaches the check above.
            suspendTime = suspendTime < (timeout - elapsedTime) ?
                    suspendTime : (timeout - elapsedTime);
			
        } while (suspendTime > 0);
		
		
		
        // Same shutdown sequence as the in-loop timeout branch.
        double timeInSecs = timeout / 1000;
        helper.interrupt();

        Thread.currentThread().yield();

        try {
            Thread.currentThread().sleep(50);
        } catch (Exception i) {
        }
        helper.stop();
		
        printOut("OraRacSqlNetTest timeout happeneded ... " + elapsedTime);
        return false;
    }

    /**
     * Sleeps until a wall-clock target, going back to sleep after an early wake-up or an
     * interrupt. Each sleep lasts at least EgAgentCommon.minimumSleep, so the real wait can run
     * past ms.
     */
    public void suspendForPeriod(long ms) {
        long wakeUpAt = System.currentTimeMillis() + ms;
		
        while (ms > 0) {
		
            if (ms < EgAgentCommon.minimumSleep) {
                ms = EgAgentCommon.minimumSleep;
            }
			
            try {
                Thread.sleep(ms);
            } catch (Exception e) {
                printOut("Error :" + e);
            }
            ms = wakeUpAt - System.currentTimeMillis();
			
        }
    }
    /**
     * Rounds d to p decimal places by building a decimal string. When p is zero or less, it rounds
     * half away from zero to an int. Otherwise it adds half a unit in the p-th place and then
     * truncates the scaled fraction.
     */
    private double roundDouble(double d, int p) {

        double rounded = 0;
        int iValue;
        String sValue = "";
		
        if (p <= 0) {
		
            iValue = (int) (d + ((d > 0) ? 0.5 : -0.5));
            sValue = "" + iValue;

        } else {
		
            long pFactor = 1;
            for (int i = 0; i < p; ++i) {
                pFactor *= 10;
            }

            String negSign = "";
            double absD = d;

            if (d < 0) {
                negSign += "-";
                absD = -d;
            }

            // For example, d = 12.34567 and p = 4 give absD = 12.34572, an integer part of 12 and
            // a fraction of 0.34572.
            absD += 0.5 * Math.pow(10, -p);

            int preDec;
            double postDec;
            String postDecString;

            if (absD > 1) {
                preDec = (int) absD;
                postDec = absD - preDec;
                sValue = negSign + preDec;
            } else {
                postDec = absD;
                sValue = negSign + "0";
            }


            if (postDec > 0) {
			
                // Adding 1 keeps the fraction's leading zeros. 1.34572 × 10000 = 13457, dropping
                // the first digit gives 3457, and the result is "12.3457".
                postDec = postDec + 1;
                int postDecInt = (int) (postDec * pFactor);
                postDecString = "" + postDecInt;
                postDecString = postDecString.substring(1);
                sValue = sValue + "." + postDecString;
            }
            // A non-blank result from EgDbInfo.formatValue replaces the string built here.
            String formattedValue = EgDbInfo.formatValue(sValue);
			
            if (formattedValue != null && formattedValue.trim().length() != 0) {
                sValue = formattedValue;
            }

        }
        Double valueD = new Double(sValue);
        // NaN parses to 0 rather than being returned.
        rounded = valueD.isNaN() ? 0 : valueD.doubleValue();

        return rounded;

    }

}
