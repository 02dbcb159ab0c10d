/*
 * Serves one accepted client connection on its own thread, speaking either to a Java profiler
 * (length-prefixed serialized objects over object streams) or to a Node.js client
 * (newline-terminated text or JSON arrays over a reader and writer), as chosen by the language
 * given to the constructor. Each message yields a component GUID that is checked against the
 * component repository, while plain control strings such as pings, delimited commands and
 * discovery requests go through readData to the message-handler factory. Accepted data is queued
 * to the thread pool manager for that language. doFurtherProcess then decides whether this handler
 * becomes the component's dedicated handler for its worker id; only the dedicated one sends
 * configuration back, and the others reply "OK". Handlers for one component coordinate through the
 * static configSync lock and each other's volatile whileRunning and workerID fields, and each
 * handler closes its streams and socket in finally blocks.
 */
package com.eg.apm;

import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.jtm.MethodInfo;
import com.eg.jtm.NodeThreadPoolManager;
import com.eg.jtm.ThreadPoolManager;
import com.eg.jvmmonitor.JVMMetricData;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public final class ClientSocketHandler implements Runnable {
	
	private APMLanguage language;
	/**
	 * Loop condition for both handlers. It is volatile so that setRunThis from another thread is
	 * seen, and setting it false also closes the socket so that a blocked read wakes up.
	 */
	private volatile boolean runThis = true;
	private Socket clientSocket;
	/**
	 * Built when a handler starts. The Node form is "addr:port" and the Java form is
	 * "addr:port-addr:localPort". It is used in logs and returned by getClientSocketAddress.
	 */
	private String clientSocketAddress;
	/**
	 * Set only from the NodeID property of a MethodInfo; used only in logs and toString.
	 */
	private String nick;
	private String guid;
	/**
	 * True while the loop is handling a message and false once the handler leaves. Other handlers
	 * read it in doFurtherProcess to decide whether the component's handler slot can be taken.
	 */
	private volatile boolean whileRunning = false;
	/**
	 * Worker id under which this handler was stored as the component's handler. It stays null
	 * until then and is compared during the takeover check in doFurtherProcess.
	 */
	private Long workerID = null;	
	
	private static final String logPrefix = "";
	/**
	 * Static, so it is shared by every handler instance; it serialises writes of the handler slot
	 * in APMComponent.
	 */
	private static final Object configSync = new Object();

	
	public ClientSocketHandler(Socket clientSocket,APMLanguage language) {
		try{
			this.clientSocket = clientSocket;
			this.language = language;
		}catch(Exception exception){
			AgentStartupLogger.logger.error("{} BTM - Unable to initialize ClientSocketHandler object {}", logPrefix,exception);
		}
	}	
	
	/**
	 * Returns at once without a socket; a language other than JAVA or NODEJS does nothing and
	 * leaves the socket open.
	 */
	public void run() {		
		if (this.clientSocket == null) {
			return;
		}
		
		if (language == APMLanguage.JAVA) {
			javaHandler();
		} else if (language == APMLanguage.NODEJS) {
			nodeJsHandler();
		}
	}
	
	/**
	 * Reads one line per message. A line is either a control string (it contains the delimiter,
	 * equals the ping or starts with DISCOVER_ME) or a JSON array of data. Only JSON arrays are
	 * queued, and only they carry worker details.
	 */
	private void nodeJsHandler(){
		clientSocketAddress = clientSocket.getInetAddress() + ":" +clientSocket.getPort(); 	

		BufferedReader inputStream = null;
		PrintWriter outputStream = null;
		boolean hasComponentInfo = false;		
		JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Node JS - Client Socket Handler thread started with  : {}", logPrefix, clientSocketAddress);				
		try {
			inputStream = getNodeJSBufferedReader();
			outputStream = getNodeJSPrintWriter();			
			JavaBTMOffloadLogger.btmOffLoadLogger.trace("{}  runThis : {} inputStream : {} ",  logPrefix, runThis, inputStream);

			while (runThis) {
				// Blocks until a newline arrives; a null line means the client closed its side,
				// which ends the loop and closes everything in finally.
				String nodeJsObject = inputStream.readLine();					
				
				if(nodeJsObject == null) {
					break;
				}
				JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} ClientSocketHandler for Node JS received Data : {}",  logPrefix, nodeJsObject);
				
				String componentGUID = null;
				hasComponentInfo = false;
				JSONArray jsonArray = null;
				whileRunning = true;
				if((nodeJsObject.indexOf("!;-;!") > -1) || nodeJsObject.equals("OFFLOAD - PING") || nodeJsObject.startsWith("DISCOVER_ME")){					
					String[] strArr = nodeJsObject.split("!;-;!");
					
					// For "A!;-;!B" the second field "B" becomes the GUID. The ping has no
					// delimiter, so the GUID stays null, but for Node readData returns true on a
					// ping and the loop moves on before the GUID is used.
					if(strArr.length > 1) {
						componentGUID = strArr[1];
					}					
					
					if(nodeJsObject.startsWith("DISCOVER_ME")) {
						// The whole trimmed line serves as the GUID. If the ini mappings resolve
						// it to a managed GUID, the pair goes into the repository's temporary map.
						componentGUID = nodeJsObject.trim();
						String eGUID = getManagedGUID(componentGUID);
						if(eGUID != null)
							APMComponentIDRepository.getRepository().addToTempComponentRepository(componentGUID, eGUID);
					}
					
					// True means read the next line. False, which DISCOVER_ME always gives, falls
					// through to validation and registration with the GUID taken from this
					// message.
					if (readData(outputStream,nodeJsObject)) {
						continue;
					} else {
						whileRunning = false;
					}
				} else {
					JSONParser parser = new JSONParser();
					// A line that is not valid JSON, or not an array, throws here, and the outer
					// catch ends the connection.
					jsonArray = (JSONArray)parser.parse(nodeJsObject);
					// A null result makes validateComponentGUID throw, which the outer catch also
					// turns into closing the connection.
					componentGUID = getComponentId(jsonArray);
					guid = componentGUID;
					hasComponentInfo = true;
					JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} NodeJs JSONObject for componentGUID : {}  Nick : {} - {}",  logPrefix, componentGUID, clientSocketAddress, jsonArray); 
				}
				
				JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} ClientSocketHandler for Node JS - componentGUID : {}",  logPrefix, componentGUID);
				// On failure the client has already been told "UNMONITORED HOST". Returning runs
				// the finally block, which closes the socket.
				if (validateComponentGUID(componentGUID,outputStream)) {
					JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Validation Result for componentGUID {} {}",  logPrefix, componentGUID, true);
				} else {
					JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Validation Result for componentGUID {} {}",  logPrefix, componentGUID, false);
					whileRunning = false;
					return;
				}
				
				APMComponentIDRepository apmComponentIDRepository = APMComponentIDRepository.getRepository();				
				APMComponent apmComponent = apmComponentIDRepository.getAPMComponent(componentGUID);
				
				JavaBTMOffloadLogger.btmOffLoadLogger.debug("{}  APMComponent Object {}  for the componentGUID  : {}",  logPrefix, apmComponent, componentGUID);				
				// An unknown GUID is registered on the spot only as a DISCOVER_ME placeholder; any
				// other unknown GUID ends the connection.
				if(apmComponent == null){
					if(componentGUID.startsWith("DISCOVER_ME")){
						apmComponentIDRepository.registerComponent(componentGUID, "Discover_Me",true,language);
						apmComponent = apmComponentIDRepository.getAPMComponent(componentGUID);
					}else{
						whileRunning = false;
						return;						
					}					
				}			
				
				// For control messages the WorkerInfo stays unfilled, so doFurtherProcess sees
				// whatever defaults it holds.
				WorkerInfo workerInfo = new WorkerInfo();
				if (null != jsonArray){
					submitDataToQueue(componentGUID,jsonArray, language);
					workerInfo.getNodeDetails(jsonArray);
				}
				JavaBTMOffloadLogger.btmOffLoadLogger.debug("{}  nodeJsHandler - nodeJsObject - {} for the componentGUID  : {}",  logPrefix, hasComponentInfo, componentGUID);								
				doFurtherProcess(apmComponent,workerInfo,outputStream,hasComponentInfo);				
			}
		} catch (Exception e) {
			AgentStartupLogger.logger.error("{} Unable to collect Data clientSocket Connection for Node JS :- {} , {} ", logPrefix, clientSocketAddress, e);
		} finally {
			// Runs on every exit path, including the early returns, so whileRunning is cleared
			// before the socket goes away.
			try {				
				whileRunning = false;				
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				closeServerSocket();
			} catch (Exception e) {
				AgentStartupLogger.logger.error("{} Unable to close clientSocket Connection Node JS :- {} , {} ", logPrefix, clientSocketAddress, e);
			}
		}
	}
	
	/**
	 * Each message is a 4-byte length followed by that many bytes, which hold one separately
	 * serialized object. A String is a control message; a MethodInfo, JVMMetricData or HashMap
	 * carries data and a JvmGUID property.
	 */
	private void javaHandler() {
		this.clientSocketAddress = this.clientSocket.getInetAddress() + ":" +this.clientSocket.getPort()+"-"+this.clientSocket.getInetAddress() + ":" +this.clientSocket.getLocalPort(); 				
		ObjectInputStream inputStream = null;
		ObjectOutputStream outputStream = null;

		JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Java BTM - Client Socket Handler thread started with  : {}", logPrefix, clientSocketAddress);			
		try {
			
			// Building the ObjectInputStream first reads the client's stream header, so this
			// blocks until the client has created its ObjectOutputStream. If either stream cannot
			// be built it is null and the loop exits at once.
			inputStream = getDataInputStream();
			outputStream = getDataOutputStream();			
			JavaBTMOffloadLogger.btmOffLoadLogger.trace("{}  runThis : {} - {} ",  logPrefix, runThis, clientSocketAddress);

			while (runThis) {
				if(inputStream == null)
					break;
				whileRunning = true;
				Object obj = null;
				String componentGUID = null;
				boolean hasComponentInfo = false;
				int dataSize = 0; 	
				try {
					try {
						if(inputStream.available() < 0)
							continue;
						// Every failure caught below leaves dataSize at 0, including a read
						// timeout, so any of them ends the connection at the size check.
						dataSize = inputStream.readInt();
					} catch (EOFException e) {
						// dataSize stays 0, so the connection is closed below
					} catch (SocketTimeoutException ste) {	
						JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Read Timed out while reading data from BTM clients. {} [{}-{}]",  logPrefix, clientSocketAddress,nick, guid);					
					} catch (SocketException se) {	
						JavaBTMOffloadLogger.btmOffLoadLogger.warn("{} Connection closed by client:{} [{}-{}] : {}",  logPrefix, clientSocketAddress,nick, guid, se.getMessage());
						JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Connection closed by client:{} [{}-{}] : {}",  logPrefix, clientSocketAddress,nick, guid, se);
					}catch (Exception e) {
						JavaBTMOffloadLogger.btmOffLoadLogger.warn("{} Exception occurred while reading BTM data [{}-{}] {} ", logPrefix, nick, guid, e);
					}
					
					// A length of zero or less ends the loop; the finally block then closes the
					// streams and the socket.
					if(dataSize <= 0) {
						JavaBTMOffloadLogger.btmOffLoadLogger.warn("{} [{}-{}] DataSize is {}, Going to close the connection - {} ", logPrefix,nick, guid, dataSize, clientSocketAddress);
						break;
					}
					
					JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Data received from [{}-{}] btm client : {} ", logPrefix,nick, guid, clientSocketAddress);				

					byte[] objectStreamData = readPayload(inputStream, dataSize);
					
					JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Received Byte[] from btm client {} [{}-{}] : {}", logPrefix, clientSocketAddress, nick, guid, objectStreamData.length);
					
					// A class outside the accepted packages makes this throw
					// IllegalArgumentException, which the generic catch below turns into a break.
					// A serialized null is skipped.
					obj = deserializeObject(objectStreamData);				
					if(obj == null){
						continue;
					}			
					
					// A false result from readData, which a ping from a Java client always gives,
					// returns and closes the connection.
					if(obj instanceof String){
						if (readData(outputStream,obj)) {
							continue;
						} else {
							whileRunning = false;
							return;
						}
					} 
						
					if(obj instanceof MethodInfo){
						MethodInfo methodInfo = (MethodInfo)obj;
						// Only a MethodInfo sets hasComponentInfo, so only it earns the full
						// configuration reply in doFurtherProcess.
						componentGUID = (String) methodInfo.getProperties().get("JvmGUID");
						String nickName = (String)methodInfo.getProperties().get("NodeID");
						nick = nickName;
						guid = componentGUID;
						hasComponentInfo = true;
						JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} Methodinfo from componentGUID : {} Nick : {} - {} ",  logPrefix, componentGUID, nickName, clientSocketAddress); 
					}else if(obj instanceof JVMMetricData){
						JVMMetricData jvmMetricData = (JVMMetricData)obj;
						componentGUID = (String) jvmMetricData.getProperties().get("JvmGUID");
						guid = componentGUID;
					}else if(obj instanceof HashMap<?,?>){
						HashMap<String,?> discoveryInfo = (HashMap<String,?>)obj;
						componentGUID = (String)discoveryInfo.get("JvmGUID");
						guid = componentGUID;
						JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} DiscoveryInfo from componentGUID : {} = {} - {} ",  logPrefix, componentGUID, discoveryInfo, clientSocketAddress); 
					}
					
					// An empty GUID skips the message without any reply. A null GUID, from an
					// object of another type or a missing property, throws here and the generic
					// catch ends the connection.
					if(componentGUID.equalsIgnoreCase("")){
						continue;
					}
					
					if (validateComponentGUID(componentGUID,outputStream)) {
						JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Validation Result for the componentGUID {} {}  ",  logPrefix, componentGUID, true);
					} else {
						JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Validation Result for the componentGUID {} {}  ",  logPrefix, componentGUID, false);
						whileRunning = false;
						return;
					}
					
					APMComponentIDRepository apmComponentIDRepository = APMComponentIDRepository.getRepository();				
					APMComponent apmComponent = apmComponentIDRepository.getAPMComponent(componentGUID);
					
					JavaBTMOffloadLogger.btmOffLoadLogger.debug("{}  APMComponent Object {}  for the componentGUID  : {}",  logPrefix, apmComponent, componentGUID);
					if(apmComponent == null){
						if(componentGUID.startsWith("DISCOVER_ME")){
							apmComponentIDRepository.registerComponent(componentGUID, "Discover_Me",true,language);
							apmComponent = apmComponentIDRepository.getAPMComponent(componentGUID);
						}else{
							whileRunning = false;
							return;						
						}					
					}				
					
					// The Java path passes no WorkerInfo, so doFurtherProcess always uses the
					// default worker id here.
					submitDataToQueue(componentGUID,obj,language);
					doFurtherProcess(apmComponent,null,outputStream,hasComponentInfo);
				} catch (EOFException e) {
					JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} EOFException while reading data from BTM clients. [{}-{}]:{} ", logPrefix, nick, guid, clientSocketAddress);
				} catch (SocketTimeoutException ste) {
					JavaBTMOffloadLogger.btmOffLoadLogger.debug("{}  Read Timed out while reading data from BTM clients. [{}-{}] {} ", logPrefix, nick, guid, clientSocketAddress);
				} catch (IOException ioe) {
					JavaBTMOffloadLogger.btmOffLoadLogger.debug("{}   IO error while reading data from BTM clients. [{}-{}] {} ", logPrefix, nick, guid, clientSocketAddress);
					try {
						closeServerSocket();
					} catch (Exception e) {
						JavaBTMOffloadLogger.btmOffLoadLogger.debug("{}   Unable to close clientSocket Connection [{}-{}]: {} {} ", logPrefix, nick, guid, clientSocketAddress, e);
					}
					break;
				} catch (Exception e) {
					JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Error while reading data from BTM clients [{}-{}]: {} {} ", logPrefix, nick, guid, clientSocketAddress, e);
					break;
				}
			}			
		} catch (Exception e) {
			JavaBTMOffloadLogger.btmOffLoadLogger.error("{} Unble to read BTM data [{}-{}] {} {} ", logPrefix, nick, guid, clientSocketAddress, e);			
		} finally {
			try {	
				whileRunning = false;
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				closeServerSocket();
			} catch (Exception e) {
				JavaBTMOffloadLogger.btmOffLoadLogger.error("{} Unable to close clientSocket Connection  {} {} ", logPrefix, nick, guid, clientSocketAddress, e);
			}
		}		
	}
	
	/**
	 * Loops because one read may return fewer bytes than asked, and caps each read at 8192 bytes.
	 * Example: a size of 20000 may be read as 8192, 8192 and 3616. End of stream before the count
	 * is reached throws EOFException.
	 */
	private static byte[] readPayload(ObjectInputStream in, int size) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int remaining = size;
		while (remaining > 0) {
			int read = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (read < 0) {
				throw new EOFException();
			}
			buffer.write(chunk, 0, read);
			remaining -= read;
		}
		return buffer.toByteArray();
	}
	
	/**
	 * Uses a fresh ObjectInputStream over the payload bytes, so one message's back-references
	 * never reach the next. resolveClass rejects a class before it is loaded unless
	 * isAcceptedClass allows its name, and any failure is rethrown as IllegalArgumentException.
	 */
	private static Object deserializeObject(byte[] data) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!isAcceptedClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unsupported class");
				}
				return super.resolveClass(desc);
			}
		}) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * Strips leading array brackets first. A primitive array such as "[B" leaves a single letter
	 * and is accepted, while "[Ljava.lang.String;" becomes "java.lang.String". The package must
	 * then be java.lang, java.util or one of its subpackages, java.math, or the package of
	 * MethodInfo or JVMMetricData. Example: java.util.concurrent.ConcurrentHashMap passes,
	 * java.io.File does not.
	 */
	private static boolean isAcceptedClass(String className) {
		String name = className;
		boolean isArray = false;
		while (name.startsWith("[")) {
			name = name.substring(1);
			isArray = true;
		}
		if (isArray) {
			if (name.length() == 1) {
				return true;
			}
			if (name.startsWith("L") && name.endsWith(";")) {
				name = name.substring(1, name.length() - 1);
			}
		}
		String pkg = packageOf(name);
		return pkg.equals("java.lang") || pkg.equals("java.util") || pkg.startsWith("java.util.")
				|| pkg.equals("java.math")
				|| pkg.equals(packageOf(MethodInfo.class.getName()))
				|| pkg.equals(packageOf(JVMMetricData.class.getName()));
	}
	
	/**
	 * "a.b.C" gives "a.b"; a name with no dot gives "", which matches none of the accepted
	 * packages.
	 */
	private static String packageOf(String className) {
		int dot = className.lastIndexOf('.');
		return dot < 0 ? "" : className.substring(0, dot);
	}
	
	/**
	 * JAVA goes to ThreadPoolManager and every other language to NodeThreadPoolManager. A failed
	 * submit is only logged, so the caller still goes on to send its reply.
	 */
	private void submitDataToQueue(String componentGUID,Object obj,APMLanguage language){
		if(language == APMLanguage.JAVA){
			ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();
			try {
				threadPoolManager.submitTask(obj);				
				JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Java eG BTM Object [{}] added into Queue for {} Queue Size is {}", logPrefix, obj, componentGUID, threadPoolManager.getQueueSize() );
			} catch (Exception e) {
				JavaBTMOffloadLogger.btmOffLoadLogger.warn("{}  Unable to add Java eG BTM  Object to the Queue for {} {} ", logPrefix, componentGUID, e);
			}
		}else{
			NodeThreadPoolManager nodeThreadPoolManager = NodeThreadPoolManager.getInstance();
			try {
				nodeThreadPoolManager.submitTask(obj);				
				JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} NodeJS Object [{}] added into Queue for {} Queue Size is {}", logPrefix, obj, componentGUID, nodeThreadPoolManager.getQueueSize() );
			} catch (Exception e) {
				JavaBTMOffloadLogger.btmOffLoadLogger.warn("{}  Unable to add NodeJS Object to the Queue for {} {} ", logPrefix, componentGUID, e);
			}
		}
	}
	
	String getClientSocketAddress() {
		return clientSocketAddress;
	}
	
	/**
	 * Scans the elements in order and returns the first GUID found: a JvmGUID inside a
	 * discoveryDetails object, or else a top-level componentId. An element with discoveryDetails
	 * but no JvmGUID is skipped without checking its componentId. Example:
	 * [{"x":1},{"componentId":"c1"}] gives "c1". A non-object element throws and is logged, and
	 * the result is then null.
	 */
	private String getComponentId(JSONArray array){
		String componentId = null;
		try {
			for(int i=0;i<array.size();i++){
				JSONObject obj = (JSONObject)array.get(i);
				if(obj != null && obj.containsKey("discoveryDetails")){
					JSONObject jSONObject = (JSONObject)obj.get("discoveryDetails");
					if(jSONObject != null && jSONObject.containsKey("JvmGUID")){
						componentId = (String)jSONObject.get("JvmGUID");
						return componentId;
					}
				}else if(obj != null && obj.containsKey("componentId")){
					componentId = (String)obj.get("componentId");
					return componentId;
				}
			}
		}catch (Exception e) {
			AgentStartupLogger.logger.error("{} got an error while retriving componentId from NodeJs Object :- {} , {} ", logPrefix, clientSocketAddress, e);
		}
		return componentId;
	}
	
	/**
	 * Decides which handler is the component's dedicated one for a worker id, sends configuration
	 * only from that handler, and otherwise answers "OK". A handler that has just taken the slot
	 * in this call also answers only "OK"; its configuration goes out on a later message.
	 */
	private void doFurtherProcess(APMComponent apmComponent, WorkerInfo workerInfo,Object outputStream,boolean hasComponentInfo){
		boolean isDataSent = false;
		// Both start at the default. Only a Node WorkerInfo in cluster mode supplies a real worker
		// id and worker count.
		Long workerId = Component.DEFAULT_WORKER_ID;
		Long workerCount = Component.DEFAULT_WORKER_ID;
		ClientSocketHandler clientSocketHandler = null;
		
		if(workerInfo != null){
			// A Node worker that reports no worker id gets no reply at all for this message.
			if(workerInfo.isNullWorkerId()){
				JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} -doFurtherProcess - NullWorker ID {}, this-{}",  logPrefix, workerInfo, this);
				return;
			}
			if(workerInfo.isClusterMode()){
				workerId = workerInfo.getWorkerId();
				workerCount = workerInfo.getWorkerCount();
			}
		}
		
		clientSocketHandler = apmComponent.getHandlerObject(workerId);

		// The slot goes to this handler when it is empty or its holder is not handling a message;
		// the second check runs under the shared lock on the same handler reference.
		if(clientSocketHandler == null || !clientSocketHandler.whileRunning){
			synchronized (configSync) {				
				if(clientSocketHandler == null || !clientSocketHandler.whileRunning){
					apmComponent.setHandlerObject(workerId, this);
					this.workerID = workerId;
				}				
			}						
		}
		else{
			JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} -doFurtherProcess 2- nodeJsObject {} - isAppServerRestarted ? {}  MATCH ? {} <==> {} , WorkerInfo - {} , clientSocket {} <<==>> {}", logPrefix, hasComponentInfo, apmComponent.isAppServerRestarted(), clientSocketHandler, this, workerInfo, clientSocketHandler.clientSocket, this.clientSocket);
			// The dedicated handler sends full configuration for component-info messages and only
			// the infra test config otherwise, then clears the restarted flag.
			if(clientSocketHandler == this){
				JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} -doFurtherProcess 3- nodeJsObject {} - isAppServerRestarted ? {} MATCH ? {} <==> {} , WorkerInfo - {}", logPrefix, hasComponentInfo, apmComponent.isAppServerRestarted(), clientSocketHandler, this, workerInfo);
				if (hasComponentInfo) {
					isDataSent = isAnyDataAvailableToSend(apmComponent,workerId,workerCount, outputStream,true);
				}				
				else {
					isDataSent = isAnyDataAvailableToSend(apmComponent, workerId, workerCount, outputStream);					
				}
				apmComponent.setAppServerRestarted(false);
			}
			else if(workerInfo != null){
				JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} -doFurtherProcess 4 else Block- nodeJsObject {} - isAppServerRestarted ? {} MATCH ? {} <==> {} , WorkerInfo - {}", logPrefix, hasComponentInfo, apmComponent.isAppServerRestarted(), clientSocketHandler, this, workerInfo);
				Long handlerWorkerID = clientSocketHandler.workerID;
				Long thisWorkerID = workerID;
				JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} -doFurtherProcess 4.1 else Block- handlerWorkerID {}, thisWorkerID :{}, workerId :{}", logPrefix, handlerWorkerID, thisWorkerID, workerId);
				if(handlerWorkerID != null && handlerWorkerID.equals(workerId) && (thisWorkerID == null || thisWorkerID == -1)){
					JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} -doFurtherProcess 4.2 else Block- nodeJsObject {} - isAppServerRestarted ? {} MATCH ? {} <==> {} , WorkerInfo - {}", logPrefix, hasComponentInfo, apmComponent.isAppServerRestarted(), clientSocketHandler, this, workerInfo);
					try {
						clientSocketHandler.whileRunning = false;
						clientSocketHandler.closeSocketConnection(clientSocketHandler.clientSocket);
						clientSocketHandler = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
					synchronized (configSync) {				
						apmComponent.setHandlerObject(workerId, this);
						this.workerID = workerId;
					}
				}
			}			
			else{
				JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} - This Handler Object - {} -  is other than the dedicated - {} !!! ", logPrefix, this, clientSocketHandler);
			}				
		}
		
		// Both isAnyDataAvailableToSend variants return true, so exactly one reply goes out per
		// message unless the null-worker return above was taken.
		if(!isDataSent){
			sendResponseToProfiler("OK", outputStream, apmComponent.getID());
		}
	}
	
	/**
	 * Returns true to go on reading and false to make the caller stop treating the message as
	 * control. Empty text gives true. A ping is answered with a pong and a 1-second pause, then
	 * gives false for Java (which closes that connection) and true otherwise. A delimited message
	 * gives the factory handler's result, and DISCOVER_ME runs its handler and gives false.
	 */
	private boolean readData(Object outputStream,Object nodeJsObject){
		String nodeJsMsg = nodeJsObject.toString();
		if (nodeJsMsg.length() == 0) {
			return true;
		}
		
		if(outputStream instanceof ObjectOutputStream){
			JavaBTMOffloadLogger.btmOffLoadLogger.debug("{}  Data received from btm client, Data : {} {} ",  logPrefix, nodeJsMsg, clientSocketAddress);
		}
		else{
			JavaBTMOffloadLogger.btmOffLoadLogger.debug("{}  Data received from node js client, Data : {} {} ",  logPrefix, nodeJsMsg, clientSocketAddress);
		}
		if(nodeJsMsg.equalsIgnoreCase("OFFLOAD - PING")){
			sendResponseToProfiler("OFFLOAD - PONG", outputStream, "");
			sleep(Long.valueOf(1000));
			if (language.equals(APMLanguage.JAVA)) {
				return false;
			} else {
				return true;
			}
		}
		
		int index = -1;
		// The text before the first delimiter picks the handler, for example "A" from "A!;-;!B".
		if((index = nodeJsMsg.indexOf("!;-;!")) > -1){
			String type = nodeJsMsg.substring(0, index);
			return MessageHandlerFactory.getInstance().getMessageHandler(type).handleMessage(nodeJsMsg, outputStream, this);
		}
		
		if(nodeJsMsg.startsWith("DISCOVER_ME")){
			MessageHandlerFactory.getInstance().getMessageHandler("DISCOVER_ME").handleMessage(nodeJsMsg,outputStream, this);
			return false;
		}
		return true;
	}
		
	/**
	 * Auto-flush is on. On failure null is returned, and the later use of it throws inside
	 * nodeJsHandler's try block, which ends the connection.
	 */
	private PrintWriter getNodeJSPrintWriter() {
		PrintWriter outputStream = null;
		try {
			outputStream = new PrintWriter(clientSocket.getOutputStream(), true);
		} catch (Exception e) {
			AgentStartupLogger.logger.error("{} Unable to get PrintWriter for Node JS {}", logPrefix, e);
		}
		return outputStream;
	}
	
	private BufferedReader getNodeJSBufferedReader() {
		BufferedReader bufferedReader = null;
		try {
			// InputStreamReader without a charset decodes with the platform default charset.
			bufferedReader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			AgentStartupLogger.logger.info("{} Got the BufferedReader for Node JS {}", logPrefix, bufferedReader);
		} catch (Exception e) {
			AgentStartupLogger.logger.error("{} Unable to get BufferedReader for Node JS {}", logPrefix, e);
		}
		return bufferedReader;
	}
	
	private ObjectInputStream getDataInputStream() {
		ObjectInputStream inputStream = null;
		try {
			inputStream = new ObjectInputStream(clientSocket.getInputStream());
		} catch (Exception e) {
			JavaBTMOffloadLogger.btmOffLoadLogger.error("{} Unable to get ObjectInputStream {} ", logPrefix, e);
		}
		return inputStream;
	}
	
	/**
	 * The ObjectOutputStream constructor writes the stream header to the client at once.
	 */
	private ObjectOutputStream getDataOutputStream() {
		ObjectOutputStream inputStream = null;
		try {
			inputStream = new ObjectOutputStream(clientSocket.getOutputStream());
		} catch (Exception e) {
			JavaBTMOffloadLogger.btmOffLoadLogger.error("{} Unable to get ObjectOutputStream {} ", logPrefix, e);
		}
		return inputStream;
	}
	
	/**
	 * Sends [infraTestConfig, "OK"] when that map has entries and a bare "OK" otherwise. It always
	 * returns true, so doFurtherProcess does not add a second "OK".
	 */
	boolean isAnyDataAvailableToSend(APMComponent apmComponent,Long workerId, Long workerCount,Object outputStream){
		
		HashMap<String,HashMap<String,String>> testConfigMap = apmComponent.getInfraTestConfig(workerId, workerCount);
		
		if(testConfigMap != null && testConfigMap.size() > 0){
			ArrayList<Object> list = new ArrayList<>();
			list.add(testConfigMap);
			list.add("OK");
			sendResponseToProfiler(list, outputStream, apmComponent.getID());
		}else{
			sendResponseToProfiler("OK", outputStream, apmComponent.getID());
		}
		return true;
	}
	
	/**
	 * Gathers, in a fixed order, both threshold maps, both property maps, the infra test config,
	 * the CPC pattern map and the common GUID config. Threshold maps are added whenever they are
	 * non-null, even when empty, and the others only when they have entries. "OK" is appended
	 * last, so with only a threshold map and an infra config the reply is [thresholds, infra,
	 * "OK"].
	 */
	boolean isAnyDataAvailableToSend(APMComponent apmComponent,Long workerId, Long workerCount,Object outputStream,boolean isCompInfo){	
		HashMap<String,HashMap<String,String>> thresholdMap = null;
		ArrayList<Object> dataList = new ArrayList<>();
		APMLanguage apmLanguage = apmComponent.getAPMLanguage();

		thresholdMap = apmComponent.getThresholdDetails(apmLanguage.getBusinessTransTestName(), workerId, workerCount);
		if(thresholdMap != null){
			dataList.add(thresholdMap);
		}
		
		thresholdMap = apmComponent.getThresholdDetails(apmLanguage.getKeyBusinessTransTestName(), workerId, workerCount);
		if(thresholdMap != null){
			dataList.add(thresholdMap);
		}		

		HashMap<String,HashMap<String,String>> propsMap = apmComponent.getPropsDetails(apmLanguage.getBusinessTransTestName(), workerId, workerCount);
		if(propsMap != null && propsMap.size() > 0){
			dataList.add(propsMap);
		}
		
		propsMap = apmComponent.getPropsDetails(apmLanguage.getKeyBusinessTransTestName(), workerId, workerCount);
		if(propsMap != null && propsMap.size() > 0){
			dataList.add(propsMap);
		}	
		
		HashMap<String,HashMap<String,String>> testConfigMap = apmComponent.getInfraTestConfig(workerId, workerCount);
		if(testConfigMap != null && testConfigMap.size() > 0){
			dataList.add(testConfigMap);
		}	
		
		HashMap<String,String> rootContext = apmComponent.getCPCPatternMap(workerId, workerCount);
		if(rootContext != null && rootContext.size() > 0){
			dataList.add(rootContext);
		}
		
		HashMap<String, HashMap<String,String>> commonGUIDConfig = null;
		// The language picks the cast; a component whose language is neither JAVA nor NODEJS
		// contributes no common GUID config.
		if(apmLanguage == APMLanguage.JAVA){
			commonGUIDConfig = ((JavaAPMComponent)apmComponent).getCommonGUIDConfiguration();
		}else if(apmLanguage == APMLanguage.NODEJS){
			commonGUIDConfig = ((NodeAPMComponent)apmComponent).getCommonGUIDConfiguration();
		}
		if(commonGUIDConfig != null && commonGUIDConfig.size() > 0){
			dataList.add(commonGUIDConfig);
		}
		
		String componentId = apmComponent.getID();
		
		if(dataList.size() > 0){
			JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} Sending config details for the Node : {} : {} ", logPrefix, componentId, dataList);
			dataList.add("OK");
			sendResponseToProfiler(dataList, outputStream, componentId);
		}else{
			sendResponseToProfiler("OK", outputStream, componentId);
		}		
		return true;		
	}
	
	/**
	 * For an ObjectOutputStream, reset after the flush clears the stream's table of written
	 * objects, so a map that is sent again after being changed goes out in full rather than as a
	 * back-reference. For any other stream the data is written as text through a PrintWriter with
	 * no newline added.
	 */
	void sendResponseToProfiler(Object dataObj,Object outputStream,String componentId){
		if(outputStream instanceof ObjectOutputStream){
			try {
				ObjectOutputStream outStream = ((ObjectOutputStream)outputStream);
				outStream.writeObject(dataObj);				
				outStream.flush();
				outStream.reset();
				JavaBTMOffloadLogger.btmOffLoadLogger.debug("{}  Agent sent message {}  to  {} - {} : {} ", logPrefix, dataObj.toString(), componentId, clientSocket.getInetAddress(), clientSocket.getPort());
			} catch (Exception exception) {
				JavaBTMOffloadLogger.btmOffLoadLogger.error("{}  Exception in sendResponseToProfiler() while sending response to client socket : {} : {} : {}", logPrefix, clientSocket.getInetAddress(), clientSocket.getPort(), exception);
			}			
		}
		else{
			try {
				String dataToSend = dataObj.toString();
				// In a list, every element that is not a HashMap, such as the trailing "OK", is
				// dropped, and the rest is sent as Gson JSON ending with the delimiter.
				if(dataObj instanceof ArrayList){
					ArrayList<Object> newDataList = new ArrayList<>();
					ArrayList<Object> dataList = (ArrayList<Object>)dataObj;
					for(int i =0;i<dataList.size();i++){
						if(dataList.get(i) instanceof HashMap){
							@SuppressWarnings("unchecked")
							HashMap<String, HashMap<String, String>> map = (HashMap<String, HashMap<String, String>>)dataList.get(i);
							// A map that has an "Entity" key is sent as is. Otherwise a
							// "Threshold" key wraps it as {"ThresholdConfig": map}, a
							// "common_GUID_props" key wraps it as CommonGuidConfig, and anything
							// else becomes TestConfig.
							if(!map.containsKey("Entity")){
								HashMap<String, HashMap<String, HashMap<String, String>>> localMap = new HashMap<>();
								if(map.containsKey("Threshold")){
									localMap.put("ThresholdConfig", map);
								}else if (map.containsKey("common_GUID_props")){
									localMap.put("CommonGuidConfig", map);
								}else{
									localMap.put("TestConfig", map);
								}
								newDataList.add(localMap);
							}else{
								newDataList.add(map);
							}
						}
					}
					dataToSend = parseNodeJsResponseData(newDataList);
				}else if(dataObj != null && dataObj.toString().startsWith("COMPONENT_DISCOVERD_")) {
					dataToSend = transmitDiscoveryDetails(dataObj);  /* $codepro.audit.disable nullDereference */
				}
				PrintWriter printWriter = (PrintWriter) outputStream;						
				printWriter.print(dataToSend);
				printWriter.flush();
				JavaBTMOffloadLogger.btmOffLoadLogger.debug("{}  Agent sent message {}  to  {} - {} : {} ", logPrefix, dataToSend, componentId, clientSocket.getInetAddress(), clientSocket.getPort());
			} catch (Exception exception) {
				JavaBTMOffloadLogger.btmOffLoadLogger.error("{}  Exception in sendResponseToProfiler() while sending response to client socket  : ", logPrefix);
			}
		}
	}
	
	/**
	 * Splits at the last underscore: "COMPONENT_DISCOVERD_abc" gives
	 * "COMPONENT_DISCOVERD:-:abc:-:" followed by the component's nick with port. An unknown GUID
	 * throws inside, and null is returned, which PrintWriter.print writes as the text "null".
	 */
	private String transmitDiscoveryDetails(Object dataObj) {
		try {
			APMComponentIDRepository apmComponentIDRepository = APMComponentIDRepository.getRepository();
			String discoveryData = dataObj.toString();
			String confDetails = discoveryData.substring(0,discoveryData.lastIndexOf("_"));
			String componentGUID = discoveryData.substring(discoveryData.lastIndexOf("_")+1);
			APMComponent apmComponent = apmComponentIDRepository.getAPMComponent(componentGUID);
			return confDetails + ":-:" + componentGUID + ":-:" + apmComponent.getNickWithPort();
		}catch (Exception exception) {
			JavaBTMOffloadLogger.btmOffLoadLogger.error("{}  Exception in transmitDiscoveryDetails() while sending response to client socket for newly discovered component : ", logPrefix);
			return null;
		}
	}
	
	/**
	 * Returns the Gson JSON of the list followed by the delimiter, or null if serialization fails.
	 */
	private String parseNodeJsResponseData(Object listObject){
		String jsonText = null;
		try { 
			jsonText = new Gson().toJson(listObject);
		} catch (Exception exception) {
			JavaBTMOffloadLogger.btmOffLoadLogger.error("{}  Exception in parseNodeJsResponseData while parsing response to client socket  : ", logPrefix, exception);
		}
		if(jsonText != null){
			jsonText = jsonText+"!;-;!";
		}
		return jsonText;
	}
	
	/**
	 * DISCOVER_ME GUIDs always pass. A GUID with a site id passes and is marked as managed offload
	 * the first time. Any other GUID gets "UNMONITORED HOST", a 3-second pause and false, after
	 * which both handlers return and close the connection.
	 */
	boolean validateComponentGUID(String componentGUID,Object outputStreem){
		JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Validating message {}",  logPrefix, componentGUID);
		if(componentGUID.startsWith("DISCOVER_ME")){
			return true;
		}
		
		APMComponentIDRepository apmComponentIDRepository = APMComponentIDRepository.getRepository();		
		boolean isSiteIDAvailable = apmComponentIDRepository.isSiteIdAvailable(componentGUID);
		if(isSiteIDAvailable){
			if(!apmComponentIDRepository.isOffloadComponentID(componentGUID)){
				apmComponentIDRepository.registerStatusAsManagedOffload(componentGUID);	
			}
			return true;
		}
		sendResponseToProfiler("UNMONITORED HOST", outputStreem, componentGUID);
		JavaBTMOffloadLogger.btmOffLoadLogger.warn("{}  Either NodeID: {} is not managed (or) BTM Test(s) are not configured in the eG Manager console !!!", logPrefix, componentGUID);
		sleep(Long.valueOf(3000));
		return false;
	}
	
	/**
	 * An interrupt only ends the pause early; the exception is swallowed.
	 */
	void sleep(Long millis){
		try{
			Thread.sleep(millis);			
		}catch(Exception exception){
			
		}
	}
	
	/**
	 * Closes this handler's own client socket and nulls the field, so later calls from finally or
	 * setRunThis do nothing. Closing it from another thread makes a blocked read fail and the loop
	 * end.
	 */
	private void closeServerSocket() {
		try {
			if (this.clientSocket != null) {
				this.clientSocket.close();
				JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Connection closed {} ", logPrefix, clientSocketAddress);
				clientSocket = null;
			}
		} catch (IOException e) {
			JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Unable to close connection {} ", logPrefix, clientSocketAddress);
		}
	}
	
	/**
	 * Called by another handler during a takeover; closing the old socket makes that handler's
	 * blocked read fail so its own finally block cleans up. Nulling the parameter does not touch
	 * the caller's reference.
	 */
	void closeSocketConnection(Socket soc){
		try {
			if (soc != null) {
				soc.close();
				JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Connection closed {} ", logPrefix, clientSocketAddress);
				soc = null;
			}
		} catch (IOException e) {
			JavaBTMOffloadLogger.btmOffLoadLogger.debug("{} Unable to close connection {} ", logPrefix, clientSocketAddress);
		}
	}
	
	/**
	 * The flag alone would not be seen until the next message arrives, so the socket is closed as
	 * well to break a read that is blocked now.
	 */
	public void setRunThis(boolean runThis) {
		this.runThis = runThis;
		if(!this.runThis){
			JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} closing {} ", logPrefix, clientSocketAddress);
			closeServerSocket();						
		}		
	}
	
	/**
	 * Reads both ini files from the install directory on every call. A discovery line "a:b:c=G"
	 * matches when G equals guid, and then a GUID-file line "c^x^a^b=N" yields N. No match gives
	 * null, and a line without "=" or with too few parts throws to the caller.
	 */
	public static String getManagedGUID(String guid) {
		String discoveryFileName = EgInstallInfo.getInstallDir()+"/agent/config/eg_apmdiscovery.ini";
		String guidFileName = EgInstallInfo.getInstallDir()+"/agent/config/eg_apmGuid.ini";

		IniFile iniFileDiscovery = new IniFile(discoveryFileName);
		String[] secsDis = iniFileDiscovery.getLinesUnderSubject("JAVA_UNIQUE_GUID_MAPPING");

		IniFile iniFileGuid = new IniFile(guidFileName);
		String[] secsGuid = iniFileGuid.getLinesUnderSubject("APM_GUID_MAPPING_WITH_NICK");

		for (String sec : secsDis) {
			String[] str = sec.split("=");
			if (str[1].equals(guid)) { // line found in discovery properties
				String arr_str[] = str[0].split(":");
				for (String string_val : secsGuid) {
					// line format: <guid>^<id>^<app>^<instance>=<nick>
					String arr_str_gui[] = string_val.split("=");
					String str_guid_split[] = arr_str_gui[0].split("\\^");

					if (arr_str[0].equals(str_guid_split[2]) && // check for slice, instance and app server name
							arr_str[1].equals(str_guid_split[3]) &&
							arr_str[2].equals(str_guid_split[0])) {
						return arr_str_gui[1].toString();
					}
				}
			}
		}
		return null;
	}	
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(super.toString());
		builder.append("[ClientSocketHandler = {");	
		builder.append("clientSocketAddress=");
		builder.append(clientSocketAddress);
		builder.append(", guid="); 
		builder.append(guid);  
		builder.append(", nick=");
		builder.append(nick);
		builder.append(", language="); 
		builder.append(language);  
		builder.append(", runThis=");
		builder.append(runThis);
		builder.append(", whileRunning="); 
		builder.append(whileRunning);
		builder.append(", workerID=");
		builder.append(workerID);
		builder.append("}]");
		return builder.toString();
	}
}
