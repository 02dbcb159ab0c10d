/*
 * Runs a test's corrective scripts when a measure's threshold state turns bad. The caller's
 * prevStates table keeps each measure's last state between calls, so the scripts run only when a
 * bad state differs from the one last seen.
 */
import java.util.ArrayList;
import java.util.Hashtable;

import com.eg.EgConfigInfo;
import com.egurkha.util.EgUtilities;

/**
 * <code>EgCorrectiveAction</code> runs a test's corrective scripts (-correctivescript) when
 * a measure of a descriptor turns bad. Each script gets the test, the descriptor, the
 * measure's number and its new state as arguments.
 */
public class EgCorrectiveAction {

	private EgTest test;

	public EgCorrectiveAction(EgTest test) {
		this.test = test;
	}

	public void performCorrectiveAction(EgResultSet e, String entity, Hashtable prevStates, String separator,
			String[] arguments, Hashtable indexMap) {
		if (e.thresholds == null || test.corrScriptList == null || test.corrScriptList.size() == 0) {
			return;
		}
		String descriptor = (String) indexMap.get(e.index);
		if (descriptor == null) {
			descriptor = e.index;
		}
		int sep = descriptor.indexOf(separator);
		// E.g. "egmgr#MSSQL$SQLEXPRESS" with separator "#" gives "MSSQL$SQLEXPRESS".
		String info = (sep < 0) ? descriptor : descriptor.substring(sep + 1);
		for (int i = 0; i < e.thresholds.length; i++) {
			if (e.thresholds[i] == null) {
				continue;
			}
			String key = e.index + separator + i;
			String state = e.thresholds[i].state;
			String previous = (String) prevStates.get(key);
			if (state != null && EgConfigInfo.isBad(state) && (previous == null || !previous.equals(state))) {
				for (int j = 0; j < test.corrScriptList.size(); j++) {
					String script = (String) test.corrScriptList.get(j);
					// The array form runs the script without a shell, so each argument arrives
					// unchanged.
					ArrayList out = EgUtilities.createInstance().getExecOutputLines(
							new String[] { script, entity, info, "" + i, state });
					test.logToErrorFile("INFO", entity, "Corrective action " + script + " for " + info + ": " + out);
				}
			}
			// Good states are stored too, so a later bad state counts as a new change.
			if (state != null) {
				prevStates.put(key, state);
			}
		}
	}
}
