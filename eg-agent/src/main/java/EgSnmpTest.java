import java.util.ArrayList;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Base of the tests that read a device over SNMP. runSnmpCmdForOid walks the subtree under an OID
 * and leaves one row per value: lhs holds the part of the OID after the walked OID (the row
 * index, e.g. "2" or "10.1.3.7") and rhs the value as text. When the OID has no subtree the OID
 * itself is read, and lhs then holds the full OID with its leading dot.
 */
public class EgSnmpTest extends EgTest {

	public String snmpPortNo = "161";
	public String snmpVersion = "v1";
	public String community = "public";
	public String[] lhs = new String[0];
	public String[] rhs = new String[0];

	public EgSnmpTest(String[] args) {
		super(args);
		// The loop stops one short of the end so args[++i] always exists. A flag in the last
		// position is ignored. These flags take their value as the next argument, not as
		// "-name:value".
		for (int i = 0; args != null && i < args.length - 1; i++) {
			if (args[i].equalsIgnoreCase("-snmpPort")) {
				snmpPortNo = args[++i];
			} else if (args[i].equalsIgnoreCase("-snmpVersion")) {
				snmpVersion = args[++i];
			} else if (args[i].equalsIgnoreCase("-snmpCommunity")) {
				community = args[++i];
			}
		}
	}

	public boolean runSnmpCmdForOid(String oid) {
		ArrayList rows = snmpWalk(targetHost, snmpPortNo, snmpVersion, community, timeout, oid);
		lhs = (String[]) rows.get(0);
		rhs = (String[]) rows.get(1);
		return lhs.length > 0;
	}

	/**
	 * Walks oid on host:port with GETNEXT requests and returns {lhs[], rhs[]}; both are empty when
	 * the device does not answer or has nothing under the OID.
	 */
	public static ArrayList snmpWalk(String host, String port, String version, String community, long timeout, String oid) {
		ArrayList lhsList = new ArrayList();
		ArrayList rhsList = new ArrayList();
		Snmp snmp = null;
		try {
			CommunityTarget target = new CommunityTarget();
			// A null community falls back to "public" and a blank port to 161, matching the field
			// defaults.
			target.setCommunity(new OctetString(community == null ? "public" : community));
			target.setAddress(GenericAddress.parse("udp:" + host + "/" + (port == null || port.trim().length() == 0 ? "161" : port.trim())));
			// Any version text containing "2", such as "v2c", selects 2c. Everything else,
			// including "v3", is sent as version 1.
			target.setVersion(version != null && version.indexOf("2") >= 0 ? SnmpConstants.version2c : SnmpConstants.version1);
			// The timeout is in ms, and zero or negative becomes 10 s. With one retry, a silent
			// device costs about two timeouts per request.
			target.setTimeout(timeout > 0 ? timeout : 10000);
			target.setRetries(1);
			snmp = new Snmp(new DefaultUdpTransportMapping());
			// listen() must run before send, or responses on the UDP transport are never received.
			snmp.listen();

			OID root = new OID(oid.startsWith(".") ? oid.substring(1) : oid);
			OID current = root;
			while (true) {
				PDU pdu = new PDU();
				pdu.setType(PDU.GETNEXT);
				pdu.add(new VariableBinding(current));
				ResponseEvent event = snmp.send(pdu, target);
				PDU response = event.getResponse();
				// The walk ends on no response (a timeout), an error status, or an empty PDU.
				if (response == null || response.getErrorStatus() != PDU.noError || response.size() == 0)
					break;
				VariableBinding vb = response.get(0);
				// The walk also ends on an exception value such as endOfMibView, when the next OID
				// leaves the root subtree, or when the device does not move forward. The last
				// check keeps a looping device from walking forever.
				if (vb.getVariable().isException() || !vb.getOid().startsWith(root) || vb.getOid().compareTo(current) <= 0)
					break;
				current = vb.getOid();
				// The row index is the OID minus the root. Example: walking 1.3.6.1.2.1.2.2.1.2
				// and getting 1.3.6.1.2.1.2.2.1.2.10 gives "10".
				lhsList.add(current.size() > root.size() ? new OID(current.getValue(), root.size(), current.size() - root.size()).toString() : "." + current);
				rhsList.add(valueText(vb.getVariable()));
			}
			// A scalar such as an OID ending in ".0" has no subtree, so a plain GET on the OID
			// itself is tried.
			if (lhsList.size() == 0) {
				PDU pdu = new PDU();
				pdu.setType(PDU.GET);
				pdu.add(new VariableBinding(root));
				ResponseEvent event = snmp.send(pdu, target);
				PDU response = event.getResponse();
				if (response != null && response.getErrorStatus() == PDU.noError && response.size() > 0
						&& !response.get(0).getVariable().isException()) {
					lhsList.add("." + root);
					rhsList.add(valueText(response.get(0).getVariable()));
				}
			}
		} catch (Exception e) {
			// On failure, the rows collected before the error are still returned.
			System.out.println("SNMP walk of " + oid + " on " + host + ":" + port + " failed: " + e);
		} finally {
			try {
				// Closing the Snmp session also releases the UDP port opened by listen().
				if (snmp != null)
					snmp.close();
			} catch (Exception e) {
			}
		}
		// The result always has two elements of equal length: lhs at index 0 and rhs at index 1.
		ArrayList rows = new ArrayList();
		rows.add(lhsList.toArray(new String[0]));
		rows.add(rhsList.toArray(new String[0]));
		return rows;
	}

	/**
	 * Time ticks are given as days:hours:minutes:seconds.hundredths, e.g. "2:3:04:05.00"; strings
	 * that are not printable as hex bytes "00:1a:2b"; numbers as their decimal value.
	 */
	private static String valueText(Variable v) {
		if (v instanceof TimeTicks) {
			long ticks = ((TimeTicks) v).getValue();
			// Ticks are hundredths of a second. Example: 17999999 ticks is 179999 s, which gives
			// "2:1:59:59.99".
			long secs = ticks / 100;
			return (secs / 86400) + ":" + ((secs / 3600) % 24) + ":" + two((secs / 60) % 60) + ":" + two(secs % 60) + "." + two(ticks % 100);
		}
		if (v instanceof OctetString) {
			OctetString s = (OctetString) v;
			// new String(byte[]) decodes with the platform default charset.
			return s.isPrintable() ? new String(s.getValue()) : s.toHexString();
		}
		if (v instanceof Counter64)
			return Long.toUnsignedString(((Counter64) v).getValue());
		return v.toString();
	}

	private static String two(long n) {
		// Minutes, seconds and hundredths are padded to two digits. Days and hours are not padded.
		return n < 10 ? "0" + n : "" + n;
	}
}
