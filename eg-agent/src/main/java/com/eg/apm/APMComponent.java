package com.eg.apm;

import com.eg.jtm.PropsManager;
import com.eg.jtm.UPDManager;
import org.slf4j.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;

/**
 * Abstract class to represent a configured Component.
 */
public abstract class APMComponent extends Component
{
    /**
     * Set only through the package-private setter. clearStoredData and prepareConfigs depend on
     * it, and prepareConfigs fails on null.
     */
    private APMLanguage language;
    private String hostWithPortWithType;
    private String nickWithPortWithType;

    /**Collection of entity names configured for the component.*/
    private ArrayList<String> entityList;

    /**List of entity names, for those requested configurations from PROFILER.*/
    private ArrayList<String> entityListForConfigRequest;

    /**One of the Status enum : mode of the component.*/
    private Status modeStatus ;

    /**One of the Status enum : indicate whether the component or associated entity managed already or new.*/
    private Status componentOrEntityStatus;

    /**One of the Status enum : indicate whether the component is heart-beating*/
    private Status heartBeatStatus;

    /**Object for managing (i.e., storing and restoring) the handlers for one or more sockets*/
    protected final HandlerController control;

    /***Mapping Hashtable storing SessionID & UserName for this component.*/
    private Hashtable<String, String> sessionUserMapping = null;

    /**Hashtable to store Threshold Config details for this component. EntityName as KEY & HashMap(Each entity Config as Map) is VALUE in HashTable*/
    private Hashtable<String, HashMap> masterThresholdDetails;

    /**Hashtable to store Properties details for this component. EntityName as KEY & HashMap(Each entity Properties as Map) is VALUE in HashTable*/
    private Hashtable<String, HashMap> masterPropsDetails;

    /**Hashtable to store configurations against worker ID -> Long(workerID) as KEY & ConfigHelper() Object as VALUE in HashTable*/
    private final Hashtable<Long, ConfigurationHelper> configByWorkerId = new Hashtable<Long, ConfigurationHelper>();

    /**HashMap storing Infrastructure test Configuration details for this component.*/
    private HashMap masterInfraTestConfigDetails ;

    /**
     * Stays null until setTimeZone is called. printAPMRepositoryDetails logs it as jvmTimeZone.
     */
    private String applicationTimeZone = null;

    /**Heart Beat Time of this component.*/
    private long heartBeatTime= -1;

    /**
     * Created eagerly, so the discovery getters and setters never see a null holder.
     */
    private APMComponentDiscoveryInfo discoveryInfo = new APMComponentDiscoveryInfo();

    /**Timer Object to take SnapShot*/
    private Timer snapShotTakerTimer = null;

    /**SnapShotTaker object.*/
    private SnapShotTaker snapShotTaker = null;

    /**PropsManager object.*/
    private PropsManager propsManager = null;

    /**UPDManager object.*/
    private UPDManager UPDManagerObj = null;

    /**HashMap for CPC Patterns*/
    private HashMap cpcPatternMap = null;

    /**Repository for Exception related details of this component. Use it via the respective get method.*/
    private APMExceptionDataRepository apmExceptionRepository = null;

    /**Repository for Status Code related details of this component. Use it via the respective get method.*/
    private APMStatusCodeDataRepository apmStatusCodeDataRepository = null;

    /**String to display at the beginning of the every log.*/
    private static final String loggerDispStr = "[APMComponent]";

    /**True, if this component was restarted.*/
    private boolean appServerRestarted = false;

    /**True, if BTM test configurations are to be prepared.*/
    private boolean prepareBtmTestConfigs = false;
    /**
     * Used only while entityListForConfigRequest is null or, for the JVM and CPC flags, at all
     * times, since those have no per-entity entries.
     */
    private boolean prepareJvmTestConfigs = false;
    private boolean prepareCpcConfigs = false;
    private boolean prepareThresholdConfigs = false;

    /**
     * Suffixes appended to entity names in entityListForConfigRequest so BTM and threshold
     * requests for the same entity stay distinct.
     */
    private static final String threshConfigRequest = "_Threshold_Config_Request";
    private static final String btmConfigRequest = "_BTM_Config_Request";

    /**
     * Parameterized constructor
     *
     * @param id      ID of the component (like Nick Name)
     */
    public APMComponent(String id)
    {
        // Same defaults as the other constructor, but without the host and nick strings.
        super(id);
        this.entityList = new ArrayList<String>();
        this.modeStatus = Status.NONE;
        this.componentOrEntityStatus = Status.NEW_COMPONENT;
        this.heartBeatStatus = Status.NONE;
        this.control = new HandlerController();
    }

    /**
     * Parameterized constructor
     *
     * @param id      Unique ID of the component.
     * @param port    Port of the component at which it is listening for connection.
     * @param host    Host name of the machine in which the component is running.
     * @param nick    Nick Name of the component.
     * @param type    Type of the component (one of the Component.TYPE)
     */
    public APMComponent(String id, String nick, String host, String port, String type)
    {
        super(id, nick, host, port, type);
        this.entityList = new ArrayList<String>();
        this.modeStatus = Status.NONE;
        this.componentOrEntityStatus = Status.NEW_COMPONENT;
        this.heartBeatStatus = Status.NONE;
        this.control = new HandlerController();

        // Built only by this constructor. For example, host "app01", port "8080" and type "T" give
        // "app01:8080:T". The single-argument constructor leaves both strings null.
        this.hostWithPortWithType = host + ":" + port + ":" + type;
        this.nickWithPortWithType = nick + ":" + port + ":" + type;
    }

    /**
     * Changes the Status of componentOrEntityStatus to Status.MANAGED_ALREADY
     */
    public void changeComponentOrEntityStatus()
    {
        // One-way change. Only addEntity, for a new entity, moves the status back to new.
        this.componentOrEntityStatus = Status.MANAGED_ALREADY;
    }

    /**
     * @return true, it the component (or) its entity is new (Status - Status.NEW_COMPONENT or Status.NEW_ENTITY), otherwise false.
     */
    public boolean isComponentOrEntityStatus()
    {
        // Both NEW_COMPONENT and NEW_ENTITY count as new. Only changeComponentOrEntityStatus sets
        // MANAGED_ALREADY.
        if( (this.componentOrEntityStatus ==Status.NEW_COMPONENT) ||(this.componentOrEntityStatus ==Status.NEW_ENTITY)) return true;
        else return false;
    }

    /**
     * @return a String having host , port & Type of this component.
     */
    public String hostWithPortWithType()
    {
        return hostWithPortWithType;
    }

    public String getNickWithPortWithType()
    {
        return nickWithPortWithType;
    }

    /**
     * Adds the given entity in the entityList, if the given is not already in entityList, and if its added, then change the componentOrEntityStatus to NEW_ENTITY
     *
     * @param entityName Entity name of the component
     */
    public void addEntity(String entityName)
    {
        // Duplicates are ignored and leave the status unchanged. Only a genuinely new entity moves
        // the status to NEW_ENTITY.
        if(!entityList.contains(entityName))
        {
            this.entityList.add(entityName);
              componentOrEntityStatus =Status.NEW_ENTITY;
        }
    }

    /**
    * Clear all previously stored entities associated with this component.
    */
    public abstract void removeAllEntities();

    /**
     * @param entityName Entity name of the component
     *
     * @return returns true if the given entity name is already present in the entity list, else false.
     */
    public boolean isEntityExists(String entityName)
    {
        if(entityList.contains(entityName)) return true;
        else  return false;
    }

    /**
     * Removes the given entity in the entityList, if the given is already in entityList
     * @return true for successful removal , else false.
     */
    public boolean removeEntity(String entityName)
    {
        // Props and threshold entries are removed whether or not the entity was in the list.
        // Stored transaction data is cleared only when it was.
        boolean result = this.entityList.remove(entityName);

        if(masterThresholdDetails !=null)
            masterThresholdDetails.remove(entityName);

        if(masterPropsDetails != null)
            masterPropsDetails.remove(entityName);

        if(result) clearStoredData(entityName);

        return result;
    }
 /**
  * Clear the stored transaction data for the given entity name
  *
  * @param entityName- entity name for which the stored transaction details to be removed.
  */
    private void clearStoredData(String entityName)
    {
        // Only JAVA and NODEJS components keep stored transaction data. Any other language does
        // nothing here.
        if(language == APMLanguage.JAVA)
        {
            if(entityName.equalsIgnoreCase("BusinessTransTest"))
            {
                this.UPDManagerObj.clearStoredDataForBusinessTransTest();
                JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Data cleared for {}:{} ", new Object[]{loggerDispStr, entityName, getID()});
            }
            else if(entityName.equalsIgnoreCase("KBusinessTransTest"))
            {
                this.UPDManagerObj.clearStoredDataForKbusinessTransTest();
                JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Data cleared for {}:{} ", new Object[]{loggerDispStr, entityName, getID()});
            }
        }
        else if(language == APMLanguage.NODEJS)
        {
            if(entityName.equalsIgnoreCase("NodeTransTest"))
            {
                this.UPDManagerObj.clearStoredDataForBusinessTransTest();
                JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Data cleared for {}:{} ", new Object[]{loggerDispStr, entityName, getID()});
            }
            else if(entityName.equalsIgnoreCase("KNodeTransTest"))
            {
                this.UPDManagerObj.clearStoredDataForKbusinessTransTest();
                JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Data cleared for {}:{} ", new Object[]{loggerDispStr, entityName, getID()});
            }
        }
    }

 /**
    * Returns the status of this component
    *
    * @return status
    */
    public Status getStatus()
    {
        return modeStatus;
    }

    /**
    * Sets the status of this component to a given status
    *
    * @param status
    */
    public void setStatus(Status status)
    {
        this.modeStatus = status;
    }


    /**
    * Sets the heart beat status of this component to a given heart beat status
    *
    * @param heartBeatStatus
    */
    public void setHeartBeatStatus(Status heartBeatStatus)
    {
        this.heartBeatStatus = heartBeatStatus;
    }

     /**
     * Returns the heart beat status of this component
     *
     * @return heartBeatStatus
     */
    public Status getHeartbeatStatus()
    {
        return heartBeatStatus;
    }

     /**
     * Returns true if the component is heart beating
     *
     * @return boolean
     */
    public boolean isHeartBeating()
    {
         // True only for HEART_BEATING. NONE and every other status count as not beating.
         return getHeartbeatStatus() == Status.HEART_BEATING ? true:false;
    }

    /**
     * Stores the given handler against the given key in the HandlerController
     *
     * @param key
     * @param handler
     */
    public void setHandlerObject(Long key, Object handler)
    {
        this.control.setObject(key, handler);
    }
    /**
     * The cast assumes the handler stored under this key is a ClientSocketHandler. Any other type
     * stored through setHandlerObject throws ClassCastException here.
     */
    public ClientSocketHandler getHandlerObject(Long key)
    {
       return  (ClientSocketHandler)this.control.getObject(key);
    }

    /**
     * @return TimeZone associated with this component.
     */
    public String getTimeZone()
    {
        return applicationTimeZone;
    }

    /**
     * Sets a time zone to this component.
     *
     * @param applicationTimeZone TimeZone to be set, for this component.
     */
    public void setTimeZone(String applicationTimeZone)
    {
        this.applicationTimeZone = applicationTimeZone;
    }

    /**
     * Sets the heart beat time.
     *
     * @param heartBeatTime timestamp of last heart beat signal received time (not the age in second).
     */
    public void setHeartBeatTime(long heartBeatTime)
    {
         this.heartBeatTime = heartBeatTime;
    }

    /**
     * @return last heart beating time of this component.
     */
    public long getHeartBeatTime()
    {
        return this.heartBeatTime ;
    }

    /**
     * @return an APMLanguage Enum instance of this component.
     */
    public APMLanguage getAPMLanguage()
    {
        return language;
    }

    /**
     * @param language This component's language, of type APMLanguage.
     */
    void setAPMLanguage(APMLanguage language)
    {
        this.language = language;
    }

    /**
     * Sets the given InfraTestConfig details to this Object.
     * @param masterInfraTestConfigDetails Infrastructure configurations.
     */
    void setInfraTestConfig(HashMap masterInfraTestConfigDetails)
    {
        // The first call keeps the caller's map itself, not a copy. Later calls merge into that
        // same map, so the caller's map sees those additions.
        if (this.masterInfraTestConfigDetails == null)
            this.masterInfraTestConfigDetails = masterInfraTestConfigDetails;
        else
            this.masterInfraTestConfigDetails.putAll(masterInfraTestConfigDetails);

        // The default worker helper must exist before the broadcast below. Otherwise a config set
        // before any worker registers would be flagged nowhere and never delivered.
        getDefaultWorkerIDConfigHelper();

        // 3 selects the infra flag in updateConfigToAllWorkers.
        updateConfigToAllWorkers("INFRA", 3);

        JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} INFRA - Registered config. for {}  with {} into MASTER INFRA {} ", new Object[]{loggerDispStr, getID(),  masterInfraTestConfigDetails, this.masterInfraTestConfigDetails});
    }

    /**
     * @return a Map with infra test configuration of this component ( for a specific worker ID). if its not there, return null .
     */
    HashMap getInfraTestConfig(Long workerID, Long workerCount)
    {
        HashMap result = null;
        if(masterInfraTestConfigDetails != null )
        {
            JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} INFRA - Config. for {} & Worker ID {}", new Object[]{loggerDispStr, getID(), workerID});
            ConfigurationHelper configHelper = configByWorkerId.get(workerID) ;
            JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} INFRA - ConfigHelper object {} for {} & Worker ID {}", new Object[]{loggerDispStr, configHelper, getID(), workerID});

            if(configHelper != null)
            {
                if(configHelper.isInfraTestConfigExists())
                {
                    result = masterInfraTestConfigDetails;

                    JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} INFRA - Configuration {} for {} & Worker ID {}", new Object[]{loggerDispStr, result, getID(), workerID});
                }
            }
            else
            {
                //Unknown worker ID: hand the default worker's pending config over to all workers and return it.
                try
                {

                    // Only non-negative worker IDs with a known worker count trigger the handoff.
                    // A null workerID throws inside this try and is only logged, so null is
                    // returned.
                    if (workerID.intValue() > -1 && workerCount != null)
                    {
                        ConfigurationHelper defaultGroupConfigHelper = configByWorkerId.get(Component.DEFAULT_WORKER_ID);
                        if (defaultGroupConfigHelper != null && (defaultGroupConfigHelper.isInfraTestConfigExists()))
                        {
                            // With workerCount 3, helpers 0, 1 and 2 are created if missing and
                            // flagged. The default helper's flag is then cleared so the pending
                            // config is handed over only once.
                            int totalWorkers = workerCount.intValue();
                            ConfigurationHelper currentConfigHelper;
                            for (int index = 0; index < totalWorkers; index++)
                            {
                                currentConfigHelper = getConfigHelperObject(new Long(index));
                                currentConfigHelper.setInfraTestConfigExists(true);
                            }

                            // Cleared after all workers are flagged, so a later unknown worker ID
                            // finds no pending config and gets null.
                            defaultGroupConfigHelper.setInfraTestConfigExists(false);

                            result = masterInfraTestConfigDetails;
                        }
                    }
                }
                catch(Exception ex)
                {
                    JavaBTMOffloadLogger.btmOffLoadLogger.warn("{} INFRA - Exception while getting Infra config details for {} & Worker ID {} - WorkerCount {}., which is due to {}", new Object[]{loggerDispStr, getID(), workerID, workerCount, ex});
                }

            }

        }

        return result;
    }

    /**
     * Called after a worker has received the infra config, so the next request from the same
     * worker returns null until a new config is set.
     */
    void clearInfraTestConfig(Long workerID)
    {
        ConfigurationHelper configHelper = configByWorkerId.get(workerID) ;
        if(configHelper != null)
        {
            configHelper.setInfraTestConfigExists(false);

            JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} INFRA - Cleared config. for {} & Worker ID {} ", new Object[]{loggerDispStr, getID(), workerID});
        }
    }

    /**
     * Initialization of this object.
     */
    protected void init()
    {
        propsManager = new PropsManager();
        propsManager.initProps();
        // BTM props are applied after initProps so they are layered on the loaded properties
        // before UPDManager is built from them.
        propsManager.applyBTMProps();

        UPDManagerObj = new UPDManager(propsManager);

        sessionUserMapping = new Hashtable<String, String>();

        SnapShotTakerWatcher.isWatcherNull(true, getID());
    }

    /**
    * Update/finalize latest stored data as SNAPSHOT.
    */
    void updateSnapShot()
    {
        this.UPDManagerObj.updateTransmitCopy4Auto();
        this.UPDManagerObj.updateTransmitCopy4Manual();
        this.UPDManagerObj.cleanupDeadPatterns();
    }
    /**
     * @return snapShotTakerTimer, which runs the SnapShotTaker.
     */
    Timer getSnapShotTakerTimer()
    {
        return snapShotTakerTimer;
    }
    /**
     * Sets the snapShotTakerTimer
     * @param snapShotTakerTimer(timer).
     */
    void setSnapShotTakerTimer(Timer snapShotTakerTimer)
    {
        this.snapShotTakerTimer = snapShotTakerTimer;
    }

      /**
     * @param snapShotTaker SnapShotTaker, which updates the snapshot.
     */
     void setSnapShotTaker(SnapShotTaker snapShotTaker)
    {
            this.snapShotTaker = snapShotTaker;
    }
    /**
     * @return snapHotTaker
     */
    SnapShotTaker getSnapShotTaker()
    {
      return snapShotTaker ;
    }

    /**
     * Updates SessionID & User Name mapping to the sessionUserMapping Hashtable
     *
     * @param sessionID
     * @param userName
     */
    void updateSessionUserMapping(String sessionID, String userName)
    {
        // Requires init or reset to have created the mapping. Reusing a session ID replaces its
        // user name.
        this.sessionUserMapping.put(sessionID, userName);
    }


    /**
     * Returns the collected SessionID & UserName mapping and starts a new, empty one.
     *
     * @return a HashMap with the SessionID & UserName mapping details, else NULL
     */
    public HashMap getSessionUserMapping()
    {
        // Takes the collected entries and swaps in an empty table, so each entry is returned once.
        // Returns null rather than an empty map when nothing was collected.
        if(this.sessionUserMapping.size() > 0)
        {
             Hashtable sessionCopy =(Hashtable)sessionUserMapping.clone();
             sessionUserMapping = new Hashtable<String, String>();

             return new HashMap(sessionCopy);
        }
        else return null;
    }

    /**
     * Sets the given params details to this Object.
     * @param entityName - Entity name to which the Props config to be registered
     * @param params
     */
    public void setPropsDetails(String entityName, HashMap params)
    {
        if(this.masterPropsDetails == null)
        {
            this.masterPropsDetails = new Hashtable<String, HashMap>(2);
            this.masterPropsDetails.put(entityName, params);
        }
        else
        {
            // When the entity already has a map, new params are merged into it and keys present in
            // both take the new value. For example, old {a=1,b=2} plus {b=5} gives {a=1,b=5}. A
            // first-time entity stores the caller's map itself.
            HashMap oldMap = this.masterPropsDetails.get(entityName);
            if(oldMap == null)  this.masterPropsDetails.put(entityName, params);
            else
            {
                oldMap.putAll(params);
                this.masterPropsDetails.put(entityName, oldMap);
            }
        }

         // The default helper is created first so the flag set below also reaches configs
         // registered before any worker is known.
         getDefaultWorkerIDConfigHelper();
         updateConfigToAllWorkers(entityName, 0);

        JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} PROPS - Registered config.for {}-{} with {} into MASTER PROPS {} - {} .", new Object[]{loggerDispStr, getID(), entityName, params, masterPropsDetails});
    }

    /**
     * Marks the config of the given type as available for all known workers.
     * configType: 0 - props, 1 - threshold, 2 - CPC, 3 - infra.
     */
    private void updateConfigToAllWorkers(String entityName, int configType)
    {
        Collection configValues = this.configByWorkerId.values();
        int totalWorkers =  configValues.size();
        JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} Updating config. to all workers( Total - {}) for {}-{} with param value {} ", new Object[]{loggerDispStr, totalWorkers, getID(), entityName, configType});
        Iterator values = configValues.iterator();
        // configType values other than 0 to 3 flag nothing.
        if(configType == 0)
        {
            while (values.hasNext())
            {
                ((ConfigurationHelper)values.next()).setPropsConfigExists(entityName, true);
            }
        }
        else if(configType == 1)
        {
            while (values.hasNext())
            {
                ((ConfigurationHelper)values.next()).setThresholdConfigExits(entityName, true);
            }
        }
        else if(configType == 2)
        {
            while (values.hasNext())
            {
                ((ConfigurationHelper)values.next()).setCPCConfigExists(true);
            }
        }
        else if(configType == 3)
        {
            while (values.hasNext())
            {
                ((ConfigurationHelper)values.next()).setInfraTestConfigExists(true);
            }
        }

    }

    /**
     * @return a map, if props details exists else return null.
     */
    HashMap getPropsDetails(String entityName, Long workerID, Long workerCount)
    {
        HashMap result = null;
        if(masterPropsDetails != null )
        {
            boolean isConfigExists = masterPropsDetails.containsKey(entityName);
            JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} PROPS - Is any config exists? {} for the {}-{} & Worker ID {}", new Object[]{loggerDispStr, isConfigExists, getID(), entityName, workerID});
            ConfigurationHelper configHelper = configByWorkerId.get(workerID) ;
            JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} PROPS - ConfigHelper object {} for the {}-{} & Worker ID {}", new Object[]{loggerDispStr, configHelper, getID(), entityName, workerID});
            if(configHelper != null)
            {
                if(configHelper.isPropsConfigExists(entityName))
                {
                    result = masterPropsDetails.get(entityName);
                    JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} PROPS - Configuration {} for the {}-{} & Worker ID {}", new Object[]{loggerDispStr, result, getID(), entityName, workerID});
                }
                // The flag for this entity is reset when the master map holds no entry for it, so
                // the flag cannot outlive the data.
                if(!isConfigExists)
                    configHelper.setPropsConfigExists(entityName, false);
            }
            else
            {
                //Unknown worker ID: hand the default worker's pending config over to all workers and return it.
                try
                {
                    // The handoff only runs when the master map holds this entity. Otherwise an
                    // unknown worker gets null and nothing is flagged.
                    if (isConfigExists)
                    {
                        if (workerID.intValue() > -1 && workerCount != null)
                        {
                            ConfigurationHelper defaultGroupConfigHelper = configByWorkerId.get(Component.DEFAULT_WORKER_ID);
                            if (defaultGroupConfigHelper != null && (defaultGroupConfigHelper.isPropsConfigExists(entityName)))
                            {
                                int totalWorkers = workerCount.intValue();
                                ConfigurationHelper currentConfigHelper;
                                for (int index = 0; index < totalWorkers; index++)
                                {
                                    currentConfigHelper = getConfigHelperObject(new Long(index));
                                    currentConfigHelper.setPropsConfigExists(entityName, true);
                                }

                                defaultGroupConfigHelper.setPropsConfigExists(entityName, false);

                                result = masterPropsDetails.get(entityName);

                            }
                        }
                    }
                }
                catch(Exception ex)
                {
                    JavaBTMOffloadLogger.btmOffLoadLogger.warn("{} PROPS - Exception while getting Props Details - {}:{}, WorkerID :{}, WorkerCount :{}, which is due to {}", new Object[]{loggerDispStr, getID(), entityName, workerID, workerCount, ex});
                }
            }

        }
        return result;
    }

    /**
     * Removes configuration for a given GUID(worker ID) from the ConfigHelper.
     * @param workerID
     */
    void clearPropsDetails(String entityName, Long workerID)
    {
        ConfigurationHelper configHelper = configByWorkerId.get(workerID) ;
        if(configHelper != null)
        {
            configHelper.setPropsConfigExists(entityName, false);
            JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} PROPS - Cleared config. for {}-{} & Worker ID {}.", new Object[]{loggerDispStr, getID(), entityName, workerID});
        }
    }


    /**
     * Sets the given params details to this Object.
     * @param params
     */
    public void setThresholdDetails(String entityName , HashMap params)
    {
        if(this.masterThresholdDetails == null)
        {
            this.masterThresholdDetails = new Hashtable<String, HashMap>(2);
            this.masterThresholdDetails.put(entityName, params);
        }
        else
        {
            // Same merge rule as props: existing entries are kept and equal keys are overwritten
            // by the new params.
            HashMap oldMap = this.masterThresholdDetails.get(entityName);
            if(oldMap == null)  this.masterThresholdDetails.put(entityName, params);
            else
            {
                oldMap.putAll(params);
                this.masterThresholdDetails.put(entityName, oldMap);
            }
        }

         // The default helper is created before the broadcast so pre-registration configs are held
         // for later workers.
         getDefaultWorkerIDConfigHelper();
         updateConfigToAllWorkers(entityName, 1);

        JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} THRESHOLD - Registered config.for {}-{} with {} into MASTER THRESHOLD {} - {} .", new Object[]{loggerDispStr, getID(), entityName, params, masterThresholdDetails});
    }

    /**
     * @return a map, if threshold details exists else return null.
     */
    HashMap getThresholdDetails(String entityName, Long workerID, Long workerCount)
    {
        HashMap result = null;
        if(masterThresholdDetails != null )
        {
            boolean isConfigExists = masterThresholdDetails.containsKey(entityName);
            JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} THRESHOLD - Is any threshold config exists? {} for the {}-{} & Worker ID {}", new Object[]{loggerDispStr, isConfigExists, getID(), entityName, workerID});
            ConfigurationHelper configHelper = configByWorkerId.get(workerID) ;
            JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} THRESHOLD - ConfigHelper object {} for the {}-{} & Worker ID {}", new Object[]{loggerDispStr, configHelper, getID(), entityName, workerID});
            if(configHelper != null)
            {
                if(configHelper.isThresholdConfigExits(entityName))
                {
                    result = masterThresholdDetails.get(entityName);
                    JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} THRESHOLD - Configuration {} for the {}-{} & Worker ID {}", new Object[]{loggerDispStr, result, getID(), entityName, workerID});

                }
                // The flag is reset when no threshold entry exists for the entity, so the worker
                // is not told again about data that is gone.
                if(!isConfigExists)
                    configHelper.setThresholdConfigExits(entityName, false);
            }
            else
            {
                //Unknown worker ID: hand the default worker's pending config over to all workers and return it.
                try
                {
                    if (isConfigExists)
                    {
                        if (workerID.intValue() > -1 && workerCount != null)
                        {
                            ConfigurationHelper defaultGroupConfigHelper = configByWorkerId.get(Component.DEFAULT_WORKER_ID);
                            if (defaultGroupConfigHelper != null && (defaultGroupConfigHelper.isThresholdConfigExits(entityName)))
                            {
                                int totalWorkers = workerCount.intValue();
                                ConfigurationHelper currentConfigHelper;
                                for (int index = 0; index < totalWorkers; index++)
                                {
                                    currentConfigHelper = getConfigHelperObject(new Long(index));
                                    currentConfigHelper.setThresholdConfigExits(entityName, true);
                                }

                                defaultGroupConfigHelper.setThresholdConfigExits(entityName, false);

                                result = masterThresholdDetails.get(entityName);

                            }
                        }
                    }
                }
                catch(Exception ex)
                {
                    JavaBTMOffloadLogger.btmOffLoadLogger.warn("{} THRESHOLD - Exception while getting threshold details - {}:{}, WorkerID :{}, WorkerCount :{}, which is due to {}", new Object[]{loggerDispStr, getID(), entityName, workerID, workerCount, ex});
                }

            }
        }

        return result;
    }

    void clearThresholdDetails(String entityName, Long workerID)
    {
        // Nothing is cleared for an entity that has no threshold entry, even if a helper still
        // carries a flag for it.
        if(masterThresholdDetails != null && masterThresholdDetails.containsKey(entityName))
        {
            ConfigurationHelper configHelper = configByWorkerId.get(workerID) ;
            if(configHelper != null)
            {
                configHelper.setThresholdConfigExits(entityName, false);
                JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} THRESHOLD - Cleared config. for {}-{} & Worker ID {}.", new Object[]{loggerDispStr, getID(), entityName, workerID});
            }
        }
    }

    /**
     * Makes sure the helper for Component.DEFAULT_WORKER_ID exists. It holds pending configs until
     * a worker with a real ID asks for them.
     */
    private ConfigurationHelper getDefaultWorkerIDConfigHelper()
    {
         return getConfigHelperObject(Component.DEFAULT_WORKER_ID);
    }

    /**
     * Returns the helper for the ID, creating and storing a new one on first use. Repeated calls
     * for the same ID return the same object.
     */
    private ConfigurationHelper getConfigHelperObject(Long guid)
    {
        ConfigurationHelper result = configByWorkerId.get(guid);
        if (result == null)
        {
            result = new ConfigurationHelper(guid);
            configByWorkerId.put(guid, result);
        }

        return result;
    }

    /**
     * Same watcher call as init, without rebuilding any managers.
     */
    void initiateSnapShotTaker()
    {
        SnapShotTakerWatcher.isWatcherNull(true, getID());
    }
    /**
     * This Method will return PropsManager for this object.
     * @return PropsManager object of this component.
     */
    public PropsManager getPropsManager()
    {
        return this.propsManager;
    }

    /**
     * This Method will return UPDManager for this object.
     * @return UPDManager object of this component.
     */
    public UPDManager getUPDManager()
    {
        return this.UPDManagerObj ;
    }

    public String getPropsManagerAsString()
    {
        return this.propsManager == null ? null : this.propsManager.toString();
    }

    public String getUPDManagerAsString()
    {
        return this.UPDManagerObj == null ? null : this.UPDManagerObj.toString();
    }

    public String getSessionUSERMapping()
    {
        return this.sessionUserMapping == null ? null : this.sessionUserMapping.toString();
    }

    public String getPropsDetails()
    {
        return this.masterPropsDetails == null ? null : this.masterPropsDetails.toString();
    }

    public String getThresholdDetails()
    {
        return this.masterThresholdDetails == null ? null : this.masterThresholdDetails.toString();
    }

    public String getInfraTestConfig()
    {
        return this.masterInfraTestConfigDetails==null ? null: this.masterInfraTestConfigDetails.toString();
    }

    /**
     * Created lazily on first access, so even a read through this getter allocates a repository.
     */
    public APMExceptionDataRepository getApmRepositoryForException()
    {
        if(this.apmExceptionRepository == null)
        {
            this.apmExceptionRepository = new APMExceptionDataRepository();
        }

        return apmExceptionRepository;
    }

    /**
     * Returns null when the repository was never created or was dropped by reset or helpGC.
     */
    public ArrayList<APMExceptionObject> getAPMExceptions()
    {
        if(this.apmExceptionRepository != null) return apmExceptionRepository.getExceptions();
        else return null;
    }

    public APMStatusCodeDataRepository getApmRepositoryForStatusCode()
    {
        if(this.apmStatusCodeDataRepository == null)
        {
            this.apmStatusCodeDataRepository = new APMStatusCodeDataRepository();
        }

        return apmStatusCodeDataRepository;
    }

    /**
     * Returns null until getApmRepositoryForStatusCode has created the repository.
     */
    public ArrayList<APMStatusCodeObject> getAPMStatusCode()
    {
        if(this.apmStatusCodeDataRepository != null) return this.apmStatusCodeDataRepository.getStatusCodes();
        else return null;
    }





    /**
     * APMComponentDiscoveryInfo instance has the following properties :
     * 1.) Component is newly discovered.
     * 2.) the discovered component is managed already.
     * 3.) discovered component details are stored.
     * 4.) discovered component details are finalized.
     *
     * @param value
     */
    public void setNewlyDiscoverd(boolean value)
    {
        this.discoveryInfo.setNewlyDiscoverd(value);
    }

    /**
     * @return true, If the component is newly discovered, else false.
     */
    public boolean isNewlyDiscoverd()
     {
        return this.discoveryInfo.isNewlyDiscoverd();
    }

    /**
     * Marks this component as discovered and managed.
     * @param value
     */
    public void setAsDiscoverdManagedComponent(boolean value)
    {
        this.discoveryInfo.setAsDiscoverdManagedComponent(value);
    }

    public boolean isDiscoverdAndManagedComponent()
    {
        return this.discoveryInfo.isDiscoverdAndManagedComponent();
    }

    /**
     * Marks the discovered details of this component as stored.
     * @param value
     */
    public void setDiscoveredDetailsStored(boolean value)
    {
        this.discoveryInfo.setDiscoveredDetailsStored(value);
    }

    public boolean isDiscoveredDetailsStored()
    {
        return this.discoveryInfo.isDiscoveredDetailsStored();
    }

    /**
     * Marks the discovered details of this component as finalized.
     * @param value
     */
    public void setDiscoveredDetailsFinalized(boolean value)
     {
        this.discoveryInfo.setDiscoveredDetailsFinalized(value);
    }

    public boolean isDiscoveredDetailsFinalaized()
    {
        return this.discoveryInfo.isDiscoveredDetailsFinalaized();
    }


    /**
     * The master map is not checked here. A flagged worker gets whatever cpcPatternMap holds,
     * which is null until setCPCPatternMap accepts a non-empty map.
     */
    public HashMap getCPCPatternMap(Long workerID, Long workerCount)
    {
        HashMap result = null;

        JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} CPC - Config. for {} & Worker ID {}", new Object[]{loggerDispStr, getID(), workerID});
        ConfigurationHelper configHelper = configByWorkerId.get(workerID) ;
        JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} CPC - ConfigHelper object {} for {} & Worker ID {}", new Object[]{loggerDispStr, configHelper, getID(), workerID});

        // CPC uses one pattern map for all entities. The per-worker flag only decides whether this
        // worker receives it now.
        if(configHelper != null)
        {
            if(configHelper.isCPCConfigExists())
            {
                result = cpcPatternMap;

                JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} CPC - Configuration {} for {} & Worker ID {}", new Object[]{loggerDispStr, result, getID(), workerID});
            }
        }
        else
        {
            //Unknown worker ID: hand the default worker's pending config over to all workers and return it.
            try
            {

                // Same handoff as the other config types: workers 0 to workerCount-1 are flagged,
                // the default helper is cleared, and the shared pattern map is returned.
                if (workerID.intValue() > -1 && workerCount != null)
                {
                    ConfigurationHelper defaultGroupConfigHelper = configByWorkerId.get(Component.DEFAULT_WORKER_ID);
                    if (defaultGroupConfigHelper != null && (defaultGroupConfigHelper.isCPCConfigExists()))
                    {
                        int totalWorkers = workerCount.intValue();
                        ConfigurationHelper currentConfigHelper;
                        for (int index = 0; index < totalWorkers; index++)
                        {
                            currentConfigHelper = getConfigHelperObject(new Long(index));
                            currentConfigHelper.setCPCConfigExists(true);
                        }

                        defaultGroupConfigHelper.setCPCConfigExists(false);

                        result = cpcPatternMap;
                    }
                }
            }
            catch(Exception ex)
            {
                JavaBTMOffloadLogger.btmOffLoadLogger.warn("{} CPC - Exception while getting CPC config details for {} & Worker ID {} - WorkerCount {}., which is due to {}", new Object[]{loggerDispStr, getID(), workerID, workerCount, ex});
            }

        }

        return result;
    }
    public void setCPCPatternMap(HashMap cpcPatternMap)
    {
        // A null or empty map is ignored, so the previous patterns stay in place and no worker is
        // flagged.
        if(cpcPatternMap != null && cpcPatternMap.size() > 0)
        {
            this.cpcPatternMap = cpcPatternMap;

            getDefaultWorkerIDConfigHelper();
            updateConfigToAllWorkers("CPC", 2);

            JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} CPC - {} Patterns are registered {}", new Object[]{loggerDispStr, getID(), cpcPatternMap});
        }
    }
    /**
     * Marks the CPC patterns as delivered for the given worker ID, (if available).
     */
    public void clearCPCDataMap(Long workerID)
    {
        ConfigurationHelper configHelper = configByWorkerId.get(workerID);
        if (configHelper != null)
        {
            configHelper.setCPCConfigExists(false);

            JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} CPC - Cleared patterns for {}, Worker ID :{} ", new Object[]{loggerDispStr, getID(), workerID});
        }
    }

    /**
     * Resets the PropsManager, UPDManager, session mapping and the exception & status code repositories of this object.
     */
    public void reset()
    {
        this.propsManager = new PropsManager();
        // Same order as init: props are loaded, BTM props are applied, and only then is UPDManager
        // built.
        propsManager.initProps();
        propsManager.applyBTMProps();

        this.apmExceptionRepository = null;

        this.apmStatusCodeDataRepository = null;

        // Rebuilt from the new props manager so the old manager's settings are not carried over.
        this.UPDManagerObj = new UPDManager(propsManager);

        this.sessionUserMapping = new Hashtable<String, String>();

        JavaBTMOffloadLogger.btmOffLoadLogger.warn("{} RESET. BTM repository reset done for {} .", loggerDispStr, getID());
    }

    /**
     * After this, most methods that touch the entity list or managers would fail on null. It is
     * meant for a component that is being discarded.
     */
    protected void helpGC()
    {
        // Clearing the entity list makes later addEntity, isEntityExists or removeEntity calls
        // throw, so this must be the last use of the object.
        this.entityList = null;

        this.modeStatus = null;

        this.masterInfraTestConfigDetails = null;

        this.UPDManagerObj = null;

        this.propsManager = null;

        this.sessionUserMapping = null;

        this.masterPropsDetails = null;

        this.masterThresholdDetails = null;

        this.apmExceptionRepository = null;

        this.cpcPatternMap = null;

        // The timer is cancelled before its reference is dropped, so no scheduled snapshot keeps
        // running without an owner.
        if(this.snapShotTakerTimer != null) this.snapShotTakerTimer.cancel();

        this.snapShotTaker = null;

        this.snapShotTakerTimer = null;
    }

    /**
     * Subclasses decide what per-worker state is dropped for the given ID.
     */
    public abstract void clearCommonGUIDConfiguration(Long guid);

    public boolean isAppServerRestarted()
    {
        return appServerRestarted;
    }

    void prepareConfigs(Long workerID, Long workerCount)
    {
        JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} Preparing ALL config details as requested from PROFILER for {}, and Worker ID {} , TotalWorkers {}", new Object[]{loggerDispStr, getID(), workerID, workerCount});

        // Creating this list switches the isPrepare and setPrepare methods from the single boolean
        // to per-entity entries.
        this.entityListForConfigRequest= new ArrayList<String>(2);

        setAppServerRestarted(true);
        // Entries are the entity name plus a suffix. For example, a name "X" is stored as
        // "X_BTM_Config_Request" here and as "X_Threshold_Config_Request" for thresholds, so one
        // list holds both kinds.
        this.setPrepareBtmTestConfigs(this.language.getBusinessTransTestName(), true);
        this.setPrepareBtmTestConfigs(this.language.getKeyBusinessTransTestName(), true);
        this.setPrepareThresholdConfigs(this.language.getBusinessTransTestName(), true);
        this.setPrepareThresholdConfigs(this.language.getKeyBusinessTransTestName(), true);
        this.setPrepareJvmTestConfigs(true);
        this.setPrepareCpcConfigs(true);

        //Mark all config details as available for the requesting worker
        ConfigurationHelper defaultGroupConfigHelper = getConfigHelperObject(workerID);

        defaultGroupConfigHelper.setPropsConfigExists(this.language.getBusinessTransTestName(), true);
        defaultGroupConfigHelper.setPropsConfigExists(this.language.getKeyBusinessTransTestName(), true);
        // Calls the entity-less threshold setter, unlike the per-entity calls used for props
        // above.
        defaultGroupConfigHelper.setThresholdConfigExits(true);
        defaultGroupConfigHelper.setInfraTestConfigExists(true);
    }

    /**
     * Set to true by prepareConfigs. Nothing in this class sets it back to false.
     */
    void setAppServerRestarted(boolean appServerRestarted)
    {
        this.appServerRestarted = appServerRestarted;
    }

    public boolean isPrepareBtmTestConfigs(String entityName)
    {
        // Once prepareConfigs has created the list, the answer comes only from it and the boolean
        // field is ignored.
        if(this.entityListForConfigRequest != null)
        {
            return this.entityListForConfigRequest.contains(entityName + btmConfigRequest);
        }

        return prepareBtmTestConfigs;
    }

    public void setPrepareBtmTestConfigs(String entityName, boolean prepareBtmTestConfigs)
    {
        // The suffix is appended before the lookup, so callers pass the bare entity name.
        entityName = entityName + btmConfigRequest;

        if(this.entityListForConfigRequest != null)
        {
            if(prepareBtmTestConfigs)
            {
                if(!this.entityListForConfigRequest.contains(entityName)) this.entityListForConfigRequest.add(entityName);
            }
            else this.entityListForConfigRequest.remove(entityName);
        }

        // The boolean is always updated, even when the list is in use, so it holds the value of
        // the last call for any entity.
        this.prepareBtmTestConfigs = prepareBtmTestConfigs;
    }

    public boolean isPrepareJvmTestConfigs()
    {
        return prepareJvmTestConfigs;
    }

    /**
     * The JVM and CPC flags are plain booleans with no per-entity entries, so prepareConfigs sets
     * them once for all entities.
     */
    void setPrepareJvmTestConfigs(boolean prepareJvmTestConfigs)
    {
        this.prepareJvmTestConfigs = prepareJvmTestConfigs;
    }

    public boolean isPrepareCpcConfigs()
    {
        return prepareCpcConfigs;
    }

    void setPrepareCpcConfigs(boolean prepareCpcConfigs)
    {
        this.prepareCpcConfigs = prepareCpcConfigs;
    }

    /**
     * Same rule as isPrepareBtmTestConfigs: the per-entity list, once present, takes precedence
     * over the boolean.
     */
    public boolean isPrepareThresholdConfigs(String entityName)
    {
        if(this.entityListForConfigRequest != null)
        {
            return this.entityListForConfigRequest.contains(entityName + threshConfigRequest);
        }

        return prepareThresholdConfigs;
    }

    public void setPrepareThresholdConfigs(String entityName, boolean prepareThresholdConfigs)
    {
        // The threshold suffix keeps these entries apart from the BTM entries for the same entity.
        entityName = entityName + threshConfigRequest;

        if(this.entityListForConfigRequest != null)
        {
            if(prepareThresholdConfigs)
            {
                if(!this.entityListForConfigRequest.contains(entityName)) this.entityListForConfigRequest.add(entityName);
            }
            else this.entityListForConfigRequest.remove(entityName);
        }

        this.prepareThresholdConfigs = prepareThresholdConfigs;
    }

    /**
     * The details are built only when trace is enabled. Note that getApmRepositoryForException
     * creates an exception repository as a side effect if none exists.
     */
    public void printAPMRepositoryDetails(Logger logger)
    {
        if(logger.isTraceEnabled())
        {
           logger.trace("{} Details of Component : {}", loggerDispStr, super.toString());
           logger.trace("{} Entity List           : {}", loggerDispStr, this.entityList);
           logger.trace("{} Heart Beat Status     : {}, \t HeartBeatTime - {}, \t jvmTimeZone - {}", new Object[]{loggerDispStr, this.heartBeatStatus ,getHeartBeatTime(), getTimeZone()});
           logger.trace("{} HandlerController     : {}, \t snapShotTakerTimer - {}, \t snapShotTaker - {}", new Object[]{loggerDispStr, this.control.toString(), getSnapShotTakerTimer(), getSnapShotTaker()});
           // The pattern has three placeholders for two arguments, so the last placeholder is
           // printed literally.
           logger.trace("{} Props Details         : {} {}", loggerDispStr, getPropsDetails());
           logger.trace("{} CPCPatternMap         : {}", loggerDispStr, this.cpcPatternMap);
           logger.trace("{} Threshold Details     : {}, \t  jvmTestConfigDetails - {}, \t propsManager - {}, \t UPDManagerObj - {}", new Object[]{loggerDispStr, getThresholdDetails(), getInfraTestConfig(), getPropsManagerAsString(),getUPDManagerAsString()});
           logger.trace("{} SessionUserMapping    : {}, \t javaExceptionRepository - {} ", new Object[]{loggerDispStr, getSessionUSERMapping(), getApmRepositoryForException()});
           logger.trace("{} appServerRestarted    : {}, prepareBtmTestConfigs : {}, prepareCpcConfigs : {}, prepareJvmTestConfigs  : {}, prepareThresholdConfigs : {}, entityListForConfigRequest : {}", new Object[]{loggerDispStr, appServerRestarted, prepareBtmTestConfigs, prepareCpcConfigs, prepareJvmTestConfigs, prepareThresholdConfigs, this.entityListForConfigRequest});
           logger.trace("{} isDiscoverdAndManagedComponent - {}", loggerDispStr, isDiscoverdAndManagedComponent());
        }
    }

    /**
     * Adds the component's own fields after the Component text. Handler and manager details are
     * left to printAPMRepositoryDetails.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append("APMComponent - [hostWithPortWithType=").append(hostWithPortWithType).append(", nickWithPortWithType=").append(nickWithPortWithType);
        builder.append(", modeStatus=").append(modeStatus).append(", componentOrEntityStatus=").append(componentOrEntityStatus);
        builder.append(", heartBeatStatus=").append(heartBeatStatus);
        // Worker helpers and the master maps are printed in full, so the output grows with the
        // number of workers and entities.
        builder.append(", configByWorkerId=").append(configByWorkerId);
        builder.append(", masterThresholdDetails=").append(masterThresholdDetails);
        builder.append(", masterPropsDetails=").append(masterPropsDetails).append("]");
        return builder.toString();
    }
}
