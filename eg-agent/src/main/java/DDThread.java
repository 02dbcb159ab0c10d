import com.egurkha.util.EgUtilities;

import java.util.ArrayList;

/**
 * Runs a detailed diagnosis command in its own thread so that its caller can give up on it after
 * a timeout; done is set when the command has finished and output holds its lines.
 */
public class DDThread extends Thread
{
	public boolean done = false;
	public ArrayList output = new ArrayList();

	private String command;

	public DDThread(String command)
	{
		this.command = command;
		setDaemon(true);
	}

	public void run()
	{
		try
		{
			ArrayList all = EgUtilities.createInstance().getExecOutputLines(command);
			// Only the first element of the exec result is kept; otherwise output stays an empty
			// list.
			if (all != null && all.size() > 0 && all.get(0) != null)
				output = (ArrayList) all.get(0);
		}
		finally
		{
			// In finally, so done turns true even when the command throws.
			done = true;
		}
	}
}
