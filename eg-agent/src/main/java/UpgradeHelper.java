/**
 * The steps an upgrade package's own helper class takes part in while EgAgentAutoUpgrade installs
 * the package: before anything is written, before and after each file of the package is written
 * (its path relative to the install directory), and after all files are in place. The helper is
 * built with the install directory, ending with a file separator.
 */
public interface UpgradeHelper
{
	/**
	 * Declared in call order: pre-install, then the two per-file calls around each file, then
	 * post-install.
	 */
	public void preInstallProcessing();

	public void filePreProcessing(String file);

	public void filePostProcessing(String file);

	public void postInstallProcessing();
}
