/*
 * Batches edits to an ini file under the agent logs directory. Each public call only appends a
 * record (an ArrayList holding the operation name, then its arguments) to a shared static queue
 * and then asks doTheWork to flush. doTheWork drains the queue at most once per interval and
 * replays the records in arrival order against one IniFile, saving once per flush. Only these
 * calls trigger a flush, so records added inside the interval wait for a later call made after it
 * has passed.
 */
package com.eg;

import java.util.ArrayList;
import java.util.Vector;

public class EgVmInfo
{
	
	
	private static String ini = new String( EgInstallInfo.getInstallDir() + "/agent/logs/eg_vm.ini" );
	private static String syncString = new String( "syncString" );
	/**
	 * Shared by all callers; Vector's synchronized add lets callers enqueue without taking
	 * syncString.
	 */
	private static Vector workQueue = new Vector();
	private static long lastUpdate = System.currentTimeMillis();
	
	public static void deleteVariablesStartWith( String sect, String startwith )
	{
		ArrayList array = new ArrayList();
		array.add( "deleteVariablesStartWith" );
		array.add( sect );
		array.add( startwith );
		workQueue.add( array );
		doTheWork();
	}
	// Applies the queued operations to the ini file at most once per minute
	private static void doTheWork() {
		// Cheap unlocked check first; the same test is repeated under syncString so only one
		// thread claims each flush window.
		if( (System.currentTimeMillis()-lastUpdate) <= EgConfigInfo.msecPerMin ) return;
		Vector v=null;
		synchronized( syncString ) {
			long currtime = System.currentTimeMillis();
			if( (currtime-lastUpdate) <= EgConfigInfo.msecPerMin ) return;
			lastUpdate = currtime;
			synchronized( workQueue ) {
				// Snapshot then clear, so records queued while the file is being written land in
				// the emptied queue for the next flush.
				v = (Vector) workQueue.clone();
				workQueue.clear();
			}
		}
		if( v==null ) return;
		IniFile iinstance = null;
		for( int c=0; c<v.size(); c++ ) {
			if( iinstance==null ) {
				iinstance = new IniFile( ini, true );
			}
			ArrayList array = (ArrayList) v.get( c );
			String op = (String) array.get(0);
			// Records with an unrecognized operation name are skipped without error.
			if( op!=null ) {
				if( op.equals("deleteVariablesStartWith") ) {
					realdeleteVariablesStartWith( iinstance, (String)array.get(1), (String)array.get(2) );
				} else if( op.equals("setValues") ) {
					realsetValues( iinstance, (String)array.get(1), (Vector)array.get(2), (Vector)array.get(3) );
				} else if( op.equals("setValue") ) {
					realsetValue( iinstance, (String)array.get(1), (String)array.get(2), (String)array.get(3) );
				}
			}
			
		}
		if( iinstance!=null ) iinstance.saveFile();
		// Reset after saving, so the next interval is measured from the end of this write.
		lastUpdate = System.currentTimeMillis();
	}
	private static void realdeleteVariablesStartWith( IniFile iinstance, String sect, String startwith )
	{
		String vars[] = iinstance.getVariables( sect );
		if( vars == null || vars.length==0 )
			return;
		boolean modified = false;
		Vector deleteThem = new Vector();
		for( int i=0; i<vars.length; i++ ) {
			// An empty prefix matches every variable in the section, since startsWith("") is
			// always true.
			if( vars[i].startsWith( startwith ) ) {
				deleteThem.add( vars[i] );
				modified = true;
			}
		}
		if( modified ) {
			iinstance.deleteValues( sect, deleteThem );		
		}
	}
	public static boolean setValues (String sect, Vector vars, Vector values )
	{
		ArrayList array = new ArrayList();
		array.add( "setValues" );
		array.add( sect );
		array.add( vars );
		array.add( values );
		workQueue.add( array );
		doTheWork();
		return true;
	}
	private static void realsetValues (IniFile iinstance, String sect, Vector vars, Vector values )
	{
		iinstance.setValues( sect, vars, values, false );		
	}
	
	
	public static boolean setValue (String sect, String var, String value) {
		ArrayList array = new ArrayList();
		array.add( "setValue" );
		array.add( sect );
		array.add( var );
		array.add( value );
		
		workQueue.add( array );
		doTheWork();
		return true;
	}
	public static boolean realsetValue (IniFile iinstance, String sect, String var, String value) {
		iinstance.setValue( sect, var, value );
		return true;
	}
}
