/*
 * Collects Redis metrics for a monitoring test. The constructor copies test parameters into
 * redisInfo; getMetrics, getKeys and getclientList each open a Jedis connection through
 * getConnection and close it before returning. parseMetrics turns INFO text into nested
 * Hashtables. Those tables are mapped to measure slots through two sections of the eg_measures.ini
 * file held in redisInfo: a name table from Redis metric name to INI name, and an index table from
 * INI name to slot position. The two getRedisMeasure methods combine these lookups, rebuild them
 * when the INI file on disk is newer, and pass the filled lists to addMeasures.
 */
import com.eg.EgInstallInfo;
import com.eg.AgentLogger;
import com.eg.EgUtils;
import com.eg.IniFile;
import org.slf4j.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.jedis.exceptions.JedisDataException;
import redis.clients.jedis.params.ScanParams;
import redis.clients.jedis.resps.ScanResult;

/**
 * Subclasses must let this constructor finish before calling any connection or INI method, because
 * those methods read redisInfo, which the constructor fills.
 */
public abstract class RedisBase  extends GenericTest {

	/**
	 * Holds host, port, SSL flag, credentials, expected role and the loaded INI object; connection
	 * and INI lookups all read from it.
	 */
	public RedisInfo redisInfo 	= null;
	/**
	 * True only when the superclass reports SSH and the OS string equals LINUX, ignoring case; set
	 * once in the constructor.
	 */
	boolean isItAgentLessComp 	= false;
	
	private static final String COLON_DELIMITER 	= ":";
	private static final String COMMA_DELIMITER 	= ",";
	private static final String EQUALS_DELIMITER 	= "=";
	private static final String HASH_DELIMITER 	= "#";
	private static final int REDIS_DEFAULT_PORT  	= 6379;
	private static final String REDIS_DEFAULT_IP  	= "127.0.0.1";
	public static String installDir               = EgInstallInfo.getInstallDir();
	/**
	 * Appended to installDir to form the file path, e.g. installDir "/opt/eg" gives
	 * "/opt/eg/agent/config/eg_measures.ini".
	 */
	private static String iniFilePath      		    = "/agent/config/eg_measures.ini";
	
	public static final Logger logger = AgentLogger.testLogger;
	/**
	 * Field initializers run after super(args) returns, so these strings capture entity,
	 * reportingName and portNo as they stand then; later changes to those fields are not
	 * reflected.
	 */
	protected final String testStart = " " + entity + " - " + "Test cycle START";
	protected final String testEnd   = " " + entity + " - " + "Test cycle END";
	
	protected String logPrefix = " [" + reportingName + COLON_DELIMITER + portNo + "] [" + entity + "] ";
	private String descriptorName="";
	boolean isDescriptorName=false;
	/**
	 * Only the "Connection" key is written in this class; each getConnection call overwrites it
	 * with the latest success text or error message.
	 */
	public  Hashtable hshValidatorList  =new Hashtable();	
	/**
	 * Uptime read by the previous isRedisRestarted call; it stays 0 until the first successful
	 * read, which keeps the first call from reporting a restart.
	 */
	private double previousUpTime = 0.0;
	private boolean isRestarted = false;
		
	/**
	 * Applies the settings in a fixed order, then loads the INI file. An exception escaping any
	 * step is logged and the remaining steps are skipped, so redisInfo can be left only partly
	 * filled.
	 */
	public RedisBase(String[] args){
		super(args);
		
		try{
			logger.info("{} Initializing RedisBase ...", logPrefix);

			redisInfo = new RedisInfo(reportingName);
			
			//Checking for Redis Role
			String expectedRedisRole = getValueForParam("expected_redis_role");
			if(expectedRedisRole != null && expectedRedisRole.length() >0 && ! expectedRedisRole.equalsIgnoreCase("none") ) {
				redisInfo.setRedisRole(expectedRedisRole);
				logger.info("{} Redis Server is configured with expected Redis role :{}", logPrefix, expectedRedisRole);
			}else {
				logger.info("{} Expected REDIS Role is null or empty or none : {}", logPrefix, expectedRedisRole);
				logger.info("{} Continuing without REDIS Role", logPrefix);
				// Unlike username and password, the role is stored even when it is null, empty or
				// none.
				redisInfo.setRedisRole(expectedRedisRole);
			}
			
			//Checking for Redis username authentication
			String redisUsername = getValueForParam("username");
			if(redisUsername != null && redisUsername.length() >0 && ! redisUsername.equalsIgnoreCase("none") ) {
				redisInfo.setRedisUser(redisUsername);
				logger.info("{} Redis Server is enabled with username authentication.", logPrefix);
			}else {
				logger.info("{} REDIS username is null or empty or none : {}", logPrefix, redisUsername);
				logger.info("{} Continuing without username", logPrefix);
			}
			
			//Checking for Redis password authentication
			String redisPass = getValueForParam("Redis_password");
			if(redisPass != null && redisPass.length() >0 && ! redisPass.equalsIgnoreCase("none") ) {
				redisInfo.setRedisPass(redisPass);
				logger.info("{} Redis Server is enabled with password authentication.", logPrefix);
			}else {
				logger.info("{} REDIS password is null or empty or none : {}", logPrefix, redisPass);
				logger.info("{} Continuing without password", logPrefix);
			}
			
			if(this.isSSH && this.alos != null && this.alos.equalsIgnoreCase("LINUX")) {
				
				isItAgentLessComp=true;			
			}else {
				
				isItAgentLessComp = false;
			}
			logger.debug("{} isItAgentLessComp flag : {}", logPrefix ,isItAgentLessComp);
			
			//Checking for LocalHost
			if(targetHost != null && targetHost.length() > 0 && ! targetHost.equalsIgnoreCase("none") ) {
				logger.info("{} Using REDIS IPAddress : {}", logPrefix, targetHost);
				redisInfo.setRedisIp(targetHost);
			}else {
				logger.info("{} REDIS IPAddress is null or empty or none : {}", logPrefix,targetHost);
				logger.info("{} Using Default REDIS IPAddress :", logPrefix, REDIS_DEFAULT_IP);
				redisInfo.setRedisIp(REDIS_DEFAULT_IP);
			}
			
			//Checking for Redis Port configuration.
			if(portNo != null && portNo.length() >0 && ! portNo.equalsIgnoreCase("none") ) {
				try {
					int redisPort = Integer.parseInt(portNo);
					logger.info("{} Using REDIS Port : {}", logPrefix, redisPort);
					redisInfo.setRedisPort(redisPort);
				}catch(NumberFormatException numberFormatException) {
					logger.info("{} Invalid Redis port number :{}", logPrefix, portNo);
					logger.info("{} Using Default REDIS port : {}", logPrefix, REDIS_DEFAULT_PORT);
					redisInfo.setRedisPort(REDIS_DEFAULT_PORT);
				}
			}else {
				logger.info("{} REDIS Port is null or empty or none : {}", logPrefix, portNo);
				logger.info("{} Using Default REDIS port : {}", logPrefix, REDIS_DEFAULT_PORT);
				redisInfo.setRedisPort(REDIS_DEFAULT_PORT);
			}
			
			//Checking for Redis SSL enabled.
			try {
				String redisSsl = getValueForParam("ssl");
				// parseBoolean gives true only for "true" in any letter case; null or any other
				// text turns SSL off.
				boolean ssl = Boolean.parseBoolean(redisSsl);
				redisInfo.setRedisSsl(ssl);
				logger.info("{} Using Redis SSL : {}", logPrefix, redisInfo.isRedisSsl());
			}catch(Exception e) {
				logger.warn("{} Exception while getting ssl param {}",logPrefix,e);
			}
			
			// Must come after the settings above, because it stores the loaded file in redisInfo.
			updateINIFileObject();
			
			logger.info("{} RedisBase initialized successfully", logPrefix);
		}catch(Exception e) {
			logger.warn("{} Exception while initializing RedisBase {}",logPrefix,e);
		}
	}
	
	/**
	 * Returns the names of stream-type keys matching pattern, collected with a SCAN cursor loop on
	 * one connection that is closed in finally.
	 */
	public List getKeys(String pattern,int maxCount) {
		List keys = new ArrayList();
		
		Jedis jedis = null;
		try {
			
			//Getting new connection
			jedis = getConnection();
			ScanParams params = new ScanParams();
			// COUNT is only a per-call hint to SCAN. The loop below runs until the server returns
			// cursor "0", so the total can exceed maxCount.
			params.count(maxCount);
			params.match(pattern);
			String cursor = "0";

			do {
			    ScanResult<String> scanResult = jedis.scan(cursor, params);
			    List<String> result = scanResult.getResult();

			    if(result != null && result.size() > 0) {	
			    	keys.addAll(result);
			    }

			    cursor = scanResult.getCursor();
			} while (!cursor.equals("0"));
			
			// Filtering uses the same open connection, so it must run before the finally block
			// closes it. If SCAN fails, the catch leaves keys holding the unfiltered names
			// collected up to that point.
			keys = getKeyTypeAsStream((ArrayList)keys,jedis);
			
		}catch(Exception ex) {
			logger.warn("{} Exception while getKeysFromClusterNode {}", logPrefix, ex);
			logToErrorFile("ERROR",entity,"Exception occurred in getKeys: : " +ex.getMessage());
		}finally {
			if(jedis != null) {
				jedis.close();
			}
		}
		logger.info("{} RedisBase keys successfully", logPrefix, keys);
		return keys;
	}
	
	/**
	 * Sends one TYPE command per key and keeps only keys reported as stream, in input order. A
	 * failure stops the loop and returns the streams found before it; e.g. failing on the third of
	 * five keys keeps only matches among the first two.
	 */
	public ArrayList getKeyTypeAsStream(ArrayList arrList,Jedis jedis){
		ArrayList arrNewList = new ArrayList();
		String strKey         ="";
		String strType        ="";
		
		try{
			for(int i=0;i<arrList.size();i++)
			{
				strKey =(String) arrList.get(i);
				 strType    = jedis.type(strKey);
				
				if(strType!=null && strType.length()>0 && strType.equalsIgnoreCase("stream"))
					arrNewList.add(strKey);
				
			}
		}
		catch(Exception ex){
			logger.warn("{} Exception while getKeyTypeAsStream {}", logPrefix, ex);
			logToErrorFile("ERROR",entity,"Exception occurred in getKeyTypeAsStream: : " +ex.getMessage());
		}
		 logger.info("{} RedisBase updated keys ", logPrefix, arrNewList);
		return arrNewList;
	}
	/**
	 * Runs INFO for one section on a fresh connection and returns the raw text. It returns null
	 * when the section name is null or empty or when the call fails. The finally block closes the
	 * connection on every path, including the early return.
	 */
	public String getMetrics(String redisCommand) {
		if(redisCommand != null && redisCommand.length()>0) {
			String redisCommandOutput = null;
			Jedis jedisConnection = null;
			try {
				jedisConnection = getConnection();
				if(jedisConnection != null) {
					//Executing info redisCommand
					redisCommandOutput = jedisConnection.info(redisCommand);
					logger.debug("{} Successfully executed the REDIS Command", logPrefix);
				}else {
					logger.info("{} JEDIS Connection object is NULL hence returning null String", logPrefix);
					return redisCommandOutput;
				}
			}catch (Exception e) {
				logger.warn("{} [getRedisMetrics] Exception occured while connecting to Redis..", logPrefix , e);
			}finally {
				closeConnection(jedisConnection);
				jedisConnection = null;
			}			
			logger.debug("{} Result for REDIS Command ["+redisCommand+"] :{}",logPrefix,redisCommandOutput);
			return redisCommandOutput;
		}
		logger.info("{} REDIS_COMMAND is NULL or EMPTY hence returning null String", logPrefix);
		return null;
	}
	/**
	 * Connects with the host, port and SSL flag from redisInfo and tries authentication twice. The
	 * first try sends username plus password when both are set; if that try throws or does not
	 * apply, the second sends the password alone. With no usable password it returns without
	 * sending AUTH. On failure it records the error under "Connection", closes the connection and
	 * rethrows, so it returns a client or throws.
	 */
	public Jedis getConnection() throws Exception{
		Jedis jedis = null;
		
		try {
			jedis = new Jedis(redisInfo.getRedisIp(),redisInfo.getRedisPort(), redisInfo.isRedisSsl());
			
			String redisUser = redisInfo.getRedisUser();
			String redisPwd = redisInfo.getRedisPass();
			logger.debug("{} {}",logPrefix,redisInfo);

			//Authenticate with username - password
			
			try {
				if(redisPwd != null && redisPwd.length() > 0 && ! redisPwd.equalsIgnoreCase("none") && redisUser != null && redisUser.length() > 0 && ! redisUser.equalsIgnoreCase("none")) {
					jedis.auth(redisUser, redisPwd);
					hshValidatorList.put("Connection","connection ok with authenication");					
					logger.trace("{} JEDIS Connection authenticated with username {}, password length :{} .",new Object[] {logPrefix, redisUser, redisPwd.length()});
					logger.debug("{} JEDIS Connection is created successfully with username & password", logPrefix);
					return jedis;
				}
			}catch (Throwable e) {
				logger.warn("{} [getConnection] Error while connecting to Redis Server {}", logPrefix, e);
			}
			
			// A rejected password makes auth throw JedisDataException, which the second outer
			// catch records and rethrows.
			if(redisPwd != null && redisPwd.length() > 0 && ! redisPwd.equalsIgnoreCase("none")) {
				jedis.auth(redisPwd);
				hshValidatorList.put("Connection","connection ok with authenication");
				logger.trace("{} Password authentication is success !!!", logPrefix);
				logger.debug("{} JEDIS Connection is created successfully with password authentication !!!", logPrefix);
				return jedis;
			}else {
				logger.debug("{} REDIS password is null or empty or none : {} Hence returning the JEDIS Connection WITHOUT authenticating.", logPrefix, redisPwd);
				logger.debug("{} JEDIS Connection is created successfully !!!", logPrefix);
				hshValidatorList.put("Connection","connection ok with out authenication");
				return jedis;
			}
			
		}catch(JedisConnectionException connectionError) {
			logger.warn("{} [getConnection] Error while connecting to Redis Server {}", logPrefix, connectionError);
			hshValidatorList.put("Connection","JedisConnectionException:"+connectionError.getMessage());
			closeConnection(jedis);
			throw connectionError;
		}catch(JedisDataException dataError) {
			logger.warn("{} [getConnection] Error while authenticating Redis Server {}", logPrefix, dataError);
			hshValidatorList.put("Connection","dataError:"+dataError.getMessage());
			closeConnection(jedis);
			throw dataError;
		}catch(Exception e) {
			logger.warn("{} [getConnection] Error while authenticating Redis Server {}", logPrefix, e);
			hshValidatorList.put("Connection","Exception:"+e.getMessage());
			closeConnection(jedis);
			throw e;
		}
	}
	
	/**
	 * Follows the same steps as getConnection() but targets the given host and port. It still
	 * takes credentials and the SSL flag from redisInfo and writes the same "Connection" entry.
	 */
	public Jedis getConnection(String ip, int port) throws Exception{
		Jedis jedis = null;
		
		try {
			jedis = new Jedis(ip,port, redisInfo.isRedisSsl());
			
			String redisUser = redisInfo.getRedisUser();
			String redisPwd = redisInfo.getRedisPass();
			logger.debug("{} {}",logPrefix,redisInfo);

			//Authenticate with username - password
			
			try {
				if(redisPwd != null && redisPwd.length() > 0 && ! redisPwd.equalsIgnoreCase("none") && redisUser != null && redisUser.length() > 0 && ! redisUser.equalsIgnoreCase("none")) {
					jedis.auth(redisUser, redisPwd);
					hshValidatorList.put("Connection","connection ok with authenication");					
					logger.trace("{} JEDIS Connection authenticated with username {}, password length :{} .",new Object[] {logPrefix, redisUser, redisPwd.length()});
					logger.debug("{} JEDIS Connection is created successfully with username & password", logPrefix);
					return jedis;
				}
			}catch (Throwable e) {
				logger.warn("{} [getConnection] Error while connecting to Redis Server {}", logPrefix, e);
			}
			
			if(redisPwd != null && redisPwd.length() > 0 && ! redisPwd.equalsIgnoreCase("none")) {
				jedis.auth(redisPwd);
				hshValidatorList.put("Connection","connection ok with authenication");
				logger.trace("{} Password authentication is success !!!", logPrefix);
				logger.debug("{} JEDIS Connection is created successfully with password authentication !!!", logPrefix);
				return jedis;
			}else {
				logger.debug("{} REDIS password is null or empty or none : {} Hence returning the JEDIS Connection WITHOUT authenticating.", logPrefix, redisPwd);
				logger.debug("{} JEDIS Connection is created successfully !!!", logPrefix);
				hshValidatorList.put("Connection","connection ok with out authenication");
				return jedis;
			}
			
		}catch(JedisConnectionException connectionError) {
			logger.warn("{} [getConnection] Error while connecting to Redis Server {}", logPrefix, connectionError);
			hshValidatorList.put("Connection","JedisConnectionException:"+connectionError.getMessage());
			closeConnection(jedis);
			throw connectionError;
		}catch(JedisDataException dataError) {
			logger.warn("{} [getConnection] Error while authenticating Redis Server {}", logPrefix, dataError);
			hshValidatorList.put("Connection","dataError:"+dataError.getMessage());
			closeConnection(jedis);
			throw dataError;
		}catch(Exception e) {
			logger.warn("{} [getConnection] Error while authenticating Redis Server {}", logPrefix, e);
			hshValidatorList.put("Connection","Exception:"+e.getMessage());
			closeConnection(jedis);
			throw e;
		}
	}
	
	/**
	 * Accepts null and closes only when the client reports connected. Close errors are logged
	 * rather than thrown, so it can sit in finally blocks.
	 */
	public void closeConnection(Jedis jedis) {
		if(jedis == null) {
			logger.trace("{} JEDIS Connection null or already closed !!!",logPrefix);
		}else {
			try {
				if(jedis.isConnected()) {
					jedis.close();
					jedis = null;
					logger.debug("{} JEDIS Connection is closed successfully !!!",logPrefix);
				}else {
					jedis = null;
					logger.debug("{} JEDIS Connection is already closed !!!",logPrefix);
				}
			}catch(Exception closeException) {
				logger.warn("{} [closeConnection] Error while closing the Jedis connection {}",logPrefix,closeException);
			}
		}
	}
    /****
     * 
     * This method is used to load the INI File Object into local Memory
     */
	public void updateINIFileObject() {
		// On a load failure, redisInfo keeps whatever IniFile it held before.
		if(iniFilePath != null && iniFilePath.length() != 0 && !iniFilePath.equalsIgnoreCase("none")){
			try{		
				IniFile egMeasures =  new IniFile(installDir + iniFilePath); 
				redisInfo.setEgMeasures(egMeasures);
				logger.debug("{} [updateINIFileObject] updating the INI File : {}", logPrefix, iniFilePath);
			}catch(Exception iniException){
				logger.warn("{} [updateINIFileObject] Exception Occured  : {} {}",new Object[] {logPrefix, iniFilePath,iniException});
			}
		}
	}
	/**
	 * A line counts as descriptor-style when it has both a colon and an equals sign anywhere, e.g.
	 * "db0:keys=5,expires=0" does but "used_memory:1024" does not.
	 */
	private boolean hasDescriptorName(String lineString){
		
		if(lineString != null && lineString.length() >0) {
			if((lineString.indexOf(":")>-1) && (lineString.indexOf("=")> -1))				
				return true;				
			else
				return false;
		}else {
			return false;
		}	
	}	
	/**
	 * True when the delimiter occurs anywhere in the line; null or empty lines give false.
	 */
	public boolean isValidMeasureLine(String lineString, String delimiter) {
		if(lineString != null && lineString.length() >0) {
			if(lineString.indexOf(delimiter)>-1) {
				return true;
			}else {
				return false;
			}
		}else {
			return false;
		}
	}
	/**
	 * Matches "#" anywhere in the line, not only at the start; parseMetrics asks this only after
	 * the colon test has failed.
	 */
	public boolean isValidCategoryLine(String lineString) {
		if(lineString != null && lineString.length() >0) {
			if(lineString.indexOf(HASH_DELIMITER)>= 0) {
				return true;
			}else {
				return false;
			}
		}else {
			return false;
		}	
	}
	
	
	/**
	 * Splits INFO text into lines and returns a one-entry table mapping a category to its
	 * measures. In plain mode each "name:value" line becomes an entry, split at the first colon;
	 * in infoBased mode lines with both ":" and "=" become descriptor tables. All kept entries go
	 * under the last category line seen, e.g. "# Server\nuptime_in_seconds:120" gives
	 * {Server={uptime_in_seconds=120}}. Null input gives {""={}}.
	 */
	public Hashtable parseMetrics(String measureString, boolean infoBased) {
	   
		logger.debug("{} Inside [parseMetrics] the redis measures are being parsed ",logPrefix);

		Hashtable resultTable = new Hashtable();
		
		// Setting empty string if result string is null
		if(measureString == null) {
			// Replaces null with an empty string so the tokenizer gets input and the result
			// becomes the empty-category entry.
			measureString = "";
		}
		
		try {
			StringTokenizer lineTokenizer = new StringTokenizer(measureString, "\n");
			
			String category = "";
			Hashtable nonInfoMeasureTable = new Hashtable();
			Hashtable infoMeasureTable = new Hashtable();
			Hashtable descriptorTable = new Hashtable();
			
			while(lineTokenizer.hasMoreTokens())
			{
				String descriptorName = "";
				String measureName 	= "";
				String measureValue 	= "";
				
				String lineString = lineTokenizer.nextToken().trim();
					
				if(isValidMeasureLine(lineString,COLON_DELIMITER)) {
					
					// E.g. "db0:keys=5,expires=0" gives descriptor "db0" with {keys=5, expires=0}.
					// Each descriptor gets a fresh table, and a repeated descriptor name replaces
					// the earlier table.
					if(infoBased && hasDescriptorName(lineString)){
					 
						descriptorName = lineString.substring(0,lineString.indexOf(":")).trim();
						StringTokenizer measureTokenizer = new StringTokenizer(lineString.substring(lineString.indexOf(":")+1).trim(),COMMA_DELIMITER);
						infoMeasureTable = new Hashtable();
						while(measureTokenizer.hasMoreTokens())
						{
							String measureToken =  measureTokenizer.nextToken();
							if(isValidMeasureLine(measureToken, EQUALS_DELIMITER)) {
								measureName = measureToken.substring(0, measureToken.indexOf(EQUALS_DELIMITER)).trim();
								measureValue = measureToken.substring(measureToken.indexOf(EQUALS_DELIMITER)+1).trim();
							
								//removing colon delimiter from measure names
								measureName = measureName.contains(COLON_DELIMITER) ? measureName.replace(COLON_DELIMITER, "") : measureName;													
								infoMeasureTable.put(measureName,measureValue);
							}
						}
						descriptorTable.put(descriptorName,infoMeasureTable);
						
					}else {
						
						// Only the first colon splits the line, so "peer:host:6379" gives name
						// "peer" and value "host:6379". In infoBased mode, lines stored here are
						// not returned, so they are dropped.
						measureName = lineString.substring(0, lineString.indexOf(":")).trim();
						measureValue = lineString.substring(lineString.indexOf(":")+1).trim();
						nonInfoMeasureTable.put(measureName, measureValue);
					}
				}else if(isValidCategoryLine(lineString)) {
					// "# Keyspace" becomes "Keyspace": the first character is dropped and the rest
					// trimmed.
					category = lineString.substring(1).trim();
				}				
			}				
			// Only one of the two tables is returned, chosen by the infoBased flag.
			if(infoBased) {
				logger.debug("{} [parseMetrics] the result table is info based ",logPrefix);
				
				resultTable.put(category, descriptorTable);		
				
			}else {
				logger.debug("{} [parseMetrics] the result table is non-info based ",logPrefix);
				
				resultTable.put(category, nonInfoMeasureTable);				
			}		
		}catch(Exception e) {
			logger.warn("{} [parseMetrics] Exception occured while fetching the values from testTable ",logPrefix,e);					
		}
		
		logger.info("{} [parseMetrics] The Resultant table of parsed metrics : \n {}", logPrefix, resultTable);		
		return resultTable;
	}
	/**
	 * Reads the file's timestamp from disk through IniFile.getLastModified, not from the loaded
	 * object; the measure methods compare it with their lastModifiedTime argument.
	 */
	public long getModifiedTime()
	{
		IniFile egMeasures =  redisInfo.getEgMeasures();	
		long last = IniFile.getLastModified(installDir + iniFilePath);
		logger.info("{} [getModifiedTime] The INI File : {} was modified latestly on {}",new Object[] {logPrefix, iniFilePath, last});
		egMeasures =null;
		return last;		
	}
	/**
	 * Maps each key in the given INI section to its value, which the measure methods parse as a
	 * slot index, e.g. an entry Uptime=2 gives {Uptime="2"}. It reads the IniFile last loaded by
	 * updateINIFileObject.
	 */
	public Hashtable getIndexTable(String redisIndexSubject)
	{
		IniFile egMeasure = redisInfo.getEgMeasures();
		String[] indexTable =  egMeasure.getVariables(redisIndexSubject);
		Hashtable indexMappingTable = new Hashtable();
		for(int i=0;i<indexTable.length;i++)
		{
			indexMappingTable.put(indexTable[i],egMeasure.getValue(redisIndexSubject,indexTable[i]));
		}
		logger.info("{} [getIndexTable] returning the table of INI name and index of the Subject {} in indexMappingTable : {}",new Object[] {logPrefix, redisIndexSubject,indexMappingTable});
		indexTable =  null;
		egMeasure = null;
		return indexMappingTable;
	}
	/**
	 * Inverts a section so Redis metric names map back to INI keys, e.g. an entry
	 * Uptime=uptime_in_seconds gives {uptime_in_seconds="Uptime"}.
	 */
	public Hashtable getNameTable(String redisNameSubject)
	{
		IniFile egMeasure = redisInfo.getEgMeasures();
		String[] nameTable =  egMeasure.getVariables(redisNameSubject);
		Hashtable nameMappingTable = new Hashtable();
		for(int j=0;j<nameTable.length;j++)
		{
			String name = egMeasure.getValue(redisNameSubject,nameTable[j]);
			String versionBasedNameing="";
			// A comma-separated value maps each listed name to the same INI key, e.g.
			// UsedMem=used_memory,mem_used gives two entries both pointing to "UsedMem".
			if(name.contains(COMMA_DELIMITER))
			{
				StringTokenizer stringTokenizer = new StringTokenizer(name, COMMA_DELIMITER);
				while(stringTokenizer.hasMoreTokens())
				{
					versionBasedNameing = stringTokenizer.nextToken();
					nameMappingTable.put(versionBasedNameing,nameTable[j]);
				}
			}
			else
			{
				nameMappingTable.put(name,nameTable[j]);
			}
		}
	
		logger.info("{} [getNameTable] returning the table of redis name and INI name of the Subject {} in nameMappingTable : ",new Object[] {logPrefix,redisNameSubject,nameMappingTable});
		nameTable =  null;
		egMeasure = null;
		return nameMappingTable;
	}
	/**
	 * Returns the Redis metric names, i.e. the keys of getNameTable, in Hashtable order, which is
	 * not the INI order.
	 */
	public ArrayList getNameList(String redisNameSubject)
	{
		ArrayList redisNameList = new ArrayList();
		Hashtable nameMappingTable = getNameTable(redisNameSubject);
		Iterator names = (Iterator) nameMappingTable.keys();
		String name;
		while(names.hasNext())
		{
			name=(String) names.next();
			redisNameList.add(name);
		}
		logger.info("{} [getNameList] returning the list of redis name of the Subject {} in redisNameList : {}",new Object[] {logPrefix,redisNameSubject,redisNameList});
		names = null;
		nameMappingTable = null;
		return redisNameList;
	}

	/**
	 * Builds a list of size slots, each -5.0, e.g. size 3 gives [-5.0, -5.0, -5.0]; slots that no
	 * metric sets keep -5.0.
	 */
	public ArrayList finalMeasures(int size)
	{
		ArrayList measure = new ArrayList();
		for(int z=0;z < size ;z++)
		{ 
			measure.add(new Double(-5.0));
		}
		logger.trace("{} [finalMeasures] creating and initializing the measure list ",logPrefix);
		return measure;
	}
	/**
	 * Fills one measure list from each metric whose name is in redisNameList. It routes the name
	 * through measureNameTable to an INI name and through measureIndexTable to a slot, then calls
	 * addMeasures once per top-level key. E.g. uptime_in_seconds=120 with name table
	 * {uptime_in_seconds=Uptime} and index table {Uptime=2} sets slot 2 to 120.0.
	 */
	public void getRedisMeasureNonInfoBased(Hashtable metricObject,String nameSubject,String indexSubject,Hashtable measureIndexTable,Hashtable measureNameTable,ArrayList redisNameList,long lastModifiedTime)
	{ 
		if(metricObject==null || metricObject.size()==0){
			logger.debug("{} [getRedisMeasureNonInfoBased]  metricObject is null or empty ,thus returning null",logPrefix);
			return;		
		}
		
		try{
		
			// When the INI file on disk is newer than lastModifiedTime, the three lookup tables
			// are rebuilt from it and used for this call.
			long modifiedTime = getModifiedTime();
			if((modifiedTime-lastModifiedTime)>0)
			{
				updateINIFileObject();
				measureIndexTable = getIndexTable(indexSubject);
				measureNameTable = getNameTable(nameSubject);
				redisNameList = getNameList(nameSubject);
			}
			logger.debug("{} metricObject : {}",logPrefix,metricObject);
			logger.debug("{} measureIndexTable : {}",logPrefix,measureIndexTable);
			logger.debug("{} measureNameTable  : {}",logPrefix,measureNameTable);
			logger.debug("{} redisNameList     : {}",logPrefix,redisNameList);
			
			// Created once before the loop, with measureCount slots from the superclass.
			ArrayList measure=finalMeasures(measureCount);
			Iterator testKeys = (Iterator) metricObject.keys();			
			while(testKeys.hasNext()){
				String testKey = (String) testKeys.next();
				Hashtable	testKeyValue	=	null ;
				try{
					testKeyValue = (Hashtable) metricObject.get(testKey);					
					logger.debug("{} [getRedisMeasureNonInfoBased] The Metric key and value table is : ",logPrefix,testKeyValue);
				} catch (Exception testKeyException) {
					logger.warn("{} [getRedisMeasureNonInfoBased] Exception occured while fetching the values from testTable {}",logPrefix,testKeyException);
				}
				if(testKeyValue != null && testKeyValue.size()>0){
					Iterator metricKeys = (Iterator) testKeyValue.keys();
					while(metricKeys.hasNext()){
							String metricKey = (String) metricKeys.next();
							Object metricKeyValue = null;
							try{
								metricKeyValue = testKeyValue.get(metricKey);
							} catch (Exception metricException) {
								logger.warn("{} [getRedisMeasureNonInfoBased] Exception occured while getting fetching the values from metricTable {}",logPrefix,metricException);
							}				
						if(redisNameList.contains(metricKey)){
							String metricName = (String) measureNameTable.get(metricKey);
							// The index lookup and parse sit outside the inner try, so a name with
							// no index entry or a non-numeric index ends the whole pass through
							// the outer catch. A non-numeric value, or an index outside
							// 0..measureCount-1, is caught by the inner catch, and that slot keeps
							// its previous value.
							int  index        = Integer.parseInt(measureIndexTable.get(metricName).toString());
							try{				
								double value  = Double.parseDouble(metricKeyValue.toString());
								measure.set(index,new Double(value));
								logger.debug("{} [getRedisMeasureNonInfoBased] index : {} ==> metric name : {} value: {}",new Object[] {logPrefix,index,metricKey,value});
							} catch (Exception parseException) {
								logger.warn("{} [getRedisMeasureNonInfoBased] Exception occured while parsing String to Double {}",logPrefix,parseException);		
							}	
						  }
					} //inner while ends metrickey
					logger.info("{} [getRedisMeasureNonInfoBased]  The ArrayList  measure contains = {}",logPrefix,measure);
					addMeasures(measure);
				}//end if 
			}//outer while ends testKey	
		} 
		catch(Exception redisMeasureException)	
		{
				logger.warn("{} Exception occurred in [getRedisMeasureNonInfoBased] {}",logPrefix,redisMeasureException);
		} 
		
	}//end getRedisMeasureNonInfoBased method

	//getRedisMeasureInfoBased method starts
	public void getRedisMeasureInfoBased(Hashtable metricObject,String nameSubject,String indexSubject,Hashtable measureIndexTable,Hashtable measureNameTable,ArrayList redisNameList,long lastModifiedTime)
	{ 	
		if(metricObject == null || metricObject.size() == 0)
		{
			logger.debug("{} [getRedisMeasureInfoBased]  metricObject is null or empty ,thus returning null",logPrefix);
			return;		
		}
		
		try{
			// As in the non-info version, a newer INI file on disk causes the lookup tables to be
			// rebuilt for this call.
			long modifiedTime = getModifiedTime();
			if((modifiedTime-lastModifiedTime)>0)
			{
				  updateINIFileObject();
				  measureIndexTable = getIndexTable(indexSubject);
				  measureNameTable = getNameTable(nameSubject);
				  redisNameList = getNameList(nameSubject);
				  lastModifiedTime = modifiedTime;
			} 
			logger.debug(" metricObject      : {}", metricObject);
			logger.debug(" measureIndexTable : {}", measureIndexTable);
			logger.debug(" measureNameTable  : {}",measureNameTable);
			logger.debug(" redisNameList     : {}",redisNameList);
			
				
			ArrayList measure=finalMeasures(measureCount);
			Iterator testKeys = (Iterator) metricObject.keys();
			while(testKeys.hasNext())
			{
				String testKey = (String) testKeys.next();
				logger.debug("{} [getRedisMeasureInfoBased] The Test Name is  : {}",logPrefix,testKey);
				Hashtable testKeyValue = null;
				try{
						testKeyValue = (Hashtable) metricObject.get(testKey);
						logger.debug("{} [getRedisMeasureInfoBased] The Discriptor Table is : {}",logPrefix,testKeyValue);
						
				} catch (Exception testKeyException) {
					logger.warn("{} [getRedisMeasureInfoBased] Exception occured while fetching the values from testTable {}",logPrefix,testKeyException);
				}
				if(testKeyValue != null && testKeyValue.size()>0)
				{
					Iterator discriptorKeys = (Iterator) testKeyValue.keys();
					while(discriptorKeys.hasNext())
					{
						String discriptorKey = (String) discriptorKeys.next();
						Hashtable discriptorKeyValue = null;
						try{
							discriptorKeyValue = (Hashtable) testKeyValue.get(discriptorKey);
								
						} catch (Exception discriptorException) {
							logger.warn("{} [getRedisMeasureInfoBased] Exception occured while getting fetching the values from discriptor table {}",logPrefix,discriptorException);
						}
						// descriptorName and isDescriptorName are instance fields, so after the
						// call they hold the last descriptor visited.
						isDescriptorName = true;
	                    descriptorName = discriptorKey;
						if(discriptorKeyValue != null && discriptorKeyValue.size()>0)
						{
							Iterator metricKeys = (Iterator) discriptorKeyValue.keys();
							while(metricKeys.hasNext())
							{
								String metricKey = (String) metricKeys.next();
								Object metricKeyValue = null;
								try{
									metricKeyValue = discriptorKeyValue.get(metricKey);
								} catch (Exception metricException) {
									logger.warn("{} [getRedisMeasureInfoBased] Exception occured while getting fetching the values from metric table {} {}",new Object[] {logPrefix,discriptorKeyValue,metricException});
								}
								
								if(redisNameList.contains(metricKey))
								{
									String metricName = (String) measureNameTable.get(metricKey);
									int  index = Integer.parseInt(measureIndexTable.get(metricName).toString());
									try{				
										double value = Double.parseDouble(metricKeyValue.toString());
										measure.set(index,new Double(value));
									 	logger.debug("{} [getRedisMeasureInfoBased] discriptor : {} index : {} ==> metric name : {} value : {}",new Object[] {logPrefix,descriptorName,index,metricKey,value});
									} catch (Exception parseException) {
										logger.warn("{} [getRedisMeasureInfoBased] Exception occured while parsing String to Double {}",logPrefix,parseException);		
									}	
								}//end if list contains metricKey
						
							} //inner while ends metrickey
	
						 	logger.info("{} [getRedisMeasureInfoBased] {},The ArrayList  measure contains = ",new Object[] {logPrefix,descriptorName, measure});
							// Reached only for descriptors whose metric table is non-empty; empty
							// or missing descriptor tables are not reported.
							addMeasures(descriptorName,measure);
						
						}//end if discriptor 
					}//outer while ends  discriptorkey
				}	
			}//outer while ends testKey		
				
				
		} catch(Exception redisMeasureException)	{
			logger.warn("{} Exception occurred in [getRedisMeasureNonInfoBased] {}",logPrefix,redisMeasureException);
		} 
	}//end getRedisMeasureInfoBased method

	/**
	 * Reports a restart when uptime is lower than the previous reading, and always stores the new
	 * uptime. A failed INFO call, for example one that returns null, leaves "Server" missing;
	 * serverKey is then null and the call reports no restart.
	 */
	public boolean isRedisRestarted()
	{
		String serverString = getMetrics("Server");
		Hashtable results = parseMetrics(serverString,false);			
		
		// In plain mode parseMetrics keys the table by the last "#" line, which for an INFO server
		// reply is "Server".
		Hashtable serverKey = (Hashtable) results.get("Server");
		Object serverUpTime = serverKey == null ? null : serverKey.get("uptime_in_seconds");
		
		try{
			// A missing uptime makes serverUpTime null, so toString throws here and the catch
			// returns false with previousUpTime unchanged.
			double upTime = Double.parseDouble(serverUpTime.toString());
         	logger.debug("{} The up time of Redis : {}",logPrefix,upTime);
         	logger.debug("{} The previous uptime of Redis : {}",logPrefix,previousUpTime);
			// E.g. a previous reading of 5000 and a current reading of 120 gives true; on the
			// first call previousUpTime is 0, so the result is false.
			if(previousUpTime>upTime && previousUpTime>0) 
			{
				isRestarted = true;
				previousUpTime = upTime;
				logger.debug("{} [getRedisMeasureForCommandStats] Redis Server has been restarted......",logPrefix);
			}
			else{
					isRestarted = false;
					previousUpTime=upTime;
			}
	
		} catch(Exception exception){
			logger.warn("{} [getRedisMeasureForCommandStats] Exception occured while parsing the String to Double {}",logPrefix,exception);
			isRestarted = false;
		}
		logger.debug("{} Is Redis server restarted : {}",logPrefix, isRestarted);
		return isRestarted;
	}
	
	 
	/****
	 * 
	 * This methos is used to get the Client list.
	 * 
	 * @return Client List 
	 */
	public String getclientList(){
		
	    Jedis jedis	= null;
		String clientList = "";
				
		try{
	
			jedis = getConnection();
			if(jedis == null)
			{
			  logger.debug("[getRedisMeasureClient] [getclientList] jedis is returning null...");			  
			}
			else
			{
			  clientList	= jedis.clientList();
			  logger.debug("[getRedisMeasureClient] [getclientList] The Client List is :  \n {}", clientList);			 
			  // The client is closed here and passed to closeConnection again in finally, which
			  // closes it only if it still reports connected.
			  jedis.close();	
			}
			 				 	
		} catch (Exception e){
			logger.warn("{} {}",logPrefix, e);		
		} finally{
			closeConnection(jedis);
		}
		return clientList;
	}
	
	/******
	*
	* to convert an input size to a desired size
	*
	* Input data = String 		the input size
	* Input src = String 		the input size unit
	* Input dest= String 		the desired size unit
	*
	* returns the converted value, or null on failure
	*/
	
	public String convertMemoryValues(String inputData , String srcUnit ,String  targetUnit){

	   try {
		   // Any exception from EgUtils is logged at trace level only, and the method then returns
		   // null.
		   return EgUtils.convertMemoryValues( inputData , srcUnit , targetUnit);
		} catch (Exception e){
			logger.trace("{} The ClientDetails are {}",logPrefix,e.getMessage());
		}
		return null;
	}
}
