/**
 * Uploads the profiler dumps tests save for detailed diagnosis (files in the profilerdumps
 * directory under the agent's data directory), the same way as the images.
 */
public class DDProfilerDumpUploader extends DDImageUploader
{
	public DDProfilerDumpUploader(EgMainAgent parent, MainAgentHelper mah)
	{
		super(parent, mah);
		// Set after super so that run and upload use these values instead of the image ones.
		dirName = "profilerdumps";
		type = "profilerdump";
	}
}
