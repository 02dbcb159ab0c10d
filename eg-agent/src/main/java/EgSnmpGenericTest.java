import java.util.ArrayList;

/**
 * Base of the GenericTest jobs that read a device over SNMP (-snmpPort, -snmpVersion,
 * -snmpCommunity). runSnmpCmdForOid walks the subtree under an OID and leaves one row per value
 * in lhs (the part of the OID after the walked OID) and rhs (the value as text), as
 * EgSnmpTest does.
 */
public class EgSnmpGenericTest extends GenericTest {

	public String snmpPortNo = "161";
	public String snmpVersion = "v1";
	public String community = "public";
	public String[] lhs = new String[0];
	public String[] rhs = new String[0];
	/** The row of measures a test builds in one run; emptied when each run starts. */
	public ArrayList measures = new ArrayList();

	public EgSnmpGenericTest(String[] args) {
		super(args);
		// A blank -snmpPort or -snmpVersion keeps the default 161 or v1. A community that is given
		// but empty does replace "public".
		String value = getValueForParam("snmpPort");
		if (value != null && value.trim().length() > 0)
			snmpPortNo = value.trim();
		value = getValueForParam("snmpVersion");
		if (value != null && value.trim().length() > 0)
			snmpVersion = value.trim();
		value = getValueForParam("snmpCommunity");
		if (value != null)
			community = value;
	}

	public void initTest() {
		// measures is cleared before the base initTest, so rows from the last run never carry
		// over.
		measures = new ArrayList();
		super.initTest();
	}

	public boolean runSnmpCmdForOid(String oid) {
		// A walk that finds nothing leaves lhs and rhs empty and returns false.
		ArrayList rows = EgSnmpTest.snmpWalk(targetHost, snmpPortNo, snmpVersion, community, timeout, oid);
		lhs = (String[]) rows.get(0);
		rhs = (String[]) rows.get(1);
		return lhs.length > 0;
	}
}
