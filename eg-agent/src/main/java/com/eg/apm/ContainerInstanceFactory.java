/*
 * Detects once which container runtime is present and hands out the matching Container handler.
 * The single instance is built on the first getInstance call. Its constructor first settles
 * containerCategory via findContainerType, then fills handlerMap with one handler each for Docker,
 * CRI-O and Podman. The is-methods and getContainerInstance then read that fixed category, while
 * executeCommand is a standalone helper for running a shell command.
 */
package com.eg.apm;

import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ContainerInstanceFactory {
    private final Map< ContainerCategory, Container> handlerMap;
    private static ContainerInstanceFactory instance = null;
    /**
     * Stays NONE when no runtime is found, and since handlerMap has no NONE key,
     * getContainerInstance then returns null.
     */
    private ContainerCategory containerCategory = ContainerCategory.NONE;
    
    private static final String CRIO_CMD = "crictl ";
    private static final String loggerDispStr = "[ContainerInstanceFactory]";
    
    private ContainerInstanceFactory(){
             findContainerType();
             handlerMap = new HashMap< ContainerCategory, Container>();
             handlerMap.put(ContainerCategory.DOCKER, DockerContainers.getDockerContainerInstance(ContainerCategory.DOCKER));
             handlerMap.put(ContainerCategory.CRIO, CRIOContainers.getCRIOContainerInstance(ContainerCategory.CRIO));
             handlerMap.put(ContainerCategory.PODMAN, PodmanContainers.getPodmanContainerInstance(ContainerCategory.PODMAN));
    }
   
    /**
     * Checks instance again inside the class lock so that two threads racing on the first call
     * build only one factory.
     */
    public static ContainerInstanceFactory getInstance(){
           if (instance == null) {
                         synchronized (ContainerInstanceFactory.class) {
                                      if (instance == null) {
                                                    instance = new ContainerInstanceFactory();
                                      }
                         }
           }
           return instance;
    }
   
    public boolean isDockerContainer( ){
        return containerCategory.isDocker();
    }
    
    public boolean isCrioContainer( ) {
        return containerCategory.isCrio();
    }
    
    public boolean isPodmanContainer() {
        return containerCategory.isPodman();
    }
   
    public Container getContainerInstance() {
           return  handlerMap.get(containerCategory);
    }
   
    /**
     * EG_CONTAINER_RUNTIME is only a hint: the named runtime is used only if its daemon check
     * passes, and otherwise every runtime is probed, as happens with an unset, empty or
     * unrecognised value. For example, with the variable set to docker, no Docker daemon running
     * and a CRI-O daemon running, isDocker stays false, discovery then sets CRIO, and
     * validatedFrom ends as DISCOVERY.
     */
    private void findContainerType() {
    	String containerRuntime = System.getenv("EG_CONTAINER_RUNTIME");
        System.out.println(loggerDispStr + " contaniner environment EG_CONTAINER_RUNTIME = " + containerRuntime );
        boolean isCrio = false;
        boolean isDocker = false;
        boolean isPodman = false;
        APMDiscoveryLogger.discoveryLogger.trace("{} contaniner environment EG_CONTAINER_RUNTIME : {} ", loggerDispStr, containerRuntime);
        String validatedFrom = "NONE";
        if ( (containerRuntime != null) && (containerRuntime.length() > 0)){
        	if (containerRuntime.equalsIgnoreCase("crio")) {
        		isCrio = isITCRIOComponent();
        	} else if (containerRuntime.equalsIgnoreCase("docker")){
        		isDocker = isItDockerServer();
        	} else if (containerRuntime.equalsIgnoreCase("podman")){
                isPodman = isPodmanMachine();
            } 

        	if (isCrio) 
                containerCategory = ContainerCategory.CRIO;
            if (isDocker) 
                containerCategory = ContainerCategory.DOCKER;
            if (isPodman) 
            	containerCategory = ContainerCategory.PODMAN;
            	       
            validatedFrom = "ENV-"+containerRuntime;
            APMDiscoveryLogger.discoveryLogger.debug("{} contaniner environment EG_CONTAINER_RUNTIME : {}, isCrio : {}, isDocker :{}, isPodman :{} ",loggerDispStr , containerRuntime, isCrio, isDocker, isPodman);
        }
        
        // Probes run in the order CRI-O, Docker, Podman. Docker wins by returning at once, which
        // also skips the closing debug line, while a running Podman replaces an earlier CRI-O
        // result.
        if (!(isCrio || isDocker || isPodman)) {  
        	validatedFrom = "DISCOVERY";
	        if(isITCRIOComponent()) {
	            containerCategory = ContainerCategory.CRIO;
	        }
	        
	        if(isItDockerServer()) {
	            containerCategory = ContainerCategory.DOCKER;
	            return;
	        }
	        
	        if(isPodmanMachine()) {
	            containerCategory = ContainerCategory.PODMAN;
	        }
        }
        
        APMDiscoveryLogger.discoveryLogger.debug("{} containerRunTimeValidatedFrom : {}", loggerDispStr,  validatedFrom);
    }
   private boolean isItDockerServer(){
       return ContainerUtils.isDockerDaemonRunning();
   }
   
   /**
    * Returns the first element of the output from getExecOutputLines, but only when that list has
    * at least two elements. An empty or null command, a shorter result or any exception gives
    * null.
    */
   public ArrayList executeCommand(String command){
       if (command == null || command.length() == 0) {
           return null;
       }
       ArrayList output = null, dataLst = new ArrayList();
       try {
           dataLst = EgUtilities.createInstance().getExecOutputLines(command);
           if (dataLst != null && dataLst.size() >= 2) {
               output = (ArrayList) dataLst.get(0);
           }
       } catch (Exception e) {
           System.out.println("Exception  occured in DockerContainers while calling executeCommand " + command + " " + "\tdata =" + dataLst);
           e.printStackTrace();
       }
       return output;
   }
   
   public boolean isITCRIOComponent( ){
       return ContainerUtils.isCrioDaemonRunning();
   }
   
   public boolean isPodmanMachine() {
       return ContainerUtils.isPodmanDaemonRunning();
   }
}
