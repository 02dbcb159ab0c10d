/*
 * Accepts file names for a directory listing: with selector 1 only seven fixed class file names
 * pass, and with any other selector every name ending in ".class" passes.
 */
import java.io.File;
import java.io.FilenameFilter;

class BootstrapClassFilter implements FilenameFilter{

	private int selector = 0; 

	public BootstrapClassFilter(int selector){
		this.selector = selector;
	}

	public boolean accept(File dir,String name){
		if(selector == 1){
			return name.equals("EgAgentAutoUpgrade.class")
				|| name.equals("AgentPackageInstaller.class")
				|| name.equals("EgCheckAgent.class")
				|| name.equals("EgMainAgent.class")
				|| name.equals("EgInstallInfo.class")
				|| name.equals("UploadAgentInfo.class")
				|| name.equals("BootstrapClassFilter.class") ;

		}else{
			return name.endsWith(".class");
		}
	}
}
