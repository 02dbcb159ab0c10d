import java.util.ArrayList;

/**
 * GetTprof run on a remote AIX LPAR, through ProcessGeneric (SSH).
 */
public class GetTprofRemote extends GetTprof {

	private final ProcessGeneric process;

	public GetTprofRemote(String mode, String host, int port, String user, String password) {
		this.process = new ProcessGeneric(mode, host, port, user, password, false, false);
	}

	protected ArrayList runCommand(String command) {
		// Runs the same command over SSH; its lines take the place of the local output.
		return process.getLparstatValue(command);
	}
}
