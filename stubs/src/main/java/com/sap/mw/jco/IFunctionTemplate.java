/*
 * Stand-in for JCo 2's IFunctionTemplate (the SAP Java Connector is served by no registry).
 */
package com.sap.mw.jco;

public interface IFunctionTemplate {

	String getName();

	JCO.Function getFunction();
}
