/*
 * Keeps per-worker flags recording whether configuration of each kind is present: props per test
 * name, thresholds split between the business-transaction tests and all others, and single infra
 * and CPC flags. Callers set flags with the setters and read them back through the matching
 * is-methods, while the bulk setters overwrite every tracked entry at once.
 */
package com.eg.apm;

import java.util.HashMap;
import java.util.Set;

public class ConfigurationHelper {
	private Long workerId;
	/**
	 * Index 0 holds the flag shared by the test names listed in BTM_TESTS, and index 1 holds the
	 * flag shared by every other test name.
	 */
	private boolean[] isThresholdConfigExits = {false,false};
	private boolean isInfraTestConfigExists = false;
	private boolean isCPCConfigExists = false;
	/**
	 * Only test names passed to the per-test setter become keys, so a name that was never set
	 * reads as false.
	 */
	private HashMap<String, Boolean> propsConfigMap =  new HashMap<String, Boolean>();
	
	private final static HashMap<String, String> BTM_TESTS = new HashMap<String, String>();
	static {
	BTM_TESTS.put("BusinessTransTest", "BusinessTransTest");
	BTM_TESTS.put("NodeTransTest", "NodeTransTest");
	}

	public ConfigurationHelper(Long workerId) {
		this.workerId = workerId;
		
	}
	
	public boolean isPropsConfigExists(String testName) {
		Boolean output = propsConfigMap.get(testName); 
		if (output == null)
			return false;
		return output.booleanValue();
	}
	
	public void setPropsConfigExists(String testName , boolean status) {
		propsConfigMap.put(testName, new Boolean(status));
	}
	
	/**
	 * Changes only names already in the map, so a test first set after this call still reads false
	 * until it is set itself.
	 */
	public void setPropsConfigExists(boolean status) {
		Set<String> tests = propsConfigMap.keySet();
		for(String key : tests) {
		propsConfigMap.put(key, new Boolean(status));
		}
	}
	
	public boolean isThresholdConfigExits(String testName) {
		if(BTM_TESTS.containsKey(testName))
			return isThresholdConfigExits[0];
		return isThresholdConfigExits[1];
	}

	public void setThresholdConfigExits(String testName , boolean status) {
		if(BTM_TESTS.containsKey(testName))
			isThresholdConfigExits[0] = status;
		else
			isThresholdConfigExits[1] = status;
	}
	
	public void setThresholdConfigExits(boolean status ) {
		isThresholdConfigExits[0] = status;
		isThresholdConfigExits[1] = status;
	}
	
	public boolean isInfraTestConfigExists() {
		return isInfraTestConfigExists;
	}

	public void setInfraTestConfigExists(boolean isInfraTestConfigExists) {
		this.isInfraTestConfigExists = isInfraTestConfigExists;
	}

	public boolean isCPCConfigExists() {
		return isCPCConfigExists;
	}

	public void setCPCConfigExists(boolean isCPCConfigExists) {
		this.isCPCConfigExists = isCPCConfigExists;
	}
	
	public String toString() {
		StringBuilder output = new StringBuilder();
		output.append("{ConfigurationHelper : {");
		output.append("isInfraTestConfigExists:").append(isInfraTestConfigExists);
		output.append(", isCPCConfigExists:").append(isCPCConfigExists);
		output.append(", propsConfigMap:").append(propsConfigMap);
		output.append(", BTM_TESTS:").append(BTM_TESTS);
		
		output.append("}}");
		
		return output.toString();
	}
}
