/*
 * Stand-in for JCo 2's IRepository (the SAP Java Connector is served by no registry).
 */
package com.sap.mw.jco;

public interface IRepository {

	String getName();

	IFunctionTemplate getFunctionTemplate(String functionName);
}
