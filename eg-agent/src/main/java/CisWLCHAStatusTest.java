/*
 * Reads one SNMP value as a role number on each run and reports three measures: availability (100
 * for roles 1 and 2, otherwise 0), the role itself (-5 when it is neither), and a change flag. The
 * two boolean fields persist across computeMeasures calls and record which role came last, so the
 * flag is 1 when the role switches between 1 and 2.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CisWLCHAStatusTest extends EgSnmpGenericTest {

	boolean isPrimaryFirst = false;
	boolean isSecondaryFirst = false;

	public CisWLCHAStatusTest(String[] args){
		super(args);
		setMeasureCount(3);
		this.snmpPortNo = getValueForParam("snmpPort");

		this.snmpVersion = getValueForParam("snmpVersion");
		this.community = getValueForParam("snmpCommunity");
		this.isNewDynamicInfoTest = true; // setting it so that we can go for new Dynamic Info Test
	}	

	public void computeMeasures(Hashtable measureTable){
		try{
			String HAroleStr = ".1.3.6.1.4.1.9.9.198888.0.1.12"; 
			double roleVal = getMeasures(HAroleStr);
			double availability = -5;
			double virtualServerRoleStatus = -5;
			double cisWlcHAChangesStatus = -5;
			
			// Trace: runs reading 1, 2, 2, 1 give flags 0, 1, 0, 1. Any other role leaves both
			// fields untouched and the flag -5, so 1, 3, 2 gives 0, -5, 1.
			if(roleVal==1 || roleVal==2){
				availability = 100;
				if(roleVal==1){
					if(isPrimaryFirst){
						cisWlcHAChangesStatus = 1;
						isPrimaryFirst = false;
						isSecondaryFirst = true;
					}else{
						cisWlcHAChangesStatus = 0;
						isSecondaryFirst = true;
					}
				   }
				   if(roleVal==2){
					if(isSecondaryFirst){
						cisWlcHAChangesStatus = 1;
						isSecondaryFirst = false;
						isPrimaryFirst = true;
					}else{
						cisWlcHAChangesStatus = 0;
						isPrimaryFirst = true;
					}
				   }
			}else{
				availability = 0;
				roleVal = -5;
			}
				virtualServerRoleStatus  = roleVal;
			
			ArrayList list = new ArrayList();
			list.add(new Double(availability));
			list.add(new Double(virtualServerRoleStatus));
			list.add(new Double(cisWlcHAChangesStatus));			
			System.out.println(entity+" MeasureList == >"+list );	
		
			addNewMeasure(list);
		}catch(Exception e){
			logToErrorFile("Exception ","CisWLCHAStatusTest Exception occured in computeMeasures for ",targetHost);
			e.printStackTrace();
		}

	}
	/**
	 * Each row overwrites md, so the result is the last right-hand value parsed; it is -5 when the
	 * walk failed or that value is not a number.
	 */
	public double getMeasures(String oidVal){
		boolean flag = runSnmpCmdForOid(oidVal);
	   	String ifDescr = "";
	   	double md = -5;
	   	if(flag){
	   	for(int i=0;i<lhs.length;i++){
	   		String temp = rhs[i];
				try{
		   		md = Double.parseDouble(temp);
				}catch(Exception e){
					md = -5;
		    		e.printStackTrace();
				}
		   }
		}//end of flag
		return md;
	}
}
