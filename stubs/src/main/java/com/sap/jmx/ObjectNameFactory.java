/*
 * Stand-in for the SAP J2EE engine's ObjectNameFactory (served by no registry): the object names of
 * the engine's per-node MBeans, com.sap.default:name=N,j2eeType=T,SAP_J2EEClusterNode=C,SAP_J2EECluster=I
 * (a pattern over all nodes when the node is null).
 */
package com.sap.jmx;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class ObjectNameFactory {

	public static ObjectName getNameForServerChildPerNode(String j2eeType, String name, String clusterNode, String cluster)
			throws MalformedObjectNameException {
		StringBuffer b = new StringBuffer("com.sap.default:name=").append(name).append(",j2eeType=").append(j2eeType);
		if (clusterNode != null)
			b.append(",SAP_J2EEClusterNode=").append(clusterNode);
		b.append(",SAP_J2EECluster=").append(cluster);
		if (clusterNode == null)
			b.append(",*");
		return new ObjectName(b.toString());
	}

	public static String getClusterNode(ObjectName name) {
		return name.getKeyProperty("SAP_J2EEClusterNode");
	}
}
