/*
 * Turns the business-transaction data that a Node.js APM component pushes to the agent into
 * per-pattern measures and drill-down rows. computeMeasures runs each cycle. It looks up the
 * component by GUID and, while the component's status is NONE, retries getOffLoadData to fill
 * sourceTable. It then pushes prop and threshold changes to the component and passes sourceTable
 * to computeBTMData. computeBTMData merges pattern names that differ only in case, reports count
 * and average values through addNewMeasure, and runs formatSource over the slow, error, all and
 * stalled transaction lists. That fills the per-pattern tables that the public getters read by
 * pattern name.
 */
import com.eg.AgentLogger;
import com.eg.apm.APMComponent;
import com.eg.apm.APMComponentIDRepository;
import com.eg.apm.APMConfigUtils;
import com.eg.apm.APMLanguage;
import com.eg.apm.ComponentWatcherTracker;
import com.eg.apm.NodeAPMComponent;
import com.eg.apm.SnapShotTakerWatcher;
import com.eg.apm.Status;
import com.eg.apm.UserAgentUtil;
import com.eg.apm.util.UrlParamMaskHelper;
import com.eg.jtm.DataBaseUtils;
import com.eg.jtm.MethodInfo;
import com.eg.jtm.PropsManager;
import com.eg.jtm.UPDManager;
import org.objectweb.asm.Type;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.URLName;

/**
 * Holds the result tables of one measure cycle. They are recreated inside computeMeasures once the
 * component is found, so between cycles the getters return the data of the latest completed pass.
 */
public abstract class NodeTransTestBase extends NodeBTMBase{


	/**
	 * Maps each pattern name to a Hashtable of that pattern's data ("patternData", "SlowURLLists"
	 * and so on), as returned by UPDManager.getMeasures; computeMeasures replaces it with an empty
	 * table before any offload attempt.
	 */
	protected Hashtable  sourceTable  ;	

	protected static final String logPrefix = "NodeTransTestBase";

	/**
	 * Static cache shared by every instance, mapping a JDBC connection string to the details
	 * DataBaseInfo derived from it; this class only adds entries, so each string is parsed once
	 * per JVM.
	 */
	protected static final Hashtable<String,Hashtable<String,String> > dbConnectionDetails = new Hashtable<String,Hashtable<String,String> >();

	/**
	 * Pattern name to the list of 43-element rows that formatSource builds from that pattern's
	 * slow transactions; the stalled, error and all tables below hold the same row shape for their
	 * own lists.
	 */
	protected Hashtable slowURLTable = null ;		

	protected Hashtable stalledURLTable = null ;

	protected Hashtable errorURLTable = null ;	

	protected Hashtable allURLTable = null ;		

	/**
	 * Pattern name to the combined "EXTRA" detail entries that formatSource produced for the slow,
	 * error, all and stalled lists of that pattern.
	 */
	protected Hashtable externalTable = null ;	

	/**
	 * Recreated empty each cycle and read by getStackTraceTable, keyed by pattern name.
	 */
	protected Hashtable stackTraceTable = null ;

	/**
	 * Rebuilt each cycle from the second threshold entry of every result, mapping an info key to a
	 * bound string such as "2000.0/8000.0".
	 */
	protected Hashtable recentThresholdTable = null;

	/**
	 * Passed with recentThresholdTable to getModifiedThresholdPatterns so that only changed
	 * thresholds are sent; this class never reassigns it.
	 */
	protected Hashtable previousThresholdTable = new Hashtable();	

	/**
	 * App and tier names read at the last checkForAppNameChanges call; replaced after each
	 * comparison so the next call only reports new differences.
	 */
	protected HashMap previousAppNameTable = new HashMap();

	/**
	 * Rounds to at most four decimals; results are parsed back to double, e.g. 2/3*100 gives
	 * "66.6667" and then 66.6667.
	 */
	protected static final DecimalFormat formatter = new DecimalFormat( "#.####" );	 	

	/**
	 * Makes the first pass through the MANAGED_OFFLOAD branch push the props once, even when the
	 * component has not asked for them.
	 */
	private boolean isFirstTime = true;

	/**
	 * Header values this long or longer are cut down in getHeaderString to their first 10 and last
	 * 10 characters around " ... ".
	 */
	private static final int MAX_HEADER_VALUE_LIMIT = 500;
	
	/** The session user mapping. */
	private HashMap sessionUserMapping = null;

	/**
	 * Set to 200 by getOffLoadData when data arrives; computeMeasures only processes sourceTable
	 * while it is 200.
	 */
	protected int status_code;
	
	/**
	 * Builds the log prefix used by every log line here, e.g. reportingName "app1" and port 3000
	 * give "[app1:3000] [NodeTransTestBase]".
	 */
	public NodeTransTestBase( String[] args ){
		super( args );
		loggerDispStr = new StringBuilder("[").append( reportingName ).append(":").append( portNo ).append( "] [").append( logPrefix ).append("]").toString();
		needAgentlessDD = true;
		isNewDynamicInfoTest = true;
	}

	/*
	 * Pushes the current props, without the unwanted ones, to the component
	 */
	private void checkForPropsChanges( String[] propsOrder, NodeAPMComponent component, String[] unwantedPropsDetails ){
		// Does nothing when the component has no PropsManager, so nothing is sent and the
		// component keeps its old props.
		PropsManager propsManager = component.getPropsManager();
		if( propsManager != null ){
			// The configured values, in propsOrder order with NodeID last, go to the manager
			// first, so the BTM prop map copied next already reflects them.
			ArrayList propsValuesByOrder = makePropsListForOffload( propsOrder );
			propsManager.handlePropChangesFromTest( propsValuesByOrder, entity );
			HashMap modifiedPropsTable = new HashMap( propsManager.getBTMprops() );
			// unwanted details
			removeUnwantedPropsDetails( modifiedPropsTable, unwantedPropsDetails );
			HashMap propsData = new HashMap();
			// Added after the unwanted keys are removed, so Socket_Timeout is always sent, even
			// when it is listed as unwanted.
			modifiedPropsTable.put( "Socket_Timeout", getValueForParam( "timeout" ) );
			propsData.put( "PropsTable", modifiedPropsTable );
			propsData.put( "Entity", entity );
			component.setPropsDetails( entity, propsData );
			AgentLogger.testLogger.debug( "{} {} is registered with Props {} ", loggerDispStr, component.getID(), propsData );
		}
	}

	/**
	 * A null or empty array leaves the table unchanged; keys that are absent are ignored.
	 */
	private void removeUnwantedPropsDetails( HashMap modifiedPropsTable, String[] unwantedPropsDetails ){
		if( unwantedPropsDetails != null && unwantedPropsDetails.length >= 1 ){
			for( int i = 0; i < unwantedPropsDetails.length; i++ ){
				String propsKey = unwantedPropsDetails[ i ];
				if( modifiedPropsTable.containsKey( propsKey ) )
					modifiedPropsTable.remove( propsKey );
			}
		}
	}

	/**
	 * Unlike checkForPropsChanges, which sends the whole prop table under "PropsTable", this sends
	 * only the entries that getModifiedProps reports as changed, under "ModifiedPropsTable"; when
	 * nothing changed, nothing is sent.
	 */
	private void checkForAppNameChanges( NodeAPMComponent component ){
		// change in the props
		HashMap modifiedPropsTable = new HashMap(); 
		HashMap propsData = new HashMap();
		// current table
		HashMap currentAppNameTable = getAppNameTierNameFromIni( new HashMap() );
		// check for modifications
		HashMap modifiedAppTable = getModifiedProps( currentAppNameTable, previousAppNameTable );
		// modifiedPropsTable starts empty, so after this it holds exactly the changed app and tier
		// entries.
		modifiedPropsTable.putAll( modifiedAppTable );
		// copy it for next check
		previousAppNameTable = currentAppNameTable;
		AgentLogger.testLogger.debug( "{}  currentAppNameTable: {} ,  previousAppNameTable: {} , modifiedAppTable: {} ", loggerDispStr, currentAppNameTable, previousAppNameTable, modifiedAppTable );
		if ( modifiedPropsTable != null && modifiedPropsTable.size() > 0 ) {			
			propsData.put( "ModifiedPropsTable", modifiedPropsTable );
			propsData.put( "Entity", entity );			
			component.setPropsDetails( entity, propsData );
			AgentLogger.testLogger.debug( "{}  propsData: {} ", loggerDispStr, propsData );
		}else {
			AgentLogger.testLogger.trace( "{}  No difference in props table:" ,loggerDispStr  );
		}
	}	

	/**
	 * Runs one measure cycle. Offload and config pushes happen only in the MANAGED_OFFLOAD state;
	 * a component still in NONE ends the cycle before any BTM data is processed, and a missing
	 * component ends it before the tables are reset.
	 */
	public void computeMeasures( Hashtable measureTable, String[] propsOrder, String[] unwantedPropsDetails ){

		// Called before the repository lookup that uses apmComponentGUID.
		getJvmGuid();
		// get the component
		NodeAPMComponent component = ( NodeAPMComponent )  APMComponentIDRepository.getRepository().getAPMComponent( apmComponentGUID );

		// Component Not Found
		if ( component == null ) {
			AgentLogger.testLogger.warn( "{} Component [{}] - {} is not available in the Repository", loggerDispStr, apmComponentGUID, NodeID );
			// Returns before the tables are recreated, so the getters keep serving the previous
			// cycle's data.
			return;
		}

		component.printAPMRepositoryDetails( AgentLogger.testLogger );		

		// debug logs
		if ( AgentLogger.testLogger.isDebugEnabled() ) {   
			AgentLogger.testLogger.debug( "{}  Component {} - {} is available in the Repository", loggerDispStr, apmComponentGUID, NodeID );
			ConcurrentHashMap<String, APMComponent> allIds =  APMComponentIDRepository.getRepository().getComponentRepository();
			AgentLogger.testLogger.debug( "{} ALL ID's : {} " , loggerDispStr , allIds);
		}

		// Records whether this call already pulled data, so the later MANAGED_OFFLOAD blocks do
		// not call getOffLoadData a second time.
		boolean btmOffloadResult = false;

		//initialize the values
		slowURLTable = new Hashtable();		
		stalledURLTable = new Hashtable();
		errorURLTable = new Hashtable();	
		allURLTable = new Hashtable();		
		externalTable = new Hashtable();		
		stackTraceTable = new Hashtable();
		sourceTable  = new Hashtable();

		recentThresholdTable = new Hashtable();

		// try to get data via push mode while the mode is still unknown
		if( component.getStatus() == Status.NONE ){
			// Up to 10 attempts with a 3-second sleep after each one, including the last, so a
			// component that never answers costs about 30 seconds. A successful fetch also ends
			// the loop even if the status stays NONE, because the loop condition tests
			// btmOffloadResult.
			int retryCount = 1;
			while ( ! btmOffloadResult && ( retryCount <= 10 ) ) {
				AgentLogger.testLogger.trace("{} Component {} - {} - Trying to get data from PUSH MODE " , loggerDispStr, apmComponentGUID , NodeID );
				btmOffloadResult = getOffLoadData( component );
				if( btmOffloadResult && component.getStatus() == Status.MANAGED_OFFLOAD ){
					AgentLogger.testLogger.debug( "{} Component {} - {} is registered as {} " , loggerDispStr, apmComponentGUID , NodeID , Status.MANAGED_OFFLOAD );
					break;
				} 
				// check if the component is offloaded when it is parallely trying to offload the data
				if( component.getStatus() == Status.MANAGED_OFFLOAD ){
					break;
				}
				retryCount++;
				// sleep for 3 seconds before doing retry
				try{
					Thread.sleep( 3000 );
				}catch( Exception e ){
				}
			}// end of retryCount
		}//get data from Push Server mode

		if( component.getStatus() == Status.MANAGED_OFFLOAD ){

			// component is still pushing data to eGTest
			boolean heartBeating = ( component.getHeartbeatStatus() == Status.HEART_BEATING );

			// Fetches only when nothing was fetched yet and the component still reports
			// HEART_BEATING; a component that stopped heart-beating keeps the empty sourceTable.
			if ( ! btmOffloadResult && heartBeating ) {
				btmOffloadResult = getOffLoadData( component );
			}	
			// override with agentless apm configs
			if( meAgentless ){
				String componentGUID = component.getID();
				long lastUpdateTime = component.getLastUpdatedTimeOfCommonFile();
				HashMap commonGUIDProps = APMConfigUtils.getInstance().getCommonGUIDProps( componentGUID, lastUpdateTime, APMLanguage.NODEJS );
				if( commonGUIDProps != null && commonGUIDProps.size() > 0 ){
					component.setCommonGUIDConfiguration( commonGUIDProps );
				}
			}
			// this piece of code is update the props details given from UI
			if(  component.isPrepareBtmTestConfigs( entity ) ){
				AgentLogger.testLogger.info( "{} [eGTest_Config_Request] Preparing BTM configs for {} - {} - {}" , loggerDispStr, NodeID, apmComponentGUID, entity );
				checkForPropsChanges( propsOrder, component, unwantedPropsDetails );
				// set with false
				component.setPrepareBtmTestConfigs( entity, false );	
				// override with agentless apm configs
				if( meAgentless ){
					String componentGUID = component.getID();
					// Passes -1 instead of the last update time used above, and again applies the
					// result only when it is non-empty.
					HashMap commonGUIDProps = APMConfigUtils.getInstance().getCommonGUIDProps( componentGUID, -1, APMLanguage.NODEJS );
					if( commonGUIDProps != null && commonGUIDProps.size() > 0 ){
						component.setCommonGUIDConfiguration( commonGUIDProps );
					}
				}
			}
		}
		if( component.getStatus() == Status.NONE ){
			AgentLogger.testLogger.warn( "{} Unable to get data for the component via PUSH MODE {} - {} - Current mode is {} , Ensure that server is up and running on BTM PUSH MODE ", loggerDispStr, apmComponentGUID, NodeID, component.getStatus() );
		}

		// build the threshold table from the configured upper bounds
		Enumeration ee = results.keys();		
		// maxBound is the fallback bound written into the entries that have fewer than two
		// non-negative bounds.
		long maxBound = getMaxStalledLimit4None();
		while( ee.hasMoreElements() ){
			String key = ( String ) ee. nextElement();
			EgResultSet e = ( EgResultSet ) results.get( key );
			Threshold[] thresholds = e.thresholds;
			if( thresholds != null && thresholds.length > 1 ){
				// Reads the second threshold entry, so a measure with fewer than two threshold
				// entries is skipped.
				Threshold thresh = thresholds[ 1 ];
				double[] upperBound = thresh.getUpperBound();
				if( upperBound == null || upperBound.length == 0 )
					continue;
				// A key of the form "<site><separator><info>" is cut to the part after the first
				// siteAndInfoSeparator, and a leading "+" is dropped; a separator at position 0 is
				// not treated as one.
				String infoKey = key;				 
				int ind = key.indexOf( siteAndInfoSeparator );
				if ( ind > 0 ) 
					infoKey = key.substring( ind + 1 );
				if ( infoKey.startsWith( "+" ) ) {
					infoKey = infoKey.substring( 1 ); 
				}
				// With a single bound the value itself is not used: maxBound 60000 gives
				// "60000/Unlimited".
				if( upperBound.length == 1 ){
					String lowerBound = "Unlimited";
					String upperBoundString = maxBound + "/" + lowerBound;
					recentThresholdTable.put( infoKey, upperBoundString );
				}else if( upperBound.length >= 2 ){
					// Entries at or above zero count as set; the stored string depends on how many
					// are set.
					boolean[] values  = new boolean[ upperBound.length ];
					int postiveCount = 0;
					for( int i = 0; i < upperBound.length; i ++ ){
						if( upperBound[ i ] >= 0 ){
							values[ i ]= true;
							postiveCount++;
						}
					}
					StringBuilder builder = new StringBuilder();
					// One set bound, e.g. {-1, 4000} with maxBound 60000, gives
					// "Unlimited#60000/4000.0".
					if( postiveCount == 1 ){
						builder.append( "Unlimited" ).append( "#" ).append( maxBound ).append( "/" );
						for( int i = 0; i < values.length; i ++ ){
							if( values[ i ] ){
								builder.append( upperBound[ i ] );
								break;
							}
						}
					}else if( postiveCount == 2 ){
						boolean stalledFound = false;
						for( int i = 0; i < values.length; i ++ ){
							if( values[ i ] ){
								if( stalledFound ){
									builder.append( upperBound[ i ] );
									break;
								}
								builder.append( upperBound[ i ] ).append( "/" );
								stalledFound = true;
							}
						}
					}else if( postiveCount == 3 ){
						// With three set bounds, indices 0 and 2 are used whichever entries are
						// set, e.g. {1000, 2000, 3000} gives "1000.0/3000.0".
						builder.append( upperBound[ 0 ] ).append( "/" ).append( upperBound[ 2 ] );
					}
					// With zero, or more than three, set bounds the builder stays empty and the
					// key gets no entry.
					if( builder.length() > 0 )
						recentThresholdTable.put( infoKey, builder.toString() );
				}
			}
		}
		// get modified thresholds table
		Hashtable modifiedThreshPatterns = getModifiedThresholdPatterns( recentThresholdTable, previousThresholdTable );
		AgentLogger.testLogger.debug( "{} modifiedThreshPatterns: {}",loggerDispStr, modifiedThreshPatterns);

		AgentLogger.testLogger.debug( "{} Component {} - {} is available in the Respository & it's mode {} ", loggerDispStr, apmComponentGUID, NodeID, component.getStatus() );

		if( component.getStatus() == Status.MANAGED_OFFLOAD ){
			// component is still pushing data to eGTest
			boolean heartBeating = ( component.getHeartbeatStatus() == Status.HEART_BEATING );
			// Second chance to fetch, for a component that reached MANAGED_OFFLOAD after the first
			// block without data being fetched here.
			if ( ! btmOffloadResult && heartBeating ) {	

				btmOffloadResult = getOffLoadData( component );				
			}
			// thresholds
			HashMap thresholdDetails = updateThresholds( modifiedThreshPatterns, entity );
			// Every cycle sends only the thresholds that changed; the full recentThresholdTable is
			// sent only when the component asks for it below.
			if( thresholdDetails != null )
				component.setThresholdDetails( entity, thresholdDetails );	

			// Props are pushed on the first managed pass even without a request, so the component
			// starts with the current configuration.
			if( isFirstTime ){
				checkForPropsChanges( propsOrder, component, unwantedPropsDetails );
				isFirstTime = false;

			}

			// This check repeats the one in the first block because the flag may have been set in
			// between; each raised flag is served once and then cleared.
			if(  component.isPrepareBtmTestConfigs( entity ) ){
				AgentLogger.testLogger.info( "{} [eGTest_Config_Request] Preparing BTM configs for {} - {} - {}" , loggerDispStr, NodeID, apmComponentGUID, entity );
				checkForPropsChanges( propsOrder, component, unwantedPropsDetails );
				// set with false
				component.setPrepareBtmTestConfigs( entity, false );						
			}
			if(  component.isPrepareThresholdConfigs( entity ) ){
				AgentLogger.testLogger.info( "{} [eGTest_Config_Request] Preparing threshold configs for {} - {} - {}" , loggerDispStr, NodeID, apmComponentGUID, entity );
				// Sends the full current table rather than only the changes, then clears the
				// request flag.
				thresholdDetails = updateThresholds( recentThresholdTable, entity );
				// get latest set of thresholds
				if( thresholdDetails != null )
					component.setThresholdDetails( entity, thresholdDetails );	
				// set as false
				component.setPrepareThresholdConfigs( entity, false );
			}
		}

		// Ending here means the watcher checks and BTM processing are skipped for this cycle.
		if( component.getStatus() == Status.NONE ){
			AgentLogger.testLogger.warn( "{} Unable to find the running mode of the Component {} - {} - Current mode is {} \n " +
					"\t \t \t\t \t \t\t [PULL MODE] --> eGAgent communicate with BTM enabled application server and collect metrics " +
					"i.e) /<<eg_btm_jar_location>>/config.props having PUSH_TO_AGENT_MODE=false property.\n " +
					"\t \t \t\t \t \t\t [PUSH MODE] --> eGBTM Jar communicate with eG Agent and send collected metrics  " +
					"i.e) /<<eg_btm_jar_location>>/config.props having PUSH_TO_AGENT_MODE=true property." ,
					loggerDispStr, apmComponentGUID, NodeID , component.getStatus() );
			return;
		}

		ComponentWatcherTracker.isWatcherNull( true );
		SnapShotTakerWatcher.isWatcherNull( true, apmComponentGUID );

		AgentLogger.testLogger.debug( "{} sourceTable:{} " , loggerDispStr ,sourceTable) ;

		// Processes only a non-empty table with status 200; a 200 status with an empty table does
		// nothing and logs nothing.
		if( status_code == 200 && sourceTable != null  && sourceTable.size() > 0 ){
			// get business transaction details for a given pattern
			computeBTMData( sourceTable, component );
		}
		else if ( status_code != 200 ) {
			AgentLogger.testLogger.warn( "{} Getting status code {} due to some reasons", loggerDispStr, Integer.valueOf( status_code ) );
		}
	}	

	/**
	 * Make props list for offload.
	 *
	 * @param propsOrder the props order 
	 * @return the array list
	 */
	protected ArrayList makePropsListForOffload( String[] propsOrder ){

		// propsList is one shared list, cleared and refilled on each call, so the returned object
		// is the same every time and an earlier result changes when this is called again.
		if( ( propsList != null ) && ( propsList.size() > 0 ) )
			propsList.clear();

		// Each configured name adds its value, or "-" when it has none, and NodeID is added last:
		// {"timeout", "host"} with host unset gives [timeoutValue, "-", NodeID]. An empty array
		// gives an empty list with no NodeID.
		if( propsOrder.length > 0  ){
			String testConfValue = null;
			for( int i = 0; i < propsOrder.length; i++ ){
				testConfValue = getValueForParam( propsOrder[ i ] );
				if( testConfValue != null ){
					propsList.add( testConfValue ) ;
				}else{
					propsList.add( "-" );
				}
			}
			// Add node id to the property list
			propsList.add( NodeID );
			testConfValue = null;
		}

		AgentLogger.testLogger.debug( "{} propsList value is {} ",loggerDispStr, propsList );
		return propsList;
	}

	/**
	 * Returns the slow url details collected for a pattern.
	 *
	 * @param patDesc - pattern string for which we have to get the details
	 * @return - list of slow url details, or null if none
	 */
	public ArrayList getSlowURLDetails( String patDesc ) {
		ArrayList result = null;
		// Null both before the first computeMeasures and when the pattern has no slow rows; the
		// list returned is the table's own, so changes made by the caller alter the stored data.
		if( slowURLTable != null && slowURLTable.size() > 0 ) {
			result = ( ArrayList ) slowURLTable.get( patDesc );
		}
		return result ;
	}

	/**
	 * Returns the error url details collected for a pattern.
	 *
	 * @param patDesc - pattern string for which we have to get the details
	 * @return - list of error url details, or null if none
	 */
	public ArrayList getErrorURLDetails( String patDesc ) {
		ArrayList result = null;

		// Same contract as getSlowURLDetails, over the error rows.
		if( errorURLTable != null && errorURLTable.size() > 0 ) {
			result = ( ArrayList ) errorURLTable.get( patDesc );
		}
		return result ;		
	}

	/**
	 * Returns the stalled url details collected for a pattern.
	 *
	 * @param patDesc - pattern string for which we have to get the details
	 * @return - list of stalled url details, or null if none
	 */
	public ArrayList getStalledURLDetails( String patDesc ) {
		ArrayList result = null;

		// Same contract as getSlowURLDetails, over the stalled rows.
		if( stalledURLTable != null && stalledURLTable.size() > 0 ) {
			result = ( ArrayList ) stalledURLTable.get( patDesc );
		}
		return result ;
	}

	/**
	 * Returns all url details collected for a pattern.
	 *
	 * @param patDesc - pattern string for which we have to get the url details
	 * @return - list of url details, or null if none
	 */
	public ArrayList getAllURLDetails( String patDesc ) {
		ArrayList result = null;
		// Same contract as getSlowURLDetails, over the rows built from the all-URL list together
		// with the healthy thread list.
		if( allURLTable != null && allURLTable.size() > 0 ) {
			result = ( ArrayList ) allURLTable.get( patDesc );
		}
		return result ;		
	}

	/**
	 * Returns the external call details collected for a pattern.
	 *
	 * @param patDesc - pattern string for which we have to get the details
	 * @return - list of external call details, or null if none
	 */
	public ArrayList getExternalCallDetails( String patDesc ) {
		ArrayList result = null;

		// Entries here are the "EXTRA" lists of formatSource: guid, node order, request type, date
		// and a list of detail strings.
		if( externalTable != null && externalTable.size() > 0 ) {
			result = ( ArrayList  )externalTable.get( patDesc );
		}
		return result ;		
	}

	/**
	 * Returns the stack trace details stored for a pattern.
	 *
	 * @param patDesc - pattern string for which we have to get the stack trace details
	 * @return - stack trace table, or null if none
	 */
	public Hashtable getStackTraceTable( String patDesc ) {

		Hashtable resultTable = null;
		// Null when the table is empty or has no entry for the pattern.
		if( stackTraceTable != null && stackTraceTable.size() > 0 ) {
			resultTable = ( Hashtable ) stackTraceTable.get( patDesc );
		}
		return resultTable ;
	}

	/**
	 * this method is used to get database connection details
	 

	 @param connectionString => jdbcUrl of the database
	 
	 @return => it return the data base connection details. 
	 */
	public Hashtable DataBaseInfo( String connectionString ) {
		Hashtable result = new Hashtable();
		// A cache hit returns the cached table itself, so callers share and can change one object
		// per connection string.
		if( dbConnectionDetails.containsKey( connectionString ) ) {
			// it contains the connection details
			result = ( Hashtable ) dbConnectionDetails.get( connectionString );
		} else {
			// it does not contains the connection details
			result = DataBaseUtils.getDBInfo( connectionString, null, null, AgentLogger.testLogger, APMLanguage.NODEJS );
			// Assumes getDBInfo always supplies both PORTNUMBER and SERVERNAME.
			String port = ( String ) result.get( "PORTNUMBER" );
			String hostNameOrIP = ( String ) result.get( "SERVERNAME" );
			// A SERVERNAME that still starts with "jdbc:" is the raw URL; its password values are
			// masked and the result is cut to 252 characters when longer than 256, so a
			// 257-character URL becomes 252 while one of 253 to 256 characters is kept whole.
			if( hostNameOrIP.startsWith( "jdbc:" ) ){
				String resultURL = maskedJdbcURL( hostNameOrIP );
				int len = resultURL.length();
				if( len > 256 ){
					resultURL = resultURL.substring( 0, 252 );
				}				
				result.put( "SERVERNAME", resultURL);
			}else if( ( !port.equals( "-" ) ) && ( !hostNameOrIP.startsWith( "jdbc:" ) ) ){
				try{
					// A port that is not a number is treated as an instance name: host "db1" with
					// port "inst1" becomes SERVERNAME "db1\inst1" and PORTNUMBER "-".
					Integer.parseInt( port.trim() );
				}catch( NumberFormatException nfe ){
					// convert as a instance
					hostNameOrIP += "\\" + port;
					port = "-";
					result.put( "PORTNUMBER", port );
					result.put( "SERVERNAME", hostNameOrIP );
				}catch( Exception e ){

				}
			}
			// Every result is cached, including masked and rewritten ones.
			dbConnectionDetails.put( connectionString, result );
		}
		return result;
	}

	private String maskedJdbcURL( String hostNameOrIP ){
		int passwordIndex = 0;		
		// The whole URL is lowercased first, so the returned string is lowercase whether or not a
		// password is found.
		hostNameOrIP = hostNameOrIP.toLowerCase();
		String[] passwordNameCategory = { "password=", "ldap_passwd=" };
		passwordIndex = hostNameOrIP.indexOf( passwordNameCategory[ 0 ] );
		int passKeyLength = 0;
		int passArrIndex = -1;
		// Only one key kind is masked per URL: "password=" when present anywhere, otherwise
		// "ldap_passwd=".
		if( passwordIndex < 0 ){
			passwordIndex = hostNameOrIP.indexOf( passwordNameCategory[ 1 ] );
			passKeyLength = passwordNameCategory[ 1 ].length();
			passArrIndex = 1;
		}else{
			passKeyLength = passwordNameCategory[ 0 ].length();
			passArrIndex = 0;
		}
		// No key found, or a key only at position 0, returns the lowercased URL unchanged.
		if( passwordIndex <= 0 ){
			return hostNameOrIP;
		}
		StringBuilder urlBuilder = new StringBuilder();
		// Copies each segment through the key, then replaces the value with "$$$$":
		// "h;password=secret;db=d" gives "h;password=$$$$;db=d". An empty value, as in
		// "password=;", gets no "$$$$".
		while( passwordIndex > 0 ){
			int passwordEndIndex = passwordIndex + passKeyLength;
			String afterPassword = hostNameOrIP.substring( passwordEndIndex );
			String uptoPassword = hostNameOrIP.substring( 0, passwordEndIndex );
			urlBuilder.append( uptoPassword );
			int passLength = 0;
			// The value ends at the first ',', ';', ')' or '&', or at the end of the string.
			for( int i = 0; i < afterPassword.length(); i++ ){
				char ch = afterPassword.charAt( i );
				boolean specialCharFound = false;
				switch( ch ){
				case ',': 
				case ';':
				case ')':
				case '&':
					specialCharFound = true;
					break;
				default:
					passLength++;
				}
				if( specialCharFound ){
					break;
				}
			}
			if( passLength > 0 ){
				afterPassword = afterPassword.substring( passLength );
				urlBuilder.append( "$$$$" );
			}
			// Searches only the remainder, so each later occurrence of the same key is masked in
			// turn; when none is left the remainder is copied as is.
			passwordIndex = afterPassword.indexOf( passwordNameCategory[ passArrIndex ]  );
			if( passwordIndex < 0 ){
				urlBuilder.append( afterPassword );
				break;
			}
			hostNameOrIP = afterPassword;
		}
		return urlBuilder.toString();
	}

	public HashMap getSessionUserMapping(){
		// Null until computeBTMData has run for a MANAGED_OFFLOAD component, and again after
		// clearSessionUserMapping.
		return sessionUserMapping;
	}

	public void clearSessionUserMapping(){
		// Empties the map object itself, then drops the reference, so getUserName falls back to
		// each transaction's own user name.
		if ( sessionUserMapping != null ) sessionUserMapping.clear();
		sessionUserMapping = null;
	}

	/**
	 * Returns the guid of the component
	 
	 @return => it return the guid 
	 */
	public String getJvmGUID(){
		return apmComponentGUID;
	}

	/**
	 * this method is used to get Application Name
	 

	 @return => Application Name
	 */
	public String getApplicationName() {
		AgentLogger.testLogger.debug( "{} Method getApplicationName returns :  {}",loggerDispStr,applicationName );
		return applicationName;
	}

	public void printOut( String msg ) {
		// Writes one line: this object's toString, the reporting name, the current time formatted
		// by mySDF, then the class prefix joined directly to the message.
		System.out.println( toString() + " " + reportingName + " " + mySDF.format( new Date() ) + " :" + logPrefix + msg);
	}

	public void printErr( String msg ) {
		System.err.println(toString() + " " + reportingName + " " + mySDF.format( new Date() ) + " :" + logPrefix + msg);
	}

	String STEs2Str( StackTraceElement[] STEArr ) {

		// just loop through them
		StringBuilder TraceSB = new StringBuilder();
		// One tab-indented line per frame, each ending in a newline; an empty array gives "".
		for ( int i = 0; i < STEArr.length; i++ ) {
			TraceSB.append( '\t' ).append( STEArr[ i ].toString() ).append( '\n' );
		}
		return TraceSB.toString();		
	}

	private String getUserName( String sessionString, String userName ){
		// A session of "-" keeps the given name; a name of "-" is replaced by the name mapped to
		// the session, if there is one. For example, session "s1", name "-" and mapping {s1: "u1"}
		// give "u1".
		if ( sessionString.equals( "-" ) ){
			return userName;
		} else if ( userName.equals( "-" ) ){			
			if( sessionUserMapping != null ){
				if( sessionUserMapping.containsKey( sessionString ) ){
					return ( String ) sessionUserMapping.get( sessionString );
				}else{
					return userName;
				}
			}
			return userName;
		}
		return userName;
	}

	/**
	 * Builds one 43-element row ("DD") per usable root MethodInfo, plus detail entries ("EXTRA")
	 * from its call tree. traceAll is passed on to getDetailsList unused, and a timezone of
	 * "unknown" is replaced by the first transaction's own TimeZone and kept for the rest of the
	 * list.
	 */
	protected Hashtable formatSource(ArrayList sourceList, Hashtable CustomPCTable, String timezone, boolean traceAll){		

		// init
		if( ( sourceList == null ) || sourceList.isEmpty()){
			// Null only for a null or empty list; a list whose entries are all skipped still
			// returns a table with empty "DD" and "EXTRA" lists.
			return null;
		}

		Hashtable resultTable = new Hashtable();
		ArrayList resultList = new ArrayList();
		ArrayList extFinalList = new ArrayList();

		// A root is skipped when it is null, has no guid string or none with "#~#", has a raw URL
		// without " @ ", or has a time that fails to parse.
		for( int k = 0; k < sourceList.size(); k++ ) {
			MethodInfo rootInfo  = ( MethodInfo ) sourceList.get( k );
			if( rootInfo == null ) {
				AgentLogger.testLogger.debug( "{} rootInfo is NULL ",loggerDispStr );
				continue;
			}
			String guidWithNodeOrder = null;
			try{
				guidWithNodeOrder = rootInfo.getGuidString(); 
				AgentLogger.testLogger.debug("{} guidWithNodeOrder  {}",loggerDispStr,guidWithNodeOrder);
			}catch(Exception exc){
				AgentLogger.testLogger.error("{} guidWithNodeOrder is NULL in Catch Block ==> {}",loggerDispStr,exc);
				
			}
			if( guidWithNodeOrder == null ) {
				AgentLogger.testLogger.debug( "{} guidWithNodeOrder is NULL ",loggerDispStr );
				continue;
			}

			// "G1#~#0.1" splits into guidString "G1" and nodeOrder "0.1".
			int nodeIndex = guidWithNodeOrder.indexOf( "#~#" );
			AgentLogger.testLogger.debug("{} nodeIndex :  {}",loggerDispStr,nodeIndex);
			if(  nodeIndex  < 0 ) {				
				continue;
			}

			String guidString = guidWithNodeOrder.substring( 0, nodeIndex );
			String nodeOrder = guidWithNodeOrder.substring( nodeIndex + 3 );
			
			String rawURL = rootInfo.getRawURL();
			// The raw URL holds the request URL and its start time separated by " @ ", e.g.
			// "/api/items @ <time>".
			String[] splitRawURL = rawURL.split( " @ " );
			if( splitRawURL == null || splitRawURL.length < 2 ){
				continue;
			}
			String requestTime = splitRawURL[ 1 ];
			String requestURL = splitRawURL[ 0 ];
			String finalDate = "-";
			Map rootMap = rootInfo.getProperties();
			// A UTC value carried by the transaction is used as is; otherwise the start time plus
			// the server timezone is parsed with utcSDF, and a failure skips the transaction.
			String utcDate = ( String ) rootMap.get( "UTC" );
			try {
				Date firstDate = mySDF.parse( requestTime );
				finalDate = finalFormat.format( firstDate );
				if(utcDate==null){
					try {
						Date utcDateObj = utcSDF.parse(requestTime+" "+timezone);
						utcDate = finalUtcDateFormatter.format(utcDateObj);
					} catch (Exception e) {
						AgentLogger.testLogger.error("{} Exception while Parsing Date for UTC format : {} ",loggerDispStr,e);
						continue;
					}
				}
			}catch( Exception e ) {
				AgentLogger.testLogger.error( "{} Exception while Parsing Date : {}", loggerDispStr,e );
				continue;
			}			
			
			String transType = rootInfo.getType() ;
			// Only a type of exactly "THREAD" is a thread request; everything else, including a
			// null type, is "Web", and only Web requests read the HTTP fields below.
			String requestType = "Web";
			if( transType != null && transType.equals( "THREAD" ) )
				requestType = "Thread" ;
			long exetime = rootInfo.getExecutionTime();
			
			Double responseTime = new Double( exetime );
			String contextName = ( String ) rootMap.get( "CONTEXT" );
			String clientIP = ( String ) rootMap.get( "remoteHost" );
			String threadGuid = ( String ) rootMap.get( "Thread_GUID" );
			Double slowThreshLimit = Double.parseDouble( ( String ) rootMap.get( "SlowLimit" ) );
			Double stalledThreshLimit = Double.parseDouble( ( String ) rootMap.get( "StalledLimit" ) );
			String queryString = ( String ) rootMap.get( "QUERYSTRING" );
			String sessionId = ( String ) rootMap.get( "SESSIONID" );
			String threadId = ( String ) rootMap.get( "THREAD" );

			String device = ( String ) rootMap.get( "DEVICE" );
			String os = ( String ) rootMap.get( "OS" );
			String browser = ( String )  rootMap.get( "BROWSER" );
			String referer = ( String ) rootMap.get( "REFERER" );
			String country = "-";
			String location = "-";
			String postion = "-";
			String methodType = "-";
			String httpResponseCode = "-";
			String headerString = "-";
			String cookies = "-";
			String userName = "-";
			String businessContext = "-";	
			String userAgent = "-";
			String browser_version = "-";
			String region = "-";
			String city = "-";
			
			// Removes the "/" that a socket address string starts with; gatewayIp keeps this
			// connection address before any forwarding header replaces clientIP.
			if( clientIP.startsWith( "/" ) ) clientIP = clientIP.substring( 1 );
			String gatewayIp = clientIP;
			
			String exceptionFQCN = "-";
			// The parameter itself is reassigned, so later transactions in this list keep the
			// replaced value instead of "unknown".
			if(  timezone != null && timezone.equals( "unknown" ) ) {
				timezone = ( String ) rootMap.get( "TimeZone" );
			}
			// A "?" is put in front so maskURLParams sees a URL query, and everything up to the
			// first "?" is cut off again: "a=1&b=2" is masked as "?a=1&b=2" and comes back without
			// the "?".
			if( urlParamsMaskFlag && ( queryString != null ) && !queryString.equalsIgnoreCase( "-" ) ){										
				StringBuilder urlBuilder = new StringBuilder();
				urlBuilder.append( "?" ).append( queryString );
				queryString = urlBuilder.toString();
				queryString = UrlParamMaskHelper.maskURLParams( queryString );
				int queryStringIndex = queryString.indexOf( "?" );
				if( queryStringIndex > -1 ){
					queryString = queryString.substring( queryStringIndex + 1 );
				}					
			}
			if( requestType.equals( "Web" ) ) {
				// HTTP Details
				try {
					methodType = ( String ) rootMap.get( "METHODTYPE" );
					if( methodType == null ){
						methodType = "-" ;
					}
				} catch ( Exception e ){
					AgentLogger.testLogger.error( "{} Exception while getting HTTP Method Type!!.. so set the default value...{}", loggerDispStr, e );
				}
				Object responseStatusCode = null;
				try {
					responseStatusCode = rootMap.get( "STATUS" );
				} catch ( Exception e ){
					AgentLogger.testLogger.error( "{} Exception while getting HTTP Status Code!!.. so set the default value...{}", loggerDispStr, e );
				}
				if( responseStatusCode != null ){
					try {
						httpResponseCode = responseStatusCode.toString();
					} catch( Exception e ) {
						AgentLogger.testLogger.error( "{} Exception occured while performing type casting for HTTP Status Code, so setting the default value..{}", loggerDispStr, e );
					}
				}
				Hashtable headersData = null;
				try {
					headersData = ( Hashtable ) rootMap.get( "HEADERS" );
				} catch ( Exception e ){
					AgentLogger.testLogger.error( "{} Exception while doing type casting for Header Data, so setting the default value.. {}", loggerDispStr, e );
				}
				String remoteAddressHeaderName = ( String ) rootMap.get( "REMOTE_ADDRESS_HEADER_NAME" );
				// The cookie header, matched ignoring case, is taken out of headersData, so it
				// appears in cookies and not in the header string built next.
				if( headersData != null && headersData.size() > 0 ){	
					try {
						Set cookieKey = headersData.keySet();
						Iterator cookieNameItr =  cookieKey.iterator();
						String cookieName = null;

						while ( cookieNameItr.hasNext() ){

							cookieName = ( String ) cookieNameItr.next();
							if ( cookieName.equalsIgnoreCase( "cookie") ){
								cookies = (String) headersData.remove( cookieName );
								break;
							}

						}
						// Cookies over 2000 characters are cut to 2000 and then back to the last
						// ';' inside that, so no partial cookie is kept; with no ';' the 2000
						// characters stay.
						if( cookies == null )
							cookies = "-";
						else if( cookies.length() > 2000 ){
							String cookiesSubString = cookies.substring( 0, 2000);
							int lastSemicolonIndex = cookiesSubString.lastIndexOf( ';' );
							cookies = lastSemicolonIndex > -1 ? cookiesSubString.substring( 0, lastSemicolonIndex ) : cookiesSubString; 
						}
						if( cookiesParamsMaskFlag ){
							cookies = UrlParamMaskHelper.maskCookiesValues(cookies);
						}
					}catch( Exception e ){
						AgentLogger.testLogger.error( "{} Exception while getting Cookie Values, so setting the default value.. {}", loggerDispStr, e );
					}

					if( headersData != null && headersData.size() > 0 )
						headerString = getHeaderString( headersData );

					// The client address comes from the header with this exact name, then the
					// lowercased name, then REMOTE_ADDRESS_HEADER_VALUE, and getClientIP derives
					// the address from the first value found.
					if( remoteAddressHeaderName != null ){
						String xForwardHeaderValue = ( String ) headersData.get( remoteAddressHeaderName );
						if( xForwardHeaderValue == null ){
							xForwardHeaderValue = ( String ) headersData.get( remoteAddressHeaderName.toLowerCase() );
							if( xForwardHeaderValue == null ){
								xForwardHeaderValue = ( String ) rootMap.get( "REMOTE_ADDRESS_HEADER_VALUE" );
							}
						}
						if( xForwardHeaderValue != null ){
							clientIP = getClientIP( xForwardHeaderValue );
						}
					}
					// The user agent is read from the transaction map under "user-agent", not from
					// headersData.
					userAgent = ( String ) rootMap.get( "User-Agent".toLowerCase() );
				}//End of if for headersData not empty
				else {

					if ( remoteAddressHeaderName != null ){

						String xForwardHeaderValue = ( String ) rootMap.get( "REMOTE_ADDRESS_HEADER_VALUE" );
						if ( xForwardHeaderValue != null ) {
							clientIP = getClientIP( xForwardHeaderValue );
						}
					}
					userAgent = ( String ) rootMap.get( "User-Agent".toLowerCase() );
				}
				try{
					// The literal text "null" is treated the same as a missing user agent.
					if ( ( userAgent == null ) || userAgent.equalsIgnoreCase( "null" ) || userAgent.length() < 0 ){
						userAgent =  "-";
					}
				}catch ( Exception e ){
					AgentLogger.testLogger.error( "{} Exception while getting User Agent!!.. so set the default value...{}", loggerDispStr, e );
				}

				try {
					// A name over 2000 characters becomes its first 1995 plus "...", 1998 in all;
					// the business context below uses the same rule.
					userName = ( String ) rootMap.get( "Username" );
					if ( userName == null ){
						userName = "-" ;
					}else if ( userName.length() > 2000 ){
						userName =  userName.substring( 0, 1995 ) + "...";
					}
				}catch ( Exception e ){
					AgentLogger.testLogger.error( "{} Exception while getting Username!!.. so set the default value...{}", loggerDispStr, e );
				}

				try {
					businessContext = ( String ) rootMap.get( "BusinessContext" );
					if ( businessContext == null ){
						businessContext = "-";
					}else if( businessContext.length() > 2000 ){
						businessContext =  businessContext.substring( 0, 1995 ) + "..." ;
					}
				}catch ( Exception e ){
					AgentLogger.testLogger.error( "{} Exception while getting BusinessContext!!.. so set the default value...{}", loggerDispStr, e );
				}
			}

			// Runs for thread requests too, so a session mapping can give them a user name.
			userName = getUserName( sessionId, userName );

			if ( AgentLogger.testLogger.isDebugEnabled() ) {
				AgentLogger.testLogger.debug("{} IC userName is : {}", loggerDispStr, userName);
				AgentLogger.testLogger.debug("{} IC businessContext is : {}", loggerDispStr, businessContext);
				AgentLogger.testLogger.debug("{} HTTP MethodType : {}", loggerDispStr, methodType);
				AgentLogger.testLogger.debug("{} HTTP ResponseStatusCode : {}", loggerDispStr, httpResponseCode);
				AgentLogger.testLogger.debug("{} headerString : {} requestType : {}", loggerDispStr,headerString, requestType);
				AgentLogger.testLogger.debug("{} cookies :  {}", loggerDispStr, cookies);
			}

			// Per-URL SQL summaries; updateFastAndExceedSqlDetails also handles values that are
			// comma-separated time lists instead of count and total arrays.
			Map<String, double[]> fastSqlDetails = ( HashMap<String, double[]> ) rootMap.get( "Fast_Method_Map" );
			Map<String, double[]> slowExceedSqlDetails = ( HashMap<String, double[]> ) rootMap.get( "Slow_Exceed_Sql_Limit_Map" );
			Map<String, double[]> errorExceedSqlDetails = ( HashMap<String, double[]> ) rootMap.get( "Error_Exceed_Sql_Limit_Map" );

			// Repeated because an address taken from a header may also start with "/".
			if( clientIP.startsWith( "/" ) )	
				clientIP = clientIP.substring( 1 );

			// IPv4 loopback and the full IPv6 loopback form become "localhost", which also keeps
			// them out of the IP masking further down.
			if( clientIP.startsWith( "127." ) || clientIP.equals( "0:0:0:0:0:0:0:1" ) ){
				clientIP = "localhost";
			}

			if( threadGuid == null )
				threadGuid = "-";

			// Query and referer are cut before decoding and again after it, so the final query is
			// at most 1022 characters and the referer at most 1998.
			if( queryString.length() > 1024 ){
				queryString = queryString.substring( 0, 1019 )+"...";
			}
			if( referer.length() > 2000 ){
				referer = referer.substring( 0, 1995 )+"...";
			}

			HashMap childMap =(HashMap)rootMap.get("CHILD_MAP");
			// Element 0 of the returned list holds the detail strings of the call tree; the SQL
			// summary and EHCACHE rows are added to that same list.
			ArrayList detailsList = getDetailsList(rootInfo,CustomPCTable,traceAll , childMap);			

			if( detailsList != null && detailsList.size() > 0 ){
				ArrayList extraDetailsList = ( ArrayList ) detailsList.get( 0 );
				StringBuilder fastSqlDetailsBuffer = null;
				if( fastSqlDetails != null && fastSqlDetails.size() > 0 ){
					updateFastAndExceedSqlDetails(extraDetailsList,fastSqlDetails,"FASTQUERY");
				}
				if( slowExceedSqlDetails != null && slowExceedSqlDetails.size() > 0 ){
					updateFastAndExceedSqlDetails(extraDetailsList,slowExceedSqlDetails,"SLOWEXCCEDQUERY");
				}
				if( errorExceedSqlDetails != null && errorExceedSqlDetails.size() > 0 ){
					updateFastAndExceedSqlDetails(extraDetailsList,errorExceedSqlDetails,"ERROREXCCEDQUERY");
				}
				
				// One row per EHCache method, "EHCACHE#=#name#=#<element 1>#=#<element 0>", with
				// the array elements in that order.
				Map EHCacheMap = ( HashMap ) rootMap.get( "EHCACHE_DETAILS" );
				if( EHCacheMap != null && EHCacheMap.size() > 0 ){
					Iterator ehCacheItr = EHCacheMap.keySet().iterator();
					while ( ehCacheItr.hasNext() ){
						fastSqlDetailsBuffer = new StringBuilder();
						String ehCacheMethodName = ( String ) ehCacheItr.next();
						double[] ehCacheCountExeTime = ( double[] ) EHCacheMap.get( ehCacheMethodName );
						fastSqlDetailsBuffer.append( "EHCACHE" ).append( "#=#" );
						fastSqlDetailsBuffer.append( ehCacheMethodName ).append( "#=#" );
						fastSqlDetailsBuffer.append( ehCacheCountExeTime[ 1 ] ).append( "#=#" );
						fastSqlDetailsBuffer.append( ehCacheCountExeTime[ 0 ] );
						extraDetailsList.add( fastSqlDetailsBuffer );
					}
				}
				// A copy is stored, so the exception row added below changes only the second
				// entry, not this one.
				if( extraDetailsList != null && extraDetailsList.size() > 0 ){
					ArrayList extCallList = new ArrayList();
					extCallList.add( guidString );
					extCallList.add( nodeOrder );
					extCallList.add( requestType );
					extCallList.add( finalDate );
					extCallList.add( new ArrayList( extraDetailsList ) );
					extFinalList.add( extCallList );
				}
				boolean isErrorUrl = false; 				
				Boolean isErrUrlObj = (Boolean) rootMap.get( "isErrorURL" );								
				if( isErrUrlObj != null ){
					isErrorUrl = isErrUrlObj.booleanValue();
				}
				// A request flagged as an error that has no "ExceptionTrace" gets a second EXTRA
				// entry with a made-up EXCEPTION row. With status 500 and message "-", its last
				// field reads "This request has been marked as error due to : 500".
				if ( ! rootMap.containsKey( "ExceptionTrace" ) && isErrorUrl ){					
					ArrayList exepCallList = new ArrayList();					
					String statusMessage = (String ) rootMap.get( "STATUS_MESSAGE" );					
					exepCallList.add( guidString );
					exepCallList.add( nodeOrder );
					exepCallList.add( requestType );
					exepCallList.add( finalDate );					
					StringBuilder exceptionStatusCodeDetailsBuffer = new StringBuilder();
					// The row uses fixed values for the path key and the time (0.0) because it
					// does not come from a node in the call tree.
					exceptionStatusCodeDetailsBuffer.append( "EXCEPTION" ).append( "#=#" ).append( "0.1.2.3.4.5.6.7.8" );
					exceptionStatusCodeDetailsBuffer.append( "#=#" ).append( 0.0 );
					exceptionStatusCodeDetailsBuffer.append( "#=#" ).append( "HTTP Error Code " + httpResponseCode );
					if ( statusMessage != null && !statusMessage.equals( "-" ) && !statusMessage.trim().isEmpty() ){
						exceptionStatusCodeDetailsBuffer.append( "#=#" ).append( "This request has been marked as error due to : " + statusMessage + " , " + httpResponseCode );
					}else{
						exceptionStatusCodeDetailsBuffer.append(  "#=#" ).append( "This request has been marked as error due to : " + httpResponseCode );
					}
					extraDetailsList.add( exceptionStatusCodeDetailsBuffer );					
					exepCallList.add( new ArrayList( extraDetailsList ) );
					extFinalList.add( exepCallList );
				}
			}			

			// Decoding turns "%xx" escapes and '+' into characters; a string that fails to decode
			// is kept as it is.
			requestURL = decodeUrlString( requestURL, loggerDispStr );
			queryString = decodeUrlString( queryString, loggerDispStr);
			referer = decodeUrlString( referer, loggerDispStr );

			if( queryString.length() > 1024 ){
				queryString = queryString.substring( 0, 1019 ) + "...";
			}

			if( referer.length() > 2000 ){
				referer = referer.substring( 0, 1995 ) + "...";
			}

			try {
				// Device, OS, browser and browser version are parsed from the user agent only when
				// more than 23 measures are defined; otherwise the values the transaction carried
				// are kept.
				if ( ( measureCount > 23 ) && !userAgent.equals( "-" ) ){
					Hashtable<String, String> userAgentDetails = UserAgentUtil.getUserAgentDetails(userAgent);
					device = userAgentDetails.get("DEVICE");
					os = userAgentDetails.get("OS");
					browser = userAgentDetails.get("BROWSER");
					browser_version = userAgentDetails.get("Browser_version");
				}

			}catch ( Exception e ){
				AgentLogger.testLogger.error( "{} Exception while getting Device, OS, Browser Details from UserAgent !!.. so set the default value... {} ", loggerDispStr, e );
			}		

			ArrayList geoDetails = null;
			try{
				// The local XML lookup runs first; when it gives the default answer,
				// GeoLocationInfo is asked instead, and its answer is used only if it is
				// non-empty.
				GeoLocalXmlFile geoLocalXmlFileObj =  new GeoLocalXmlFile( reportingName );			
				geoDetails = geoLocalXmlFileObj.getLocation( clientIP );				
				boolean isDefaultGeo = geoLocalXmlFileObj.isDefault( geoDetails );
				ArrayList mmdbgeoDetails = null;				
				
				if ( ( ( geoDetails == null ) || ( geoDetails != null && geoDetails.size() >= 6 ) ) && isDefaultGeo ) {	
					GeoLocationInfo geoLocationInfo = GeoLocationInfo.getInstance();
					ArrayList ipaddress = new ArrayList();			
					ipaddress.add( clientIP );
					geoLocationInfo.setIPAddresses( ipaddress );
					mmdbgeoDetails = geoLocationInfo.getGeoLocationDetails( clientIP );										
				}			
				if( ( mmdbgeoDetails != null ) && ( mmdbgeoDetails.size() > 0 ) ){
					geoDetails = mmdbgeoDetails; 	
				}
			}catch ( Exception e ){
				AgentLogger.testLogger.error( "{} Exception while getting Country, Location, Position Details from IP !!.. so set the default value... {} ", loggerDispStr, e );
			}
			// Entries 0, 2, 3, 4 and 5 give country, city, region, latitude and longitude, and the
			// position becomes "lat,long"; location stays "-".
			if( geoDetails != null && geoDetails.size() >0 ){							
				country = (String)geoDetails.get( 0 );
				city = (String)geoDetails.get( 2 );
				region = (String)geoDetails.get( 3 );
				String latitude= (String)geoDetails.get( 4 );
				String longitude = (String)geoDetails.get( 5 );															
				postion = new StringBuilder(String.valueOf(latitude)).append(",").append(longitude).toString();				
			}// end of geoDetails not null and > 0

			/*
			 * Exception related details
			 */
			try{
				// The per-GUID flag chooses which FQCN the transaction carries, "_BOTTOM" when
				// true and "_ROOT" when false; a GUID with no flag leaves "-".
				HashMap<String, Boolean> causeTable = ( HashMap<String, Boolean> ) getCauseExceptionTracingTable();
				if( causeTable != null && apmComponentGUID != null && causeTable.size() > 0 ){
					Object valueObject = causeTable.get( apmComponentGUID );
					if ( valueObject != null ){
						boolean isExceptionTracking = ( ( Boolean ) valueObject).booleanValue();
						if( isExceptionTracking ){
							exceptionFQCN = ( String ) rootMap.get( "NODEJS_EXCEPTION_FQCN_BOTTOM" );
						}else{
							exceptionFQCN = ( String ) rootMap.get( "NODEJS_EXCEPTION_FQCN_ROOT" );
						}
						exceptionFQCN = ( exceptionFQCN == null ) ? "-" : exceptionFQCN;
					}
				}
			}catch( Exception e ){
				AgentLogger.testLogger.error( "{} Exception occoured while checking exception FQCN for BusinessTransTest. {} ",loggerDispStr, e );
			}
			/*
			 * Masking values
			 */

			if ( publicIPMaskFlag || privateIPMaskFlag ) {

				// Loopback addresses are not masked, and a gateway equal to the original client
				// address reuses the client's masked value instead of being masked a second time.
				String tempIP = clientIP;			

				if( !checkIsIpLocalhost( clientIP ) ) {

					clientIP = getMaskedIP( clientIP );					
				}
				if( !checkIsIpLocalhost( gatewayIp ) ) {

					if ( tempIP.equals( gatewayIp ) ){					
						gatewayIp = clientIP;
					}else {						
						gatewayIp = getMaskedIP( gatewayIp );

					}
				}
			}

			// init
			ArrayList dataList = new ArrayList();
			// The order of these adds fixes each column's position in the 43-element row;
			// minusFive fills several fixed columns.
			String callGraphString = ( String ) rootMap.get( "callTrace" );
			dataList.add( guidString );
			dataList.add( nodeOrder );
			dataList.add( applicationName );
			dataList.add( contextName );
			dataList.add( finalDate );
			dataList.add( threadGuid );
			dataList.add( requestURL );
			dataList.add( responseTime );
			dataList.add( timezone );
			dataList.add( clientIP ); 
			dataList.add( requestType );
			dataList.add( transType );			
			dataList.add( slowThreshLimit );
			dataList.add( stalledThreshLimit) ;			
			dataList.add( queryString );
			dataList.add( sessionId );
			dataList.add( threadId );
			dataList.add( device );
			dataList.add( os );
			dataList.add( browser );
			dataList.add( referer );
			dataList.add( country );
			dataList.add( location );
			dataList.add( postion );
			dataList.add( callGraphString );
			dataList.add( minusFive );
			dataList.add( methodType );			
			dataList.add( httpResponseCode );
			dataList.add( cookies );
			dataList.add( headerString );			
			dataList.add( userName );
			dataList.add( businessContext );			
			dataList.add( minusFive );
			dataList.add( minusFive );
			dataList.add( minusFive );			

			// Cut after the user-agent parse above, so parsing sees the full string; the stored
			// value is at most 1999 characters.
			int length = userAgent.length();
			if( length > 1996 ){
				userAgent =  userAgent.substring( 0, 1996 ) + "...";
			}

			dataList.add( userAgent );
			dataList.add( browser_version );
			dataList.add( region );
			dataList.add( city );
			dataList.add( gatewayIp );
			dataList.add( exceptionFQCN );// exception FQCN
			dataList.add( apmComponentGUID );
			dataList.add( utcDate );
			resultList.add( dataList );
		}
		// "DD" holds one row per kept transaction; "EXTRA" holds one or two detail entries per
		// transaction that has detail rows.
		resultTable.put( "DD", resultList );
		resultTable.put( "EXTRA", extFinalList );

		return resultTable;
	}

	/**
	 * Appends one row per map entry: "SQL" or "MONGODB", type, total time, URL, call count, then
	 * two "-" fields; a URL starting with "mongodb" gives a MONGODB row.
	 */
	private void updateFastAndExceedSqlDetails( ArrayList extraDetailsList,Map sqlDetails, String type){

		Iterator fastSqlItr = sqlDetails.keySet().iterator();
		String exeTimeListInStr =  null; 
		while ( fastSqlItr.hasNext() ){

			StringBuilder fastSqlDetailsBuffer = new StringBuilder();
			String jdbcUrl = ( String ) fastSqlItr.next();
			Object dataType = sqlDetails.get( jdbcUrl );
			double exeTimeTotal = 0.0;
			int sqlCallCount = 0;
			// A non-array value is treated as a comma-separated list of times: "12,30,8" gives
			// total 50.0 and count 3. An array gives the count from element 0 and the total from
			// element 1.
			if( !( dataType instanceof double[] ) ){

				Object exeTimeList = sqlDetails.get( jdbcUrl );
				exeTimeListInStr  = exeTimeList.toString();
				StringTokenizer exeTimeToken = new StringTokenizer( exeTimeListInStr, "," );
				while ( exeTimeToken.hasMoreTokens() ){
					String exeTime = exeTimeToken.nextToken();
					exeTimeTotal += Double.parseDouble( exeTime );
					sqlCallCount++;
				}
			}else{

				double[] countExeTime = ( double[] ) sqlDetails.get( jdbcUrl );
				sqlCallCount = ( int ) countExeTime[ 0 ];
				exeTimeTotal = countExeTime[ 1 ];
			}									
			if( jdbcUrl != null && jdbcUrl.startsWith( "mongodb" ) ){
				fastSqlDetailsBuffer.append( "MONGODB" ).append( "#=#" );
			}else {
				fastSqlDetailsBuffer.append( "SQL" ).append( "#=#" );
			}
			fastSqlDetailsBuffer.append( type ).append( "#=#" );
			fastSqlDetailsBuffer.append( exeTimeTotal ).append( "#=#" );
			fastSqlDetailsBuffer.append( jdbcUrl ).append( "#=#" );
			fastSqlDetailsBuffer.append( sqlCallCount ).append( "#=#" );
			fastSqlDetailsBuffer.append( "-" ).append( "#=#" );
			fastSqlDetailsBuffer.append( "-");
			extraDetailsList.add( fastSqlDetailsBuffer );
		}
	}

	/**
	 * Returns "key=value#~#" pairs with a trailing separator, or "-" for an empty table.
	 */
	private String getHeaderString( Hashtable headersData ){
		StringBuilder headerBuffer = null;
		try {

			Set headerKeys = headersData.keySet();
			Iterator headerIterator = headerKeys.iterator();							
			String key = null;
			String value = null;
			// A budget of 2000 characters for all headers together; each header costs key length
			// plus value length plus 4.
			int dbSize = 2000;
			if( headerKeys.size() > 0 ){
				headerBuffer = new StringBuilder();
				while( headerIterator.hasNext()){
					key =  ( String ) headerIterator.next();
					value = ( String) headersData.get( key );
					int keySize = key.length();
					int valueSize = value.length();						
					// A value of 500 or more characters becomes 25: its first 10 characters, " ...
					// ", and its last 10.
					if( valueSize >= MAX_HEADER_VALUE_LIMIT ){
						StringBuilder builder = new StringBuilder();
						builder.append( value.substring( 0, 10 ) )
						.append( " ... " )
						.append( value.substring( valueSize - 10 ) );
						value = builder.toString();
						valueSize = value.length();
					}
					// A header that no longer fits is left out and logged, but later, smaller
					// headers can still fit. Which headers are dropped depends on the Hashtable's
					// iteration order.
					int totalSize = keySize + valueSize + 4;
					if( totalSize < dbSize ){
						headerBuffer.append( key );
						headerBuffer.append( "=" );						
						// Masking happens after the size is counted, so the budget counts the
						// unmasked length.
						if( headersParamsMaskFlag ){
							value = UrlParamMaskHelper.maskHeaderValues( key, value, unmaskedHeaderList );
							headerBuffer.append( value );
						}else{
							headerBuffer.append( value );
						}						
						headerBuffer.append( "#~#" );
						dbSize -= totalSize;
					}else{
						int currentSize = headerBuffer.length() ;
						AgentLogger.testLogger.warn( "{} Current Header size {}. Can't add the header name {} due to limitation !!! ", loggerDispStr, Integer.valueOf( currentSize ),key);
					}
				}
			}else{
				headerBuffer = new StringBuilder();
				headerBuffer.append( "-" );
			}
		}catch (Exception e) {
			AgentLogger.testLogger.error( "{} Exception occured while iterating header data : {} ",loggerDispStr,e);
		}
		return headerBuffer.toString();
	}
	/**
	 * this method is used to get the details of a particular MethodInfo Instance
	 

	 @param rootInfo
	 @return ArrayList => it contains the details of a particular MethodInfo Instance 
	 */
	private ArrayList getDetailsList( MethodInfo rootInfo, Hashtable customPCTable, boolean traceAll, HashMap childMap ) {
	
		// The path keys look like "0", "0.0" and "0.1.2" and are sorted with AlphanumComparator,
		// so the detail rows follow that key order.
		HashMap levelMap = prepareOrderMap( rootInfo,childMap );
		boolean isEjbHideChild = false;
		long ejbParentExecutionTime = 0;
		String ejbParentKeyString = null;
		ArrayList resultList = null ;
		
		if( levelMap != null && levelMap.size() > 0 ){
			Set levelKeys = levelMap.keySet();
			ArrayList sortedKeys = new ArrayList( levelKeys );
			// Returns null only when levelMap is empty; otherwise a one-element list holding the
			// detail rows, which can be empty.
			Collections.sort( sortedKeys , new AlphanumComparator());
			int size = sortedKeys.size();
			Iterator itr = sortedKeys.iterator();
			int level = 1;
			StringBuilder extCallBuffer = null;
			resultList = new ArrayList();
			ArrayList extraDetailsList = new ArrayList();
			while( itr.hasNext() ) {
				String keyString = ( String ) itr.next();
				MethodInfo tempInfo = ( MethodInfo ) levelMap.get( keyString );
				String methodType = tempInfo.getType();
				long executionTime = tempInfo.getExecutionTime();
				extCallBuffer = null;
				 // Every row starts "<type>#=#<pathKey>#=#<executionTime>"; types that match no
				 // branch below add no row.
				 if( methodType.equals( "SQL" ) ){
					String sqlStmt = ( String ) tempInfo.getProperties().get( "sqlStmt" );
					String jdbcUrl = ( String ) tempInfo.getProperties().get( "jdbcUrl" );
					String sqlError = ( String ) tempInfo.getProperties().get( "sqlError" );
					String expLines = ( String ) tempInfo.getProperties().get( "stackTrace" );
					String formattedQueryString = prepQryForUI( sqlStmt );
					extCallBuffer = new StringBuilder();
					extCallBuffer.append( methodType ).append( "#=#" ).append( keyString );
					extCallBuffer.append( "#=#" ).append( executionTime );
					extCallBuffer.append( "#=#" ).append( jdbcUrl );
					extCallBuffer.append( "#=#" ).append( formattedQueryString );
					extCallBuffer.append( "#=#" ).append( sqlError);
					extCallBuffer.append( "#=#" ).append( expLines );
				}else if( methodType.equals( "MONGODB" ) ){
					String mongoServerObj = ( String ) tempInfo.getProperties().get( "mongoServerDetails" );
					String mongoTableName = ( String ) tempInfo.getProperties().get( "mongoTableName" );
					String mongoQueryType = ( String ) tempInfo.getProperties().get( "queryType" );
					String mongoQuery = ( String ) tempInfo.getProperties().get( "mongoQuery" );
					String error = ( String ) tempInfo.getProperties().get( "error" );
					extCallBuffer = new StringBuilder();
					extCallBuffer.append( methodType ).append( "#=#" ).append( keyString );
					extCallBuffer.append( "#=#" ).append( executionTime );
					extCallBuffer.append( "#=#" ).append( mongoServerObj );
					extCallBuffer.append( "#=#" ).append( mongoQuery );
					extCallBuffer.append( "#=#" ).append( mongoTableName);
					extCallBuffer.append( "#=#" ).append( mongoQueryType );
					extCallBuffer.append( "#=#" ).append( error );
				}else if( methodType.equals( "EXCEPTION" ) ) {
					String excpnStr = ( String ) tempInfo.getProperties().get( "EXCEPTION" );
					String exceptionString = null;
					// Needs "?^?" between message and stack. With masking on, only the message
					// part is masked and the stack part is added back unchanged: "Boom ?^?at a.b"
					// gives exceptionString "Boom ".
					if ( excpnStr == null || excpnStr.indexOf( "?^?" ) < 0 ){
						// without "?^?" between message and stack no detail row is added
					}else if ( exceptionParamsMaskFlag ){
						StringBuilder exceptionBuilder = new StringBuilder();
						// An exception string contains "?^?" between message and stack.
						String exceptionMsg = excpnStr.substring( 0, excpnStr.indexOf( "?^?" ) );
						String stacktrace = excpnStr.substring( excpnStr.indexOf( "?^?" ) );
						exceptionString = UrlParamMaskHelper.maskURLParams( exceptionMsg );
						exceptionBuilder.append( exceptionString ).append( stacktrace );
						excpnStr = exceptionBuilder.toString();
					}else{
						exceptionString = excpnStr.substring( 0, excpnStr.indexOf( "?^?" ) );
					}
					// A string that starts with "?^?", meaning an empty message, gives no row.
					if( ( excpnStr != null ) && ( excpnStr.length() > 0 ) && ( excpnStr.indexOf( "?^?" ) > 0 ) ) {
						extCallBuffer = new StringBuilder();
						extCallBuffer.append( methodType ).append( "#=#" ).append( keyString );
						extCallBuffer.append( "#=#" ).append( executionTime );
						extCallBuffer.append( "#=#" ).append( exceptionString );
						extCallBuffer.append( "#=#" ).append( excpnStr );
					}
				}else if( methodType.equals( "HTTP" ) ) {
					// Missing HTTP properties become "-", so the row always has the same number of
					// fields.
					String extUrl = null;
					String doMethod = null;
					String callOrder = null;
					String statusCode = null;
					String responseMessage = null;
					if( tempInfo.getProperties() != null ){
						extUrl = ( String ) tempInfo.getProperties().get( "EXTURL" );
						doMethod =  ( String ) tempInfo.getProperties().get( "METHOD" );
						callOrder =  ( String ) tempInfo.getProperties().get( "NODE_ORDER" );
						statusCode = ( String ) tempInfo.getProperties().get( "SC" );
						responseMessage =  ( String ) tempInfo.getProperties().get( "RM" );
					}
					if( callOrder == null ){
						callOrder = "-";
					}
					if( extUrl == null ){
						extUrl = "-";
					}
					if( doMethod == null ){
						doMethod = "-";
					}
					if( statusCode == null ){
						statusCode = "-";
					}

					if( responseMessage == null ){
						responseMessage = "-";
					}

					extCallBuffer = new StringBuilder();
					extCallBuffer.append( methodType ).append( "#=#" ).append( keyString );
					extCallBuffer.append( "#=#" ).append( executionTime );
					extCallBuffer.append( "#=#" ).append( extUrl );
					extCallBuffer.append( "#=#" ).append( doMethod );
					extCallBuffer.append( "#=#" ).append( callOrder );
					extCallBuffer.append( "#=#" ).append( statusCode );
					extCallBuffer.append( "#=#" ).append( responseMessage );

				}else if( methodType.equals( "WEBSERVICE" ) ){
					String targetUrl = null;
					String operationName = null;
					String callOrder = null;
					String statusCode = null;
					String responseMessage = null;

					targetUrl =  ( String ) tempInfo.getProperties().get( "TargetUrl" );
					operationName =  ( String ) tempInfo.getProperties().get( "OperationName" );
					// Each side of "[*#*]" is cut to the text after its last "/}" and the two are
					// joined with ".": "{a/}Svc[*#*]{a/}op" gives "Svc.op". A right side with no
					// "/}" keeps its "[*#*]" prefix.
					if( operationName.indexOf( "[*#*]" ) > -1 ) {
						int extindex = operationName.indexOf( "[*#*]" );
						String firstPart = operationName.substring( 0, extindex );
						int index = firstPart.lastIndexOf( "/}" );
						if( index > -1 ) {
							firstPart = firstPart.substring( index+2, firstPart.length() );
						}
						String secondPart = operationName.substring( extindex, operationName.length() );
						index = secondPart.lastIndexOf( "/}" );
						if( index > -1 ) {
							secondPart = secondPart.substring( index+2, secondPart.length() );
						}
						operationName = firstPart + "." + secondPart;
					}
					callOrder =  ( String ) tempInfo.getProperties().get( "NODE_ORDER" );
					statusCode = ( String ) tempInfo.getProperties().get( "SC" );
					responseMessage =  ( String ) tempInfo.getProperties().get( "RM" );
					if( callOrder == null ){
						callOrder = "-";
					}
					if( statusCode == null ){
						statusCode = "-";
					}

					if( responseMessage == null ){
						responseMessage = "-";
					}

					extCallBuffer = new StringBuilder();
					extCallBuffer.append( methodType ).append( "#=#" ).append( keyString );
					extCallBuffer.append( "#=#" ).append( executionTime );
					extCallBuffer.append( "#=#" ).append( targetUrl );
					extCallBuffer.append( "#=#" ).append( operationName );
					extCallBuffer.append( "#=#" ).append( callOrder );
					extCallBuffer.append( "#=#" ).append( statusCode );
					extCallBuffer.append( "#=#" ).append( responseMessage );
				}else if( methodType.equals( "EMAIL" ) ){
					String methodName = ( String ) tempInfo.getProperties().get( "method" );
					String endPoint = ( String ) tempInfo.getProperties().get( "endPoint" );
					try{
						// The endpoint may have been copied from a single EMAIL child by
						// prepareOrderMap; getEmailEndPoint keeps only protocol, host and port.
						endPoint = getEmailEndPoint( endPoint );
						extCallBuffer = new StringBuilder();
						extCallBuffer.append( methodType ).append( "#=#" ).append( keyString );
						extCallBuffer.append( "#=#" ).append( executionTime );
						extCallBuffer.append( "#=#" ).append( methodName );
						extCallBuffer.append( "#=#" ).append( endPoint );
					}catch ( Exception e ) {
						AgentLogger.testLogger.error( "{}  Exception in getDetailsList while preparing data for EMAIL/LDAP  : {}",loggerDispStr,e );
					}
				}else if( methodType.equals( "JMS" ) ){
					// Exit rows carry the node order as a fourth field; JMS_ENTRY rows below do
					// not.
					String jmsProvider = ( String ) tempInfo.getProperties().get( "JMS-PROVIDER" );
					String queueName = ( String ) tempInfo.getProperties().get( "JMS-QUEUE" );
					String jmsType = ( String ) tempInfo.getProperties().get( "TYPE" );
					String callOrder = ( String ) tempInfo.getProperties().get( "NODE_ORDER" );
					if( callOrder == null ){
						callOrder = "-";
					}
					extCallBuffer = new StringBuilder();
					extCallBuffer.append( methodType ).append( "#=#" ).append( keyString );
					extCallBuffer.append( "#=#" ).append( executionTime );
					extCallBuffer.append( "#=#" ).append( jmsProvider );
					extCallBuffer.append( "#=#" ).append( queueName );
					extCallBuffer.append( "#=#" ).append( jmsType );
					extCallBuffer.append( "#=#" ).append( callOrder );
				}
				else if( methodType.equals( "JMS_ENTRY" ) ){
					String jmsProvider = ( String ) tempInfo.getProperties().get( "JMS-PROVIDER" );
					String queueName = ( String ) tempInfo.getProperties().get( "JMS-QUEUE" );
					String jmsType = ( String ) tempInfo.getProperties().get( "TYPE" );
					extCallBuffer = new StringBuilder();
					extCallBuffer.append( methodType ).append( "#=#" ).append( keyString );
					extCallBuffer.append( "#=#" ).append( executionTime );
					extCallBuffer.append( "#=#" ).append( jmsProvider );
					extCallBuffer.append( "#=#" ).append( queueName );
					extCallBuffer.append( "#=#" ).append( jmsType );
				}
				else if( methodType.equals( "REDIS" ) ){

					String redisIP = (String )tempInfo.getProperties().get("redisIP");
					String redisPort = (String) tempInfo.getProperties().get("redisPort");
					String redisDetails =(String)tempInfo.getProperties().get("redisDetails");

					// Details are "db#command" items separated by commas and grouped by database:
					// "0#GET,0#SET,1#DEL" gives {0: "SET,GET", 1: "DEL"}.
					Map<String, String> redisDetailsMap = new HashMap<>();
					if ( redisDetails.contains(",")){
						StringTokenizer stringTokenizer = new StringTokenizer(redisDetails, ",");
						String redisDBAndCommand;
						while(stringTokenizer.hasMoreElements()){
							redisDBAndCommand = (String) stringTokenizer.nextElement();
							retriveRedisDBAndCommand(redisDBAndCommand, redisDetailsMap);
						}
					}else{	
						retriveRedisDBAndCommand(redisDetails, redisDetailsMap);
					}
					
					extCallBuffer = new StringBuilder();
					extCallBuffer.append( methodType ).append( "#=#" ).append( keyString );
					extCallBuffer.append( "#=#" ).append( executionTime );
					extCallBuffer.append( "#=#" ).append( redisIP );
					extCallBuffer.append( "#=#" ).append( redisPort );

					// Adds one "#=#db#=#commands" pair per database, in HashMap order.
					if(redisDetailsMap !=null && redisDetailsMap.size() >=1) {
						Set keys = redisDetailsMap.keySet();					
						Iterator redisItr =keys.iterator();		
						while(redisItr.hasNext()){
							String key=(String)redisItr.next();
							extCallBuffer.append( "#=#" ).append( key );
							extCallBuffer.append( "#=#" ).append( redisDetailsMap.get(key));
						}					
					}									
				}
				else if( methodType.startsWith( "Custom_" ) ) {
					// Custom pointcut rows are written only when customPCTable has a non-empty
					// display name for that type.
					String customPointCutDisplayName = ( String ) customPCTable.get( methodType );
					if( ( customPointCutDisplayName != null ) && ( customPointCutDisplayName.length() > 0 ) ){
						extCallBuffer = new StringBuilder();
						extCallBuffer.append( methodType ).append( "#=#" ).append( keyString );
						extCallBuffer.append( "#=#" ).append( executionTime );
						extCallBuffer.append( "#=#" ).append( customPointCutDisplayName );
					}
				}
				if( extCallBuffer != null ) {
					extraDetailsList.add( extCallBuffer );
				}
				level++;
			}//END OF WHILE
			
			resultList.add( extraDetailsList );	
			return resultList;
		}
		
		return resultList;
	}

	
	protected String getEmailEndPoint( String endPoint ) {
		try{
			// A null or one-character endpoint gives "-", as does any parse failure.
			if( ( endPoint == null ) || ( endPoint.length() <= 1 ) ){
				return "-";
			}
			StringBuilder tempURL = new StringBuilder();
			// URLName splits the endpoint; user, password and file parts are dropped, and a port
			// of -1, meaning none was given, is left out.
			URLName urlName = new URLName( endPoint );
			String protocolName = urlName.getProtocol();
			String hostName = urlName.getHost();
			int portNumber = urlName.getPort();
			if( protocolName != null ){
				tempURL.append( protocolName );
				tempURL.append( "://" );
			}
			if( hostName != null ){
				tempURL.append( hostName );
			}
			if( portNumber != -1 ){
				tempURL.append( ":" );
				tempURL.append( portNumber );
			}
			return tempURL.toString();
		}catch ( Exception e ){
			AgentLogger.testLogger.error( "{} Exception occurred while retriving Email EndPoint {} ", loggerDispStr, e );
			return "-";
		}
	}
	
	/**
	 * Splits at the first '#'. A repeated database puts the newer command first: existing "GET"
	 * plus "SET" gives "SET,GET". The same map is returned.
	 */
	private static Map retriveRedisDBAndCommand(String redisDetails, Map<String, String> redisDetailsMap){
		int indexHash = redisDetails.indexOf("#");		
		String redisDB = redisDetails.substring(0,indexHash);		
		String commandName =redisDetails.substring(indexHash+1,redisDetails.length());
		if(redisDetailsMap.containsKey(redisDB)){
			String cmd = redisDetailsMap.get(redisDB);
			String newCmd = commandName+","+cmd;
			redisDetailsMap.put(redisDB, newCmd);
		}else{
			redisDetailsMap.put(redisDB, commandName);
		}	
		return redisDetailsMap;
	}
	
	/**
	 * get method display name
	 *
	 * @param methodInfo the method info is an instance of MethodInfo, this method extract the required details from this and prepare the display name for that instance
	 * @param methodType - it indicates the type method like who invoked, nested
	 * @return the details of the current instance
	 */
	private static StringBuilder getMethodDisplayName( MethodInfo methodInfo, String methodType ) {
		// Builds "a.B.run(String,int)" from a slash-separated class name, a method name and a
		// descriptor; null methodInfo gives null.
		StringBuilder methodDisplayName = null;
		String asyncGuid = null;
		if( methodInfo != null ) {
			String className = methodInfo.getClassName();
			String methodName = methodInfo.getMethodName();
			String desc = methodInfo.getDesc();
			String threadName = null;

			// desc may carry "[#<thread>#] [ASYNC]-<guid>" after the descriptor

			if( methodType.equals( "THREAD_INIT" ) && desc != null  && desc.indexOf( " [ASYNC]-" ) > 0 ) {
				// With desc "(Ljava/lang/String;I)V [#worker#] [ASYNC]-g1" this takes "[ASYNC]-g1"
				// and "worker" and keeps the descriptor, giving "a.B.run(String,int) [worker]
				// [ASYNC]-g1".
				asyncGuid = desc.substring( desc.indexOf( " [ASYNC]-" )+1 );					
				int index = desc.indexOf( "[#" );				
				if( index > 0 ) {
					threadName = desc.substring( desc.indexOf( "[#" )+2, desc.indexOf( "#] " ) );
					desc = desc.substring( 0, desc.indexOf( "[#" ) );
				}					
			}
			// desc is trimmed before parsing because cutting at "[#" leaves a trailing space.
			String dotClassName = className.replace( "/", "." );
			String paramNames = getParamNames( desc.trim() );
			methodDisplayName = new StringBuilder();
			methodDisplayName.append( dotClassName );
			methodDisplayName.append( "." );
			methodDisplayName.append( methodName );
			methodDisplayName.append( "(" );
			methodDisplayName.append( paramNames );
			methodDisplayName.append( ")" );
			if( threadName != null ){								
				methodDisplayName.append( " [" ).append( threadName ).append( "] " );
			}	
			if( asyncGuid != null ){
				methodDisplayName.append( asyncGuid );
			}					
		}
		return methodDisplayName;
	}

	/**
	 * prepare query string, If the request has new lines, that have to be removed
	 *
	 * @param inQry actual query comes from server
	 * @return prepared query string
	 */
	private static String prepQryForUI( String inQry ) {
		// Null becomes the text "NULL", not null.
		if( inQry == null ){
			return "NULL" ;
		}   
		// first let's stack horizontally               
		String tempQry;
		// Each non-empty line is trimmed and followed by one space, so a query that has newlines
		// comes back on one line with a trailing space.
		if (inQry.indexOf('\n') != -1) {
			StringTokenizer myTokenizer = new StringTokenizer(inQry, "\n");
			StringBuilder myBuffer = new StringBuilder();
			int tokCount = myTokenizer.countTokens();
			for (int k = 0; k < tokCount; k++) {
				String myToken = myTokenizer.nextToken();
				if (myToken != null && myToken.length() > 0) {
					myBuffer.append(myToken.trim());
					myBuffer.append(' ');
				}
			}
			tempQry = myBuffer.toString();
		} else {
			tempQry = inQry;
		}
		// Only ",N'" is rewritten, so "(N'x',N'y')" becomes "(N'x','y')".
		if( tempQry.indexOf( ",N'" ) != -1 ) {
			return tempQry.replaceAll( ",N'", ",'" );
		}
		return tempQry;
	}

	/**
	 * figure out param names
	 *
	 * @param descString
	 * @return parameter type names
	 */
	private static String getParamNames( String descString ) {
		StringBuilder paramString = new StringBuilder();       
		// ASM's Type parses the JVM method descriptor; primitives are named here and other types
		// use their internal name.
		Type[] paramTypes = Type.getArgumentTypes( descString );
		String paramClassName ;
		int index ;
		int paramLen = paramTypes.length;
		String resultParam;

		for (int k = 0; k < paramLen; k++) {
			Type tp = paramTypes[k];
			String internalName = "";
			if (tp.equals(Type.BOOLEAN_TYPE)) {
				internalName = "boolean";
			} else if (tp.equals(Type.BYTE_TYPE)) {
				internalName = "byte";
			} else if (tp.equals(Type.CHAR_TYPE)) {
				internalName = "char";
			} else if (tp.equals(Type.SHORT_TYPE)) {
				internalName = "short";
			} else if (tp.equals(Type.INT_TYPE)) {
				internalName = "int";
			} else if (tp.equals(Type.LONG_TYPE)) {
				internalName = "long";
			} else if (tp.equals(Type.FLOAT_TYPE)) {
				internalName = "float";
			} else if (tp.equals(Type.DOUBLE_TYPE)) {
				internalName = "double";
			} else if (tp.equals(Type.VOID_TYPE)) {
				internalName = "void";
			} else {
				internalName = tp.getInternalName();
			}
			// Keeps the text after the last '/', so "java/lang/String" becomes "String"; a '/' at
			// position 0 is not treated as a package separator.
			index = internalName.lastIndexOf( '/' );
			if( index > 0 ) {
				paramClassName = internalName.substring( index+1 );
				paramString.append( paramClassName + "," );
			}else{
				paramString.append( internalName + "," );
			}
		}
		resultParam = paramString.toString();
		// Removes the trailing comma; with no parameters the string is empty and stays "".
		index = resultParam.lastIndexOf( ',' );
		if( index > 0 ) {
			resultParam = resultParam.substring( 0, index );
		}
		return resultParam;
	}

	private MethodInfo getExceptionInfoList( MethodInfo methodInfo, HashMap childMap, Set expMethodInfoIdList, boolean isHttp) {
		// Depth-first walk with an explicit stack, limited to 500 pops so a very large or cyclic
		// tree stops.
		Stack blocks = new Stack();
		blocks.push( methodInfo );
		int limit = 0;
		while (!blocks.isEmpty() && limit < 500) {
			limit++;
			MethodInfo thisInfo = (MethodInfo) blocks.pop();
			String type = thisInfo.getType();
			// With isHttp set, returns the first HTTP node popped; EXCEPTION ids seen before that
			// are already added to the caller's set. With no HTTP node, or isHttp false, it
			// returns null.
			if (type.equals("HTTP") && isHttp) {
				return thisInfo;
			}
			if( type.equals( "EXCEPTION" ) ) {
				expMethodInfoIdList.add( thisInfo.getId() );
			}
			ArrayList<Long> childIDList = (ArrayList<Long>) thisInfo.getChildMinfos();
			if ( childIDList != null && childIDList.size() > 0) {
				for (int k = 0; k < childIDList.size(); k++) {
					Long childId = childIDList.get(k);
					MethodInfo tempInfo = (MethodInfo) childMap.get( childId );   
					blocks.push( tempInfo );
				}
			}
		} // End of while
		return null;
	}
	/**
	 * prepare the map which is contains the child blocks informations
	 * 
	 * @param rootInfo the root method info
	 * @param childMap the child method infos by id
	 * @return hierarchy map order
	 */
	private HashMap prepareOrderMap(MethodInfo rootInfo ,HashMap childMap) {
		// Walks the tree depth-first from the root. Child k of the node keyed P is keyed "P.k", k
		// being its position in the child id list: a root with children [7, 9] gives "0.0" and
		// "0.1".
		HashMap levelMap = new HashMap();
		try {                
			Stack blocks = new Stack();
			MethodInfo thisInfo = rootInfo;
			blocks.push(thisInfo);
			HashMap orderMap = new HashMap();
			// orderMap maps each node to its key so a popped node's children can extend it;
			// levelMap is the reverse and is what the caller sorts.
			orderMap.put(thisInfo, "0");
			levelMap.put("0", thisInfo);
			ArrayList hideInfo = new ArrayList();
			while (!blocks.isEmpty()) {
				thisInfo = (MethodInfo) blocks.pop();
				if (hideInfo.contains(thisInfo)) {
					continue;
				}
				String orderString = (String) orderMap.get(thisInfo);
				String methodType = thisInfo.getType();
				// An EMAIL node with exactly one EMAIL child takes the child's endPoint, or "-",
				// so its own detail row shows the address; the child is still walked.
				if (methodType.equals("EMAIL")) {
					ArrayList<Long> tempChildIdList = (ArrayList) thisInfo .getChildMinfos();
					if (tempChildIdList.size() == 1) {
						Long methodId = tempChildIdList.get(0);
						MethodInfo emailChildMethod = (MethodInfo) childMap .get(methodId);
						String emailChildMethodType = emailChildMethod.getType();
						if (hideInfo.contains(emailChildMethod)) {
							continue;
						}
						if (emailChildMethodType.equals("EMAIL")) {
							String emailUrl = (String) emailChildMethod.getProperties().get("endPoint");
							if (emailUrl == null) {
								emailUrl = "-";
							}
							thisInfo.getProperties().put("endPoint", emailUrl);
						}
					}
				}else if( methodType.equals( "SQL" ) ){
					// The SQL node's child id list is cleared and refilled in place with only its
					// EXCEPTION and THREAD_INIT children, so other calls under a SQL node never
					// reach levelMap.
					try{
						ArrayList<Long> tempChildIdList = ( ArrayList<Long> ) thisInfo.getChildMinfos();
						if( ( tempChildIdList!= null ) && ( tempChildIdList.size() >0 )){
							List<Long> expMethodInfoList = new ArrayList<Long>();
							for( int k = 0; k < tempChildIdList.size(); k++ ){
								Long methodId = tempChildIdList.get(k);
								MethodInfo hideMInfo = (MethodInfo) childMap.get(methodId);
								if (hideMInfo != null) {

									String transType = hideMInfo.getType() ;
									if( transType.equals( "EXCEPTION" ) || transType.equals( "THREAD_INIT" ) ){
										expMethodInfoList.add( hideMInfo.getId() );
									}
								}
							}
							try{
								if( tempChildIdList != null ){
									tempChildIdList.clear();
								}
							}catch( Exception err) {
								AgentLogger.testLogger.error( "{}  Error while clearing SQL ChildInfos : {} ", loggerDispStr, err );
							}                                    
							if( expMethodInfoList.size() > 0 ){
								tempChildIdList.addAll( expMethodInfoList );
							}
						}                                
					} catch (Exception e) {						
						AgentLogger.testLogger.error("{} Exception occured due to : {}",loggerDispStr, e);
					}
				}
				// Any exception during the walk is caught below, so the caller gets the keys built
				// up to that point.
				ArrayList<Long> childIDList = (ArrayList<Long>) thisInfo.getChildMinfos();
				AgentLogger.testLogger.debug("{} childIDList  : {} ",loggerDispStr,childIDList);
				if (childIDList != null && childIDList.size() > 0) {
					for (int k = 0; k < childIDList.size(); k++) {
						Long childId = childIDList.get(k);
						MethodInfo tempInfo = (MethodInfo) childMap.get(childId);
						// A node listed as its own child is skipped, which stops that self-loop
						// from being pushed again.
						if (tempInfo.equals(thisInfo)) {
							continue;
						}
						blocks.push(tempInfo);
						orderMap.put(tempInfo, orderString + "." + k);
						levelMap.put(orderString + "." + k, tempInfo);
					}
				}
			}// End of while
			blocks = null;
		} catch( Exception e ) {
			AgentLogger.testLogger.error( "{} Error Occured in prepareOrderMap : {}",loggerDispStr,e );
		}
		return levelMap;
	}

	/**
	 * decodeURIString  => this function is used to decode an incoming string
	 * It is helpful in converting URL strings, especially if they contain special characters
	 * 
	 * @param encodedUrlString incoming encoded string which needs to be decoded
	 * @param loggerDispString the string which will be used to identify the logging related to this specific IP address
	 * @return decoded URL string if the decoding is successful, the incoming encoded string otherwise
	 * 
	 */
	public static String decodeUrlString( String encodedUrlString, String loggerDispString ) {
		// Null stays null. A malformed escape such as "%zz" makes URLDecoder throw, and the input
		// is returned unchanged.
		String decodedUrlString = encodedUrlString;
		try {
			if( encodedUrlString != null ) {
				decodedUrlString = URLDecoder.decode( encodedUrlString, "UTF-8" );
			}
		} catch ( Exception e ) {
			AgentLogger.testLogger.warn( "{} Decoding fails for the string : {}", loggerDispString, encodedUrlString );
			AgentLogger.testLogger.error( "{} Exception occured while decoding the string : {} {}", loggerDispString, encodedUrlString, e );
		}
		return decodedUrlString;
	}
	
	/**
	 * get details with case insensitive pattern names
	 *
	 * @param sourceTable
	 * @return Hashtable of case insensitive pattern details
	 */
	private Hashtable getCaseInsensitiveDetails( Hashtable sourceTable ) {
		// Groups pattern names by lower case; only the groups with more than one name are merged.
		HashMap lowerKeyMap = new HashMap();
		Set lowerPatternSet = new HashSet();
		try {
			Set keys = sourceTable.keySet();
			Iterator itr = keys.iterator();
			String orginalPattern; 
			while( itr.hasNext() ) {
				orginalPattern = ( String ) itr.next();
				String lowerCasePattern = orginalPattern.toLowerCase();
				ArrayList patternList = ( ArrayList ) lowerKeyMap.get( lowerCasePattern );
				if( patternList == null ) {
					patternList = new ArrayList();
					patternList.add( orginalPattern );
					lowerKeyMap.put( lowerCasePattern, patternList );
				} else {
					lowerPatternSet.add( lowerCasePattern );
					patternList.add( orginalPattern );
					lowerKeyMap.put( lowerCasePattern, patternList );
				}
			}
		}catch ( Exception e ) {
			e.printStackTrace();
		}

		// merge the patterns
		if( !lowerPatternSet.isEmpty() ) {
			System.out.println( entity + " some case insenstive pattern exits, trying to merge !!!" );
			Iterator lowerItr = lowerPatternSet.iterator();

			while( lowerItr.hasNext() ) {
				try {
					String lowerCasePattern = ( String ) lowerItr.next();
					ArrayList patternList = ( ArrayList ) lowerKeyMap.get( lowerCasePattern );
					// Merges into the first name in the group, whose choice follows Hashtable
					// iteration order; the other names are removed from sourceTable, which is
					// changed in place: "/Login" and "/login" end up as one key.
					if( patternList != null && patternList.size() > 1 ) {
						// it initializes that the first item will be the main pattern
						String firstPattern = ( String ) patternList.get( 0 );
						Hashtable resultTable =  ( Hashtable ) sourceTable.get( firstPattern );
						// remaining list
						for( int i = 1; i < patternList.size(); i++ ) {
							String pattern = ( String ) patternList.get( i );
							Hashtable levelTable =  ( Hashtable ) sourceTable.remove( pattern );
							mergeDetails( resultTable, levelTable );
							System.out.println( entity + " Successfully merged for the " + pattern + " with " + firstPattern );
						}
					}
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
			return sourceTable;
		}
		return sourceTable;		
	}
	/**
	 *  Method used to keep value from levelTable to resultTable
	 * @param resultTable the result table
	 * @param levelTable the level table
	 */
	private void mergeDetails( Hashtable resultTable, Hashtable levelTable ) {
		try {
			// Works on the "patternData" count and sum lists and on the ArrayList values of the
			// two tables.
			ArrayList mList = ( ArrayList ) resultTable.get( "patternData" );
			ArrayList oList = ( ArrayList ) levelTable.get( "patternData" );
			int mainSize = 0;
			int otherSize = 0;

			if( mList != null ) {
				mainSize = mList.size();
			}
			if( oList != null ) {
				otherSize = oList.size();
			}

			if( mainSize == 0 && otherSize == 0 ) {
				return;
			}

			if( otherSize == 0 ) {
				return;
			}

			// When the main pattern has no data, the other pattern's data and its eight named
			// lists are moved over as a whole. When the other has none, nothing is copied.
			if( mainSize == 0 ) {
				resultTable.put( "patternData", oList );
				resultTable.put( "SlowURLThreadLists", levelTable.remove( "SlowURLThreadLists" ) );
				resultTable.put( "SlowURLLists", levelTable.remove( "SlowURLLists" ) );
				resultTable.put( "ErrorURLThreadLists", levelTable.remove( "ErrorURLThreadLists" ) );
				resultTable.put( "ErrorURLLists", levelTable.remove( "ErrorURLLists" ) );
				resultTable.put( "StalledURLLists", levelTable.remove( "StalledURLLists" ) );
				resultTable.put( "StalledURLThreadLists", levelTable.remove( "StalledURLThreadLists" ) );
				resultTable.put( "HealthyURLThreadLists", levelTable.remove( "HealthyURLThreadLists" ) );
				resultTable.put( "AllURLLists", levelTable.remove( "AllURLLists" ) );
				return;
			}
			// Only keys already in resultTable are merged; keys present only in levelTable are not
			// copied.
			Set mainSet = resultTable.keySet();
			Iterator mainItr = mainSet.iterator();
			while( mainItr.hasNext() ) {
				String keyString = ( String ) mainItr.next();
				if( keyString.equals( "patternData" ) ) {
					// add the objects in order;
					ArrayList mainList = ( ArrayList ) resultTable.get( "patternData" );
					ArrayList otherList = ( ArrayList ) levelTable.remove( "patternData" );

					if( mainList == null || otherList == null ) {
						continue;
					}
					int size = mainList.size();
					// Adds element by element over the main list's length: [3.0, 120.0] plus [2.0,
					// 80.0] gives [5.0, 200.0].
					for( int i = 0; i < size; i++ ) {
						double count1 = ( ( Double ) mainList.get( i ) ).doubleValue();
						double count2 = ( ( Double ) otherList.get( i ) ).doubleValue();
						double result = count1 + count2; 
						mainList.set( i, new Double( result ) );
					}

				} else {
					// List values of the other pattern are appended to the main list under the
					// same key, or stored there when the main value is missing or not a list.
					Object levelObject = levelTable.remove( keyString );
					if( levelObject == null  ) {
						continue;
					}
					if( levelObject instanceof ArrayList ) {
						ArrayList levelList = ( ArrayList ) levelObject;
						Object mainObject = resultTable.get( keyString );
						if( mainObject != null && mainObject instanceof ArrayList  ) {
							ArrayList dataList = ( ArrayList ) mainObject;
							dataList.addAll( levelList );
							resultTable.put( keyString, dataList );
						} else {
							resultTable.put( keyString, levelList );
						}
					}

				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	private void computeBTMData( Hashtable sourceTable, NodeAPMComponent component ) {
		if( sourceTable != null ) {
			// Names differing only in case are merged before the loop, so each case group is
			// reported once.
			sourceTable = getCaseInsensitiveDetails( sourceTable );
		}
		Set levelKeys = sourceTable.keySet();
		Iterator levelItr = levelKeys.iterator();
		// initialization
		long testFrequency = measurePeriod / ( 1000 * 60 );		

		// the time zone, custom pointcuts and session users come from the component
		String serverTimeZone = null;
		Hashtable customPointcutTable = null;
		
		// Time zone, custom pointcuts and session users come from the component only in
		// MANAGED_OFFLOAD; otherwise "unknown" makes formatSource use each transaction's TimeZone,
		// and an empty pointcut table yields no Custom_ rows.
		if ( component.getStatus() == Status.MANAGED_OFFLOAD ){
			serverTimeZone = component.getTimeZone();
			customPointcutTable = component.getCustomPointDetails();
			sessionUserMapping = component.getSessionUserMapping();
		}
		
		if( serverTimeZone == null ){
			serverTimeZone = "unknown";
		}
		if ( customPointcutTable == null ){
			customPointcutTable = new Hashtable();				
		}
		while( levelItr.hasNext() ) {
			boolean summaryData = false;
			String levelString = ( String ) levelItr.next();
			Hashtable levelTable = ( Hashtable ) sourceTable.get( levelString );
			AgentLogger.testLogger.debug("{}  {} levelString ==>   {} [levelTable ==>] {}",loggerDispStr,entity,levelString,levelTable);

			if( levelTable != null && levelTable.size() > 0 ) {
				ArrayList resultList = (ArrayList ) levelTable.get( "patternData" );
				// The SUMMARY_PATTERN entry keeps its data under its own name and is reported as
				// "Summary", with no drill-down rows.
				if ( levelString.equals( "SUMMARY_PATTERN" ) ){
					summaryData = true;
					resultList = ( ArrayList ) levelTable.get( "SUMMARY_PATTERN" );		
				}
				int resultSize = 0;
				if( resultList != null ) {
					resultSize = resultList.size();
				}
				AgentLogger.testLogger.debug( "{} {}  resultSize==>  {}[resultList ==>] {}", loggerDispStr, entity, Integer.valueOf( resultSize ), resultList );
				// Needs at least 18 entries, nine count and sum pairs; a shorter list produces no
				// measure, but the drill-down rows are still built.
				if( resultSize >= 18 ) {
					ArrayList resultDataList = new ArrayList();
					//initializing the variable for totals;
					double healthy = 0.0;
					double slow = 0.0;
					double stalled = 0.0;
					double error = 0.0;
					double total = 0.0;
					double averageHealthyPercentage = 0.0;
					double averageSlowPercentage = 0.0;
					double averageErrorPercentage = 0.0;
					double averageStalledPercentage = 0.0;
					double totalCallPerMinutes = 0.0;
					double errorCallPerMinutes = 0.0;
					double cpuTime = 0.0;
					double waitTime = 0.0;
					double blockTime = 0.0;
					double entryHealthy = 0.0;
					double entrySlow = 0.0;
					double entryStalled = 0.0;
					double entryError = 0.0;
					double entryTotal = 0.0;
					double entryCallPerMinutes = 0.0;
					double entryErrorCallPerMinutes = 0.0;
					double satisfactionScore = -5.0;

					double all_url_count = ( ( Double ) resultList.get( 0 ) ).doubleValue();
					// A pattern with zero transactions is skipped completely, including its
					// drill-down rows; the summary is still reported.
					if( all_url_count == 0  && !summaryData ) {
						AgentLogger.testLogger.debug( "{}  Transactions for the Pattern   {} is 0, continuing...",loggerDispStr,levelString);
						continue;
					}
					double sum;
					double count;
					double average;

					// start checking
					int updateCount = 18;
					// Walks count and sum pairs; each of the first nine pairs (index below 18)
					// adds its count and average, sum/count or 0 when count is 0. For example,
					// count 10 with sum 5000 adds 10 and 500.
					for( int index = 0; index < resultSize; ) {
						count = ( ( Double ) resultList.get( index ) ).doubleValue();
						sum = ( ( Double ) resultList.get( index+1 ) ).doubleValue();
						average = 0.0;
						if( count > 0 ) {
							average = sum / count;
						}
						if( index < updateCount ) {
							resultDataList.add( new Double( count ) );
							resultDataList.add( new Double( average ) );	

						}
						// Indexes 0, 2, 4 and 6 hold total, slow, error and stalled; 10 to 16 hold
						// the same counts for entry calls.
						switch( index ) {
						case 0:
							total = count;
							break;
						case 2:
							slow = count;
							break;
						case 4:
							error = count;
							break;
						case 6:
							stalled = count;
							break;
						case 10:
							entryTotal = count;
							break;
						case 12:
							entrySlow = count;
							break;
						case 14:
							entryError = count;
							break;
						case 16: 
							entryStalled = count;
							break;
						// These three pairs only set -5.0 placeholders; their counts are not used.
						case 18:
							cpuTime = -5.0;
							break;
						case 20: 
							waitTime = -5.0;
							break;
						case 22:
							blockTime = -5.0;
							break;
						}
						index += 2; // value of index is always be mulitiple of 2
					}
					// calculating the summary data.
					if (summaryData){
						levelString = "Summary";
					}
					// Healthy is what is left after slow, error and stalled: with 10 total, 2
					// slow, 1 error and 0 stalled, healthy is 7, giving 70, 20, 10 and 0 percent.
					entryHealthy = entryTotal - ( entrySlow + entryError + entryStalled );
					healthy = total - ( slow + error + stalled );
					resultDataList.add( new Double( healthy ) );
					if( total > 0 ) {
						averageHealthyPercentage = Double.parseDouble( formatter.format( ( healthy / total ) * 100 ) );
						averageSlowPercentage = Double.parseDouble( formatter.format( ( slow / total ) * 100 ) );
						averageErrorPercentage = Double.parseDouble( formatter.format( ( error / total ) * 100 ) );
						averageStalledPercentage = Double.parseDouble( formatter.format( ( stalled / total ) * 100 ) );
						// testFrequency is measurePeriod in whole minutes, by integer division,
						// e.g. 300000 ms gives 5, so 10 transactions give 2 per minute.
						totalCallPerMinutes = Double.parseDouble( formatter.format( ( total / testFrequency ) ) );
						errorCallPerMinutes = Double.parseDouble( formatter.format( ( error / testFrequency ) ) );
						entryCallPerMinutes = Double.parseDouble( formatter.format( ( entryTotal / testFrequency ) ) );
						entryErrorCallPerMinutes = Double.parseDouble( formatter.format( ( entryError / testFrequency ) ) );
					}
					resultDataList.add( new Double( averageHealthyPercentage ) );
					resultDataList.add( new Double( averageSlowPercentage ) );
					resultDataList.add( new Double( averageErrorPercentage ) );
					resultDataList.add( new Double( averageStalledPercentage ) );

					// With the counts above, (10 - 1 - 0 - 2/2) / 10 = 0.8 gives a score of 80.
					// Negative values become 0, and the score stays -5.0 when the total is 0.
					if( total > 0 ) {

						satisfactionScore = ( ( total - error - stalled - ( slow / 2 ) ) / total );

						if( satisfactionScore < 0 ) {
							satisfactionScore = 0.0;
						}
						satisfactionScore  *= 100;
						satisfactionScore = Double.parseDouble( formatter.format( satisfactionScore ) );
					}

					// The row has 23 values so far: 18 counts and averages, healthy, and 4
					// percentages. More fields add 8 more, giving 31, then the score as the 32nd.
					if( numOutputFields > 23 ) {
						resultDataList.add(new Double( cpuTime ) );
						resultDataList.add(new Double( waitTime ) );
						resultDataList.add(new Double( blockTime ) );
						resultDataList.add( new Double( totalCallPerMinutes ) );
						resultDataList.add( new Double( errorCallPerMinutes ) );
						resultDataList.add( new Double( entryHealthy ) );
						resultDataList.add( new Double( entryCallPerMinutes ) );
						resultDataList.add( new Double( entryErrorCallPerMinutes ) );
						if( numOutputFields > 31 ) {
							resultDataList.add( new Double( satisfactionScore ) );
						}
					}
					AgentLogger.testLogger.debug( "{} {}  Sent addNewMeasure: {} = {}",loggerDispStr,entity,levelString,resultDataList);

					// send the details to eGTest							
					levelString = decodeUrlString(levelString, loggerDispStr);
					// The decoded name is also the key for the detail tables below, but only when
					// this block ran; otherwise those tables use the raw name.
					addNewMeasure( levelString, resultDataList );
				}
				// The summary has no URL lists, so it stops after its measure.
				if ( summaryData ){
					continue;
				}
				// Missing or non-list entries become empty lists, so formatSource gets an empty
				// list and returns null.
				ArrayList slowList = new ArrayList();
				Object slowObject = levelTable.get( "SlowURLLists" );
				if( slowObject != null && slowObject instanceof ArrayList ) {
					slowList = ( ArrayList ) slowObject;
				}
				ArrayList errorList = new ArrayList();
				Object errorObject = levelTable.get( "ErrorURLLists" );
				if( errorObject != null && errorObject instanceof ArrayList ) {
					errorList = ( ArrayList ) errorObject;
				}
				ArrayList allList = new ArrayList();
				Object allObject = levelTable.get( "AllURLLists" );
				if( allObject != null && allObject instanceof ArrayList ) {
					allList = ( ArrayList ) allObject;
				}
				ArrayList stalledList = new ArrayList();
				Object stalledObject = levelTable.get( "StalledURLLists" );
				if( stalledObject != null && stalledObject instanceof ArrayList ) {
					stalledList = ( ArrayList ) stalledObject;
				}

				ArrayList slowThreadList = null;
				Object slowThreadObject = levelTable.get( "SlowURLThreadLists" );
				if( slowThreadObject != null && slowThreadObject instanceof ArrayList ) {
					slowThreadList = ( ArrayList ) slowThreadObject;
				}

				ArrayList errorThreadList = null;
				Object errorThreadObject = levelTable.get( "ErrorURLThreadLists" );
				if( errorThreadObject != null && errorThreadObject instanceof ArrayList ) {
					errorThreadList = ( ArrayList ) errorThreadObject;
				}

				ArrayList stalledThreadList = null;
				Object stalledThreadObject = levelTable.get( "StalledURLThreadLists" );
				if( stalledThreadObject != null && stalledThreadObject instanceof ArrayList ) {
					stalledThreadList = ( ArrayList ) stalledThreadObject;
				}

				ArrayList healthyThreadList = null;
				Object healthyThreadObject = levelTable.get( "HealthyURLThreadLists" );
				if( healthyThreadObject != null && healthyThreadObject instanceof ArrayList ) {
					healthyThreadList = ( ArrayList ) healthyThreadObject;
				}

				// Thread transactions are appended into the URL lists taken from levelTable, which
				// changes those stored lists; healthy thread transactions go into the all list.
				if( slowThreadList != null && slowThreadList.size() > 0 ) {
					slowList.addAll( slowThreadList );
				}

				if( errorThreadList != null && errorThreadList.size() > 0 ) {
					errorList.addAll( errorThreadList );
				}

				if( stalledThreadList != null && stalledThreadList.size() > 0 ) {
					stalledList.addAll( stalledThreadList );
				}

				if( healthyThreadList != null && healthyThreadList.size() > 0 ) {
					allList.addAll( healthyThreadList );
				}

				ArrayList OtherCallDetails = new ArrayList();     
				// Each row list is stored only when non-empty; the detail entries of all four
				// lists are pooled into one externalTable entry for the pattern.
				Hashtable slowResultTable = formatSource( slowList, customPointcutTable, serverTimeZone, true );
				if( slowResultTable != null && slowResultTable.size() > 0 ) {
					ArrayList slowDDList = ( ArrayList ) slowResultTable.get( "DD" );
					ArrayList slowExtraList = ( ArrayList ) slowResultTable.get( "EXTRA" );
					if( slowDDList != null && slowDDList.size() > 0 ) {
						slowURLTable.put( levelString, slowDDList );
					}
					if( slowExtraList != null && slowExtraList.size() > 0 ) {
						OtherCallDetails.addAll( slowExtraList );
					}
				}

				Hashtable errorResultTable = formatSource( errorList, customPointcutTable, serverTimeZone, true );
				if( errorResultTable != null && errorResultTable.size() > 0 ) {
					ArrayList errorDDList = ( ArrayList ) errorResultTable.get( "DD" );
					ArrayList errorExtraList = ( ArrayList ) errorResultTable.get( "EXTRA" );
					if( errorDDList != null && errorDDList.size() > 0 ) {
						errorURLTable.put( levelString, errorDDList );
					}
					if( errorExtraList != null && errorExtraList.size() > 0 ) {
						OtherCallDetails.addAll( errorExtraList );
					}
				}

				Hashtable healthyResultTable = formatSource( allList, customPointcutTable, serverTimeZone, true );
				if( healthyResultTable != null && healthyResultTable.size() > 0 ) {
					ArrayList healthyDDList = ( ArrayList ) healthyResultTable.get( "DD" );
					ArrayList healthyExtraList = ( ArrayList ) healthyResultTable.get( "EXTRA" );
					if( healthyDDList != null && healthyDDList.size() > 0 ) {
						allURLTable.put( levelString, healthyDDList );
					}
					if( healthyExtraList != null && healthyExtraList.size() > 0 ) {
						OtherCallDetails.addAll( healthyExtraList );
					}
				}

				Hashtable stalledResultTable = formatSource( stalledList, customPointcutTable, serverTimeZone, true );
				if ( stalledResultTable != null && stalledResultTable.size() > 0 ) {
					ArrayList stalledDDList = (ArrayList ) stalledResultTable.get( "DD" );
					ArrayList stalledExtraList = (ArrayList ) stalledResultTable.get( "EXTRA" );
					if (stalledDDList != null && stalledDDList.size() > 0 ) {
						stalledURLTable.put( levelString, stalledDDList );                            		
					}
					if ( stalledExtraList != null && stalledExtraList.size() > 0 ) {
						OtherCallDetails.addAll( stalledExtraList );
					}
				}
				if( OtherCallDetails != null &&  OtherCallDetails.size() > 0 ) {
					externalTable.put( levelString, OtherCallDetails );
				}//  End of if part
			}// End of if part
		}// End of while
	}// End of computeBTMData	


	/*
	 * get the data from eGBTM
	 */
	private boolean getOffLoadData( NodeAPMComponent component ) {

		// Success means the component returned a non-empty table for this entity.
		boolean isSuccess = false;
		AgentLogger.testLogger.debug( "{} offload JVM GUID :{} - {} & Entity {}", loggerDispStr, apmComponentGUID, NodeID, entity );

		// Without a UPDManager, sourceTable keeps whatever it held, which is the empty table
		// computeMeasures just set.
		UPDManager updm = component.getUPDManager();
		if ( updm != null ) {
			sourceTable = updm.getMeasures( false, entity );			
		}
		// Only success sets status_code; a failed fetch leaves it at its earlier value.
		if( sourceTable  != null && sourceTable .size() > 0 ) {
			status_code = 200;
			isSuccess = true;
		} 
		return isSuccess;
	}

	public void suspendForPeriod( long sleepPeriod )
	{
		// Sleeps until a fixed end time, recomputed after every wake-up, so an early or
		// interrupted sleep just sleeps again for the rest.
		long nextMeasureTime = System.currentTimeMillis() + sleepPeriod;
		// A period of zero or less returns at once.
		while( sleepPeriod > 0 )
		{
			// Let's give a chance to process the result from the last measure period...
			// even if there was no time available (i.e... we went past scheduled end point)
			if( sleepPeriod < 25 ) 
			{
				// A positive remainder under 25 ms still sleeps 25 ms, e.g. 10 ms left sleeps 25
				// and then finds the time past.
				sleepPeriod = 25;
			}
			try
			{
				Thread.sleep( sleepPeriod );
			}
			catch( Exception e )
			{
			}
			long currentTime = System.currentTimeMillis();
			// Interrupts are swallowed above, so only the clock ends the loop.
			sleepPeriod = nextMeasureTime - currentTime; 
		}
	}// End of suspendForPeriod        
}
