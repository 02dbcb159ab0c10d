/*
 * Carries out an in-place upgrade of an installed agent through the UpgradeHelper hooks, working
 * only on paths built from the install directory passed to the constructor. Before a file is
 * replaced, filePreProcessing either copies eg_agent.jar to two backups or kills running processes
 * tied to a winexe binary. After the file is replaced, filePostProcessing merges the old jar's
 * extra entries into the new eg_agent.jar through a temporary jar. postInstallProcessing then
 * resets permissions, rewrites two property files and empties the data and threshold directories.
 * The merge reads eg_agent.jar.old, so the pre-processing hook must run for eg_agent.jar before
 * its post-processing hook, and failures are logged or printed rather than thrown.
 */
import com.eg.EgConfigInfo;
import com.eg.EgDateInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class ega_aix_728_1I implements UpgradeHelper {

	/**
	 * Root of the installation; paths are built by plain string concatenation, so it must end with
	 * a separator, e.g. "/opt/inst/" gives "/opt/inst/lib/eg_agent.jar".
	 */
	private String egInstallDir = null;
	/**
	 * Full path of the append-only log that writeToAgentAutoUpgradeLog writes; it is fixed once in
	 * the constructor.
	 */
	private String egAgentAutoUpgradeOut = null;
	public static final String fileSeparator = System.getProperty("file.separator");
	boolean firstTime = true;
	String strOsArc = null;
	
	/**
	 * Derives the log path from the install directory, so "/opt/inst/" gives
	 * "/opt/inst/agent/logs/autoupgrade.log"; nothing is checked or created here.
	 */
	public ega_aix_728_1I(String instalLDir) {
		egInstallDir = instalLDir;
		egAgentAutoUpgradeOut = egInstallDir + "agent" + fileSeparator + "logs" + fileSeparator + "autoupgrade.log";
	}
	
	public void preInstallProcessing() {
	}

	/**
	 * Called before an upgraded file is written; file is relative to the install directory, and
	 * only its last name component is compared, so a file of the same name in any subdirectory
	 * takes the same branch.
	 */
	public void filePreProcessing(String file) {
		File tmpFile = new File(egInstallDir + file) ;
		String fName = tmpFile.getName() ;
		
		if(fName.equals("eg_agent.jar")) {
			// The versioned copy is made first, then eg_agent.jar.old, which updateEgAgentJar
			// later reads as the source of entries to carry over.
			saveExistingAgentJarVersion();
			backupTheAgentJarFile();
		}
		if(fName.equals("winexe") || fName.equals("winexe.2")) {
			// Any process whose ps line contains SmbCopy or the binary's own name is sent signal 9
			// before the binary is overwritten; the search for the name runs twice in a row.
			killOtherExecProcesses("SmbCopy") ;
			killOtherExecProcesses(fName) ;
			killOtherExecProcesses(fName) ;
		}
	}

	/**
	 * Copies the current eg_agent.jar byte by byte to a backup whose name carries this helper's
	 * name, removing any earlier backup first. It returns true once the copy completes. On any
	 * exception it prints the trace, closes whichever streams were opened and returns false, which
	 * can leave a partial backup if writing had begun.
	 */
	private boolean saveExistingAgentJarVersion () {
			String fileName = this.egInstallDir + "lib" + fileSeparator + "eg_agent.jar" ;
			String backupFileName = this.egInstallDir + "lib" + fileSeparator + "eg_agent_jar_ega_aix_728_1I_backup" ;
			FileInputStream fis = null;
			FileOutputStream fos = null;
			JarFile tmpJarFile = null;
			int pos = 0;
			try {
					// Opening the source first means a missing eg_agent.jar fails here, before the
					// earlier backup is deleted.
					fis = new FileInputStream(fileName) ;
					File tmp = new File (backupFileName) ;
					try {
						if (tmp.exists()) {
							tmp.delete() ;
						}
					} catch (Exception e) {
						System.out.println(e.toString()) ;
					}
					fos = new FileOutputStream(backupFileName);
					
					int data = 0;
					while ((data = fis.read()) != -1) {
						fos.write(data);
					}
					fos.close();
					fis.close() ;
					return true ;
				} catch (Exception e) {
					e.printStackTrace();
					try {
						if (fos != null) {
							fos.close();
						}
						if (fis != null) {
							fis.close();
						}
					} catch (Exception e1) {
					}
				return false ;
			}
	}
	
	/**
	 * Called after an upgraded file is written; only the arrival of a new eg_agent.jar starts the
	 * merge with the backed-up old jar.
	 */
	public void filePostProcessing(String file) {
		File tmpFile = new File(egInstallDir + file) ;
		String fName = tmpFile.getName() ;
		
		if(fName.equals("eg_agent.jar")) {
			updateEgAgentJar() ;
		}
		
	}
	
	/**
	 * Makes the same copy as saveExistingAgentJarVersion, but to eg_agent.jar.old, the file
	 * updateEgAgentJar requires. Failures here are only printed, so a missing backup shows up
	 * later as the "does not exist" log entry.
	 */
	private void backupTheAgentJarFile () {
			String fileName = this.egInstallDir + "lib" + fileSeparator + "eg_agent.jar" ;
			String backupFileName = this.egInstallDir + "lib" + fileSeparator + "eg_agent.jar.old" ;
			FileInputStream fis = null;
			FileOutputStream fos = null;
			JarFile tmpJarFile = null;
			int pos = 0;
			try {
					fis = new FileInputStream(fileName) ;
					File tmp = new File (backupFileName) ;
					try {
						if (tmp.exists()) {
							tmp.delete() ;
						}
					} catch (Exception e) {
						System.out.println(e.toString()) ;
					}
					fos = new FileOutputStream(backupFileName);
					
					int data = 0;
					while ((data = fis.read()) != -1) {
						fos.write(data);
					}
					fos.close();
					fis.close() ;
					
				} catch (Exception e) {
					e.printStackTrace();
					try {
						if (fos != null) {
							fos.close();
						}
						if (fis != null) {
							fis.close();
						}
					} catch (Exception e1) {
					}
			}
	}
	
	private void backupTheFile(String filePath) {
		File file2Delete = new File(egInstallDir + filePath + ".old") ;
		File file2Rename = new File(egInstallDir + filePath) ;
		File renamedFile = new File(egInstallDir + filePath + ".old") ;
		if (file2Delete.exists()) {
			file2Delete.delete() ;
		}
		if (file2Rename.renameTo(renamedFile)) {
			writeToAgentAutoUpgradeLog("", "", "Has been renamed to " + renamedFile.toString()) ;
		} else {
			writeToAgentAutoUpgradeLog("ERROR", "ega_aix_728_1I:backupTheFile()", "Could not rename existing " + file2Rename) ;
			writeToAgentAutoUpgradeLog("ERROR", "ega_aix_728_1I:backupTheFile()", "Please manually update the file " + file2Rename) ;
		}
		
	}
	
	/**
	 * Appends one line per call: errType, a space, then dbMethode and msg joined with no
	 * separator, so ("ERROR", "X:m()", "boom") writes "ERROR X:m()boom". The file is opened and
	 * closed on every call, and synchronized keeps calls on this instance from interleaving. If
	 * the file cannot be opened, the message is dropped after a note on standard error.
	 */
	private synchronized void writeToAgentAutoUpgradeLog(String errType, String dbMethode, String msg) {
		EgDateInfo dateInf 	= new EgDateInfo();
		dateInf.egetDate();
		EgConfigInfo config = new EgConfigInfo("agent");
		PrintWriter dateWriter = null;
		try {
			dateWriter = new PrintWriter(new FileWriter(egAgentAutoUpgradeOut,true));
		} catch (Exception e2) {
			System.err.println("writeToAgentAutoUpgradeLog: Cannot open log file ");
			return;
		}
		dateWriter.println(new String(errType + " " + dbMethode + msg));
		dateWriter.close();
		return ;
	}
	
	/**
	 * Rebuilds eg_agent.jar as eg_agent_tmp.jar in two passes, then swaps it in. Pass one copies
	 * from eg_agent.jar.old every entry whose name ends in _ex.class or is missing from the new
	 * jar; pass two copies every entry of the new jar. A name already written in pass one makes
	 * putNextEntry throw a duplicate-entry ZipException in pass two, which is logged and skipped,
	 * so for those names the old content wins. The manifest of the result comes from the old jar
	 * when it has one.
	 */
	private void updateEgAgentJar () {
		try {
			JarInputStream jarIn = null ;
			JarInputStream in = null ;
			JarEntry jentry = null ;
			JarEntry je = null ;
			JarOutputStream out = null ;
			String jarName = "" ;
			Manifest mf = null ;
			File manifestFile = null ;

			// The temporary jar is created up front so tmp1 can be renamed at the end; the
			// JarOutputStream below truncates it in any case.
			File tmp1 =  new File (this.egInstallDir + "lib" + fileSeparator + "eg_agent_tmp.jar") ;
			if( !tmp1.exists() ) {
				tmp1.createNewFile() ;
			}
			File tmp = new File(this.egInstallDir + "lib" + fileSeparator + "eg_agent.jar.old") ;
			// Without the backup there is nothing to merge, so the new jar is left as delivered.
			if (!tmp.exists()) {
				writeToAgentAutoUpgradeLog("ERROR", "ega_aix_728_1I:addICTestsToAgentJar()", "  eg_agent.jar.old does not exist") ;
				return ;
			}
			JarFile jf = null ;
			
			// The manifest is read in its own try block, so a jar without one, or one that cannot
			// be opened, just leaves mf null and the output is written with no manifest.
			try {
				jf = new JarFile(new File(this.egInstallDir + "lib" + fileSeparator + 
						"eg_agent.jar.old")) ;
				mf = jf.getManifest() ;
			} catch (Exception e) {
				e.printStackTrace() ;
			} finally {
				try {
					if (jf != null) {
						jf.close() ;
						jf = null ;
					}
				} catch (Exception e1) {
				}
			}
			
			manifestFile = new File(this.egInstallDir + "lib" + fileSeparator + "eg_agent.jar") ;
			// collect the entry names already present in the new eg_agent.jar
			jarIn = new JarInputStream(new FileInputStream(this.egInstallDir + "lib" + fileSeparator + 
							"eg_agent.jar")) ;
			// Set of entry names in the new jar, used only as a membership test in pass one; each
			// key and its value are the same name.
			Hashtable existingtests = new Hashtable () ;
			while ((jentry = jarIn.getNextJarEntry()) != null) {
				jarName = jentry.getName() ;
				existingtests.put(jarName, jarName) ;
				jarIn.closeEntry() ;
			}
			jarIn.close() ;

			in = new JarInputStream(new FileInputStream(this.egInstallDir + 
					"lib" + fileSeparator + "eg_agent.jar.old")) ;
			String tmpJarName = "" ;
			out = null ;
			// Passing mf makes JarOutputStream write META-INF/MANIFEST.MF as its first entry,
			// which is why both copy loops skip an entry of that name when mf is set.
			if ( mf != null) {
				out = new JarOutputStream(new FileOutputStream(this.egInstallDir + 
						"lib" + fileSeparator + "eg_agent_tmp.jar"), mf) ;
			} else {
				out = new JarOutputStream(new FileOutputStream(this.egInstallDir + 
						"lib" + fileSeparator + "eg_agent_tmp.jar")) ;
			}
			while ((je = in.getNextJarEntry()) != null) {
				try {
					tmpJarName = je.getName() ;
					// add the _ex.class files and entries missing from the new jar to tmp eg_agent.jar
					if (tmpJarName.endsWith("_ex.class") || 
							existingtests.get(tmpJarName) == null) {
						// Example: the old jar has a/T_ex.class and a/Gone.class, and the new jar
						// has a/T_ex.class and a/New.class; pass one writes a/T_ex.class and
						// a/Gone.class, and pass two writes a/New.class and fails only on
						// a/T_ex.class.
						JarEntry jeAdd = new JarEntry(tmpJarName) ;
						if ( mf != null) {
							if ( jeAdd.getName().equals("META-INF/MANIFEST.MF")) { continue ;}
						}
						out.putNextEntry(jeAdd) ;
						int read = 0;
						byte[] buffer = new byte[1024];
						int count2 = 0;
						// Reading a JarInputStream returns -1 at the end of the current entry, so
						// this loop copies exactly one entry's bytes.
						while ((read = in.read(buffer, 0, buffer.length)) != -1) {
							out.write(buffer, 0, read);
							count2++;
						}
						// closeEntry on the input skips any unread bytes of the entry, and
						// out.closeEntry finishes the written entry before the next putNextEntry.
						in.closeEntry() ;// close the entry
						out.closeEntry() ;
				   }
				} catch (Exception e) {
					writeToAgentAutoUpgradeLog("ERROR", "ega_aix_728_1I:While adding the IC Tests to AgentJar..." , e.toString()) ;
				}
				
			}						
			in.close();

			jarIn = new JarInputStream(new FileInputStream(this.egInstallDir + 
					"lib" + fileSeparator + "eg_agent.jar")) ;
			// Pass two: the new jar's entries, in their own order, appended after the carried-over
			// ones.
			while ((je = jarIn.getNextJarEntry()) != null) {
				try {
					tmpJarName = je.getName() ;
					JarEntry jeAdd = new JarEntry(tmpJarName) ;
					if ( mf != null) {
						if ( jeAdd.getName().equals("META-INF/MANIFEST.MF")) { continue ;}
					}
					out.putNextEntry(jeAdd) ;
					int read = 0;
					byte[] buffer = new byte[1024];
					int count2 = 0;
					while ((read = jarIn.read(buffer, 0, buffer.length)) != -1) {
						out.write(buffer, 0, read);
						count2++;
					}					
					jarIn.closeEntry() ;
					out.closeEntry() ;
				} catch (Exception e) {
					writeToAgentAutoUpgradeLog("ERROR", "ega_aix_728_1I:While adding the IC Tests to AgentJar..." , e.toString()) ;
				}
											
			}
			jarIn.close();

			// Closing writes the zip central directory, so the swap below has to come after it or
			// the renamed jar would be incomplete.
			out.close() ;
			
			File currentJar = new File(this.egInstallDir + "lib" + fileSeparator + "eg_agent.jar") ;
			// The delete results are logged as true or false; the new jar and the .old backup are
			// both removed before the rename, and only a successful rename is logged.
			writeToAgentAutoUpgradeLog("", "", "deleting eg_agent.jar file....." + currentJar.delete()) ;
			writeToAgentAutoUpgradeLog("", "", "deleting eg_agent_old.jar file....." + tmp.delete()) ;
			if (tmp1.renameTo(currentJar)) {
				writeToAgentAutoUpgradeLog("", "", "Newly created eg_agent_tmp.jar has been renamed to eg_agent.jar") ;
			}
		} catch (java.io.InterruptedIOException e) {
			e.printStackTrace() ;
			writeToAgentAutoUpgradeLog("ERROR", "ega_aix_728_1I:While adding the IC Tests to AgentJar..." , e.toString()) ;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			writeToAgentAutoUpgradeLog("ERROR", "ega_aix_728_1I:While adding the IC Tests to AgentJar..." , e.toString()) ;
		} catch (IOException e) {
			e.printStackTrace();
			writeToAgentAutoUpgradeLog("ERROR", "ega_aix_728_1I:While adding the IC Tests to AgentJar..." , e.toString()) ;
		} 
		
	}

	
	/**
	 * Runs chmod on fname through Runtime.exec: 755 by default, and 700 for names ending in the
	 * listed start and stop scripts, so ".../bin/check_agent" gets 755. A missing file is skipped
	 * silently, and a non-zero exit, exec failure or interrupted wait is only logged. Runtime.exec
	 * splits the command on whitespace, so fname must not contain spaces.
	 */
	private void changePermission(String fname) {
		try {
			if (!(new File(fname).exists()))
				return ;
			String cmd = "chmod 755 " + fname ;
			if (null != fname && (fname.endsWith("stop_agent") || 
					fname.endsWith("start_agent")|| fname.endsWith("start_agent_debug") || fname.endsWith("start_syslogd") || fname.endsWith("stop_syslogd"))) {
				cmd = "chmod 700 " + fname ;
			}
			Process p = Runtime.getRuntime().exec(cmd);
			p.waitFor();
			if((p.exitValue() != 0) ) {
				writeToAgentAutoUpgradeLog("", "", "Unable to change file permissions..for :" + fname) ;
				return ;
			}
		} catch (IOException ioe) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_aix_728_1I:changePermission()", ioe.toString()) ;
			return ;
		} catch (InterruptedException ce) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_aix_728_1I:changePermission()", ce.toString()) ;
			return ;
		}
		return ;
	}
	
	/**
	 * Recursive form: chmod -R 755 over the whole tree, except that a path ending in stop_agent or
	 * start_agent gets a plain 700. A missing path and any failure are handled as in
	 * changePermission.
	 */
	private void changePermissionForFolder(String fname) {
		try {
			if (!(new File(fname).exists()))
				return ;
			String cmd = "chmod -R 755 " + fname ;
			if (null != fname && (fname.endsWith("stop_agent") || 
					fname.endsWith("start_agent"))) {
				cmd = "chmod 700 " + fname ;
			}
			Process p = Runtime.getRuntime().exec(cmd);
			p.waitFor();
			if((p.exitValue() != 0) ) {
				writeToAgentAutoUpgradeLog("", "", "Unable to change file permissions..for :" + fname) ;
				return ;
			}
		} catch (IOException ioe) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_aix_728_1I:changePermission()", ioe.toString()) ;
			return ;
		} catch (InterruptedException ce) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_aix_728_1I:changePermission()", ce.toString()) ;
			return ;
		}
		return ;
	}
	
	/**
	 * Returns true when the path already exists, whatever its type, or when mkdirs creates it
	 * along with any missing parents; it returns false only when creation fails.
	 */
	public boolean createDirIfNeeded(String dir){
		File agentFileDir =  new File(dir);
		if(!agentFileDir.exists()) {
				return agentFileDir.mkdirs();
		} 
		return true;  
	}
	
	/**
	 * Recursively copies the contents of sourceDir into targetDir, creating subdirectories as
	 * needed and overwriting files of the same name. A failure on one file is logged and the loop
	 * continues, so the result is true even when some files were not copied. A missing or empty
	 * sourceDir also returns true; false comes only from an exception outside the per-file block.
	 */
	public boolean copyFiles(String sourceDir, String targetDir) {
		try {
			File files[] = new File(sourceDir).listFiles() ;
			if (files != null && files.length > 0) {
				for ( int i = 0 ; i < files.length ; i++) {
					writeToAgentAutoUpgradeLog("", "", "--------------------") ;
					if (files[i].isDirectory()) {
						// Names are joined with fileSeparator, e.g. copyFiles("/a/src", "/a/dst")
						// copies "/a/src/x/f" to "/a/dst/x/f".
						createDirIfNeeded(targetDir + fileSeparator + files[i].getName()) ;
						copyFiles(sourceDir + fileSeparator + files[i].getName(), 
								targetDir + fileSeparator + files[i].getName()) ;
						
					} else {
						try {
							BufferedInputStream in = null ;
							BufferedOutputStream out = null ;
							File outFile = new File(targetDir + fileSeparator + files[i].getName()) ;
							writeToAgentAutoUpgradeLog("", "", targetDir + fileSeparator + files[i].getName()) ;
							if (!outFile.exists()) {
								outFile.createNewFile() ;
							}
						
							// Opening a FileOutputStream truncates any existing target, so each
							// copy replaces the old file whole; data moves in 1024-byte chunks.
							out = new BufferedOutputStream(new FileOutputStream(outFile));
							in = new BufferedInputStream(new FileInputStream(sourceDir + fileSeparator + files[i].getName()));
		 						                 
							byte[] buffer =new byte[1024];
							int count = 0;
						    while((count = in.read(buffer,0,buffer.length)) != -1){
			                           out.write(buffer,0, count);
							}
							out.flush();
							out.close();
							in.close() ;
							writeToAgentAutoUpgradeLog("", "", targetDir + fileSeparator + files[i].getName() + " has been copied") ;
						} catch ( Exception e2) {
							writeToAgentAutoUpgradeLog("Error", "", e2.getMessage()) ;
						}
						
					}
				}
			} else {
				return true ;
			}
			return true;
		} catch(Exception e) {
			writeToAgentAutoUpgradeLog("Error", "", e.getMessage()) ;
		}
		return false;
	}

	/**
	 * Deletes depth first, removing each child before its parent, and returns false at the first
	 * failure, leaving the rest of the tree in place. A plain file is simply deleted, and the
	 * result is that final delete's outcome.
	 */
	public boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
            //Get Files List
            String[] children = dir.list();
            //Iterate over all files and call deleteDir() function recursively
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) return false; // check if any deletion fails
            }
        }
        return dir.delete(); //delete now empty dir
	}
	
 	/**
 	 * Runs after all files are in place, in a fixed order: check_agent permissions, the
 	 * config.props rebuild, the exclude.props rewrite, permissions on the v728 APM tree, then
 	 * emptying the data and threshold directories and deleting this helper's class file. Any
 	 * exception in the clearing block is swallowed, so the later steps in that block can be
 	 * skipped with no log entry.
 	 */
 	public void postInstallProcessing() {

		changePermission(this.egInstallDir + "/bin/check_agent") ;
		updateBTMConfigFile() ;
		updateBTMExcludeConfigFile() ;
		changePermissionForFolder(this.egInstallDir + "/lib/apm/Java/default/v728") ;
		try {
			writeToAgentAutoUpgradeLog("", "", "Clearing 'data' directory") ;
			File tmpDirectory = new File(this.egInstallDir + "agent" + fileSeparator + "data") ;
			if (tmpDirectory != null) {
				File[] tmpFiles = tmpDirectory.listFiles() ;
				if (tmpFiles != null && tmpFiles.length > 0) {
					// Only direct children are deleted. A subdirectory that still holds files
					// stays, because File.delete refuses non-empty directories, and each delete
					// result is ignored.
					for (int i =0 ; i < tmpFiles.length ; i++) {
						tmpFiles[i].delete() ;
					}
				}
			}
			writeToAgentAutoUpgradeLog("", "", "Clearing 'threshold' directory") ;
			tmpDirectory = new File(this.egInstallDir + "agent" + fileSeparator + "threshold") ;
			if (tmpDirectory != null) {
				File[] tmpFiles = tmpDirectory.listFiles() ;
				if (tmpFiles != null && tmpFiles.length > 0) {
					for (int i =0 ; i < tmpFiles.length ; i++) {
						tmpFiles[i].delete() ;
					}
				}
			}
			// Removes the compiled helper from the install root; the log line below is written
			// even when no file was there.
			File classFile = new File(this.egInstallDir + "ega_aix_728_1I.class") ;
			if (classFile != null && classFile.exists()) {
				classFile.delete() ;
			}
			writeToAgentAutoUpgradeLog("", "", "Deleted helper class ega_aix_728_1I.class") ;
		} catch (Exception e) {}
		
	}
	
 	private void executeCommand(String cmd) {
 		try {
			final Runtime rt = Runtime.getRuntime();
			writeToAgentAutoUpgradeLog("INFO", "command ", cmd) ;
				rt.exec(cmd);
			int exitVal = 0 ;
			writeToAgentAutoUpgradeLog("INFO", "exit value ", String.valueOf(exitVal)) ;
			if( exitVal != 0 ) {
				writeToAgentAutoUpgradeLog("", "", "Unable to execute the command " + cmd) ;
				return ;
			}
 		} catch (IOException io) {
 			writeToAgentAutoUpgradeLog("ERROR", "ega_aix_728_1I:executeCommand()", io.toString()) ;
 			return ;
 		} catch (Exception e1) {
 			writeToAgentAutoUpgradeLog("ERROR", "ega_aix_728_1I:executeCommand()", e1.toString()) ;
 			return ;
 		}

		return ;
	} 

 	private void updateStartAgent() {
 		String fileName = this.egInstallDir + "/bin/start_agent" ;

 		ArrayList fileContents = readFile(fileName) ;
 		ArrayList fileContentsNew = new ArrayList() ;
 		boolean needsToBeUpdated = false ;
 		boolean isLdPathAvaiable = false ;
 		boolean isLibPathAvaiable = false ;
 		if (fileContents != null && fileContents.size() != 0) {
 			for (int i = 0 ; i < fileContents.size() ; i++) {
 				String initialLine = (String) fileContents.get(i) ;
 				String strLine = initialLine ;
 				if (initialLine.startsWith("PATH=")) {
 					strLine = initialLine + ":/usr/ucb/" ;
 					needsToBeUpdated = true ;
 				}
 				fileContentsNew.add(strLine) ;
 			}
 		}
 		
 		if (fileContentsNew != null && fileContentsNew.size() > 0 && needsToBeUpdated) {
 			store(fileName, fileContentsNew) ;
 		}
	}
 	
 	private void updateStartAgentDebug() {
 		String fileName = this.egInstallDir + "/bin/start_agent_debug" ;

 		ArrayList fileContents = readFile(fileName) ;
 		ArrayList fileContentsNew = new ArrayList() ;
 		boolean needsToBeUpdated = false ;
 		boolean isLdPathAvaiable = false ;
 		boolean isLibPathAvaiable = false ;
 		if (fileContents != null && fileContents.size() != 0) {
 			for (int i = 0 ; i < fileContents.size() ; i++) {
 				String initialLine = (String) fileContents.get(i) ;
 				String strLine = initialLine ;
 				if (initialLine.startsWith("PATH=")) {
 					strLine = initialLine + ":/usr/ucb/" ;
 					needsToBeUpdated = true ;
 				}
 				fileContentsNew.add(strLine) ;
 			}
 		}
 		
 		if (fileContentsNew != null && fileContentsNew.size() > 0 && needsToBeUpdated) {
 			store(fileName, fileContentsNew) ;
 		}
	}
 	
 	/**
 	 * Writes each element of funcDef as one line in UTF-8, followed by the platform line
 	 * separator, replacing fname. A null or empty list returns false without touching the file.
 	 * Any exception is printed and returns false, and a file opened before the failure may be left
 	 * partly written.
 	 */
 	public boolean store(String fname , ArrayList funcDef) {
		try
		{
			
			if(null == funcDef || funcDef.size() == 0){
				return false;
			}
			
			final OutputStreamWriter fr = new OutputStreamWriter(
						                        new FileOutputStream(fname), "UTF-8");
			final BufferedWriter br = new BufferedWriter(fr);
			for(int i = 0; i < funcDef.size(); i++) {
				
					final String strLine = (String)funcDef.get(i);
						br.write(strLine,0, strLine.length());
						br.newLine();
			}
				
			if (br!= null)
				br.close();
			
			return true;
		} catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}
 	
 	/**
 	 * Returns the lines of fname with empty lines dropped, so a read-then-store round trip removes
 	 * blank lines. It returns null when the file does not exist and an empty list when reading
 	 * fails, so callers have to handle both.
 	 */
 	public ArrayList readFile(String fname) {
		ArrayList fileVect = new ArrayList();
		try {
			final File file = new File(fname);
			if(!file.exists()) {
				return null;
			}
			final InputStreamReader fr = new InputStreamReader(
                    new FileInputStream(fname));
			
			final BufferedReader br = new BufferedReader(fr);
			String strLine = "";
			strLine = br.readLine();
			while(strLine != null) {
				 // skip empty lines
				 if(strLine.equals("") || strLine.length() <= 0){
				 	strLine = br.readLine();
				 	continue; 
				 }
				 fileVect.add(strLine);
				 strLine = br.readLine();
			}
			if (br != null)
				br.close();
			if (fr != null)
				fr.close();
			return fileVect;
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList();
		}
	}

 	/**
 	 * Runs the bundled jre/bin/java -version and scans its standard error, where that command
 	 * prints its banner, for a line starting with Java HotSpot or OpenJDK that contains 64-Bit;
 	 * e.g. "OpenJDK 64-Bit Server VM ..." gives "64bit". Any other output, or a failure to run or
 	 * read, gives "32bit". Reading stops at the first match or at the end of the stream.
 	 */
 	public String getOSInfo() {
		 Process p = null;
		 Runtime r = null;
		 BufferedReader br = null;
		 try {
			 String line = null;
			 r = Runtime.getRuntime();
			 p = r.exec(this.egInstallDir + "/jre/bin/java -version");
			 
			 // uses pipe of standard error
			 br  = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			 line = null;
			 while((line = br.readLine()) != null) {
				 if ( (line.startsWith("Java HotSpot") && line.indexOf("64-Bit") > -1)
								|| (line.startsWith("OpenJDK") && line.indexOf("64-Bit") > -1)) {
					 	return "64bit";
				 }	 	
			 }
		 } catch (Exception e) {
			 return "32bit";
		 } finally {
			 try {
				if (br != null) {br.close();}
				if (p != null) {p = null;}
				if (r != null) {r = null;}
			} catch (Exception e2) { }
		 }
		 return "32bit";
	}
 	
 	/**
 	 * Finds processes by running ps -axww piped into grep for processName through the shell, then
 	 * sends kill -9 to each matching pid; /usr/ucb/ps is used instead when that file exists.
 	 */
 	private void killOtherExecProcesses(String processName) {
		
		String strCommand = "ps -axww | grep " + processName ;
		if ((new File("/usr/ucb/ps").exists())) {
			strCommand = "/usr/ucb/ps -axww | grep " + processName ;
		}
		
		writeToAgentAutoUpgradeLog("", "", processName + "<- procname :" + "executed command to kill process " + strCommand) ;	
		ArrayList pids = getCommandOutputLine(strCommand) ;
		writeToAgentAutoUpgradeLog("", "", strCommand + " Command Output " + pids) ;	 
		if (pids != null && pids.size() > 0) {
			for (int i = 0 ; i < pids.size() ; i++) {
				String strClassPathName = (String)pids.get(i) ;
				// Each line is trimmed and split at its first space, so "1234 pts/0 0:00 winexe
				// ..." gives pid "1234" and processLine "pts/0 0:00 winexe ...". A line with no
				// space leaves pid empty and processLine as the whole line, since indexOf returns
				// -1 and the substring starts at 0.
				strClassPathName = strClassPathName.trim() ;
				String pid = "" ;
				if (strClassPathName != null && strClassPathName.indexOf(" ") > 0) {
					pid = strClassPathName.substring(0, strClassPathName.indexOf(" ")) ;
				}
				String processLine = strClassPathName.substring(strClassPathName.indexOf(" ") + 1) ;
				writeToAgentAutoUpgradeLog("", "", pid + " pid <--> processName " + processLine) ;	 
				int index = processLine.indexOf(processName);
				if(index >= 0) {
					// The kill runs through getCommandOutputLine as well, so its output and errors
					// are only logged.
					getCommandOutputLine("kill -9 " + pid) ;	
					writeToAgentAutoUpgradeLog("", "", " pid <--> killed pid  " + pid) ;
				}
			}
		}
 	}
 	
 	/**
 	 * Runs strCommand as "sh -c strCommand", with the shell path found by getShell, so pipes work,
 	 * and returns standard output as a list of lines; standard error lines are only logged. The
 	 * process is waited for before either stream is read. On an exception, the lines collected so
 	 * far are returned, and the result is never null.
 	 */
 	public ArrayList getCommandOutputLine(String strCommand) {
		writeToAgentAutoUpgradeLog("", "", "Inside getCommandOutputLine strCommand is  " + strCommand ) ;	 
		Runtime rt = null;
		Process process = null;
		BufferedReader br = null;
		BufferedReader er = null;
		ArrayList aList = new ArrayList();
		String shell = getShell();
		String cmd[] = { shell, "-c", strCommand };
		try {
			rt = Runtime.getRuntime();
			process = rt.exec(cmd);
			process.waitFor();
			er   = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String aLine = null;
			ArrayList aListReturn = new ArrayList();
			while ((aLine = br.readLine()) != null) {
				aList.add(aLine);
			}
			
			aLine = null;
			ArrayList aListError = new ArrayList();
			while ((aLine = er.readLine()) != null) {
				aListError.add(aLine);
			}
			writeToAgentAutoUpgradeLog("", "", "Inside getCommandOutputLine aListReturn is  " + aList ) ;	 
			writeToAgentAutoUpgradeLog("", "", "Inside getCommandOutputLine aListError is  " + aListError ) ;	 
		} catch (Exception e) {
			e.printStackTrace();   
			writeToAgentAutoUpgradeLog("", "", "Inside getCommandOutputLine error is  " + e.getMessage()) ;	 
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (er != null) {
					er.close();
				} 
				if (process != null) {
					process = null;
				} 
				if (rt != null) {
					rt = null;
				} 
			} catch (Exception e) {}
		}
		return aList;
	}
 	/**
 	 * Finds the sh binary by running /usr/bin/which sh and returns the first line of its output; a
 	 * failure, or no output at all, returns a single space.
 	 */
 	public String getShell(){
		Runtime rt = null;
		Process process = null;
		BufferedReader br = null;
		BufferedReader er = null;
		 
		ArrayList aList = new ArrayList();
		String strCommand = "/usr/bin/which sh" ;
		try {
			rt = Runtime.getRuntime();
			process = rt.exec(strCommand);
			process.waitFor();
			er   = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String aLine = null;
			ArrayList aListReturn = new ArrayList();
			while ((aLine = br.readLine()) != null) {
				aList.add(aLine);
			}
			
			aLine = null;
			ArrayList aListError = new ArrayList();
			while ((aLine = er.readLine()) != null) {
				aListError.add(aLine);
			}
			writeToAgentAutoUpgradeLog("", "", "Inside getShell aListReturn is  " + aList ) ;	 
			writeToAgentAutoUpgradeLog("", "", "Inside getShell aListError is  " + aListError ) ;	 
		} catch (Exception e) {
			e.printStackTrace();   
			writeToAgentAutoUpgradeLog("", "", "Inside getShell error is  " + e.getMessage()) ;	 
			return " ";
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (er != null) {
					er.close();
				} 
				if (process != null) {
					process = null;
				} 
				if (rt != null) {
					rt = null;
				} 
			} catch (Exception e) {}
		}
		 if(null != aList && ! aList.isEmpty()){
			 return (String)aList.get(0) ;
		 }
		return " ";
	}
 	
 	private void executeCommand1(String cmd) {
 		try {
			writeToAgentAutoUpgradeLog("", "", "execute the command " + cmd) ;
			Process p = Runtime.getRuntime().exec(cmd);
			p.waitFor();
			int exitVal = p.exitValue() ;
			writeToAgentAutoUpgradeLog("INFO", "exit value ", String.valueOf(exitVal)) ;
			if( exitVal != 0 ) {
				return ;
			}
 		} catch (IOException io) {
 			writeToAgentAutoUpgradeLog("ERROR", "ega_aix_728_1I:executeCommand()", io.toString()) ;
 			return ;
 		} catch (InterruptedException ce) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_aix_728_1I:executeCommand()", ce.toString()) ;
			return ;
 		} catch (Exception e1) {
 			writeToAgentAutoUpgradeLog("ERROR", "ega_win2012_621_1I:executeCommand()", e1.toString()) ;
 			return ;
 		}

		return ;
	} 
 	
 private void updateManifest () {
		
	 	String agentHome = "agent" ;
	 	String agentJar = "eg_agent.jar" ;
	    String jarLibPathInEgInstallDir = "../" + agentHome + "/lib/" ;
	    String egInstallAgentLibPath = egInstallDir + "/lib/" ;
		OutputStreamWriter fw = null ;
		String classPath = "" ;
		try {
			classPath = this.buildClassPath(jarLibPathInEgInstallDir, egInstallDir + 
					"/agent/lib/", classPath) ;
			classPath = classPath.trim() ;
			try {
				fw = new OutputStreamWriter(new FileOutputStream(egInstallAgentLibPath + "manifest.txt"), "UTF-8");
	        	fw.write("Class-Path: " + classPath + "\r\n");
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        } finally {
	            try {
	            	if (fw != null) {fw.close();}
				} catch (Exception e2) { }
	        }
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (fw != null) fw.close();
			} catch (Exception ioe) {
			}
		}
	}
 	
 	/**
 	 * Recursively walks strDirPath and appends one Class-Path item to strCurrentCP for each .jar
 	 * or .zip file, matched case-insensitively, using strDirPathInEgInstallDir as the written
 	 * prefix. Each item has the form " prefix+name\r\n ", ending in a line break and a space, as
 	 * manifest continuation lines require. Example: prefix "../agent/lib/" and file A.JAR give "
 	 * ../agent/lib/A.JAR\r\n ". The order follows listFiles.
 	 */
 	public String buildClassPath(String strDirPathInEgInstallDir, String strDirPath, String strCurrentCP) {
		
		File Fs[] = new File(strDirPath).listFiles();
		String strCCP = strCurrentCP;
		if(Fs != null && Fs.length > 0) {
			for(int i = 0; i < Fs.length; i++) {
				if(Fs[i].isFile()) {
					String strName = Fs[i].getName();
					String strPath = Fs[i].getAbsolutePath();
					String strNameLowerCase = strName.toLowerCase();
					if(strNameLowerCase.endsWith(".jar") || strNameLowerCase.endsWith(".zip")) {
						 if(strDirPathInEgInstallDir.endsWith("/")){
							strCCP +=  " " + (strDirPathInEgInstallDir + strName) + "\r\n ";
						}else{
							strCCP +=  " " + (strDirPathInEgInstallDir + "/" + strName) + "\r\n ";
						}
					}
				} else if(Fs[i].isDirectory()) {
					String strDirName = Fs[i].getName();
						if(! strDirName.endsWith("/")) {
							strDirName += "/";
						}
						// A subdirectory ext recurses with "../agent/lib/ext/" and strDirPath +
						// "ext/"; strDirPath is joined to the name directly, so it must end with a
						// separator.
						strCCP = buildClassPath(strDirPathInEgInstallDir +  strDirName, strDirPath +  strDirName,strCCP);
				}
			}
		}
		return strCCP;
	}
 	
 	 /**
 	  * Replaces every non-overlapping literal occurrence of pattern, scanning left to right,
 	  * without regular expressions. Example: replace("aaa", "aa", "b") finds a match at 0, appends
 	  * "" and then "b", and sets s to 2; no further match exists, so the tail "a" is added, giving
 	  * "ba". A null argument or an empty pattern returns str unchanged.
 	  */
 	 public String replace(final String str, final String pattern, final String replace) {
	 	if (str == null || pattern == null || pattern.length() == 0 || replace == null) return str;
	 	int s = 0, e = 0;
	 	final StringBuilder result = new StringBuilder();
	 	while ((e = str.indexOf(pattern, s)) >= 0) {
	 		result.append(str, s, e);
	 		result.append(replace);
	 		s = e + pattern.length();
	 	}
	 	result.append(str, s, str.length());
	 	return result.toString();
	 }
 	 
 	/**
 	 * Rebuilds config.props from config.props_latest while keeping two values from the installed
 	 * copy. The text after the first "=" on the two IGNORE_OUTBOUND_HTTP_CALLS_AS_ERROR_FOR lines
 	 * is captured, defaulting to "None" when a key is absent; if a key appears more than once, the
 	 * last line wins.
 	 */
 	private void updateBTMConfigFile() {
 		
 		try {
 			String existingIgnoredResponseCode = "None" ;
 			String existingIgnoredExternalUrlList = "None" ;
 			String fileName = this.egInstallDir + "/lib/apm/Java/default/config.props" ;
 			if ((new File(fileName)).exists()) {
 				ArrayList fileContent = readFile(fileName) ;
 				if (fileContent != null && fileContent.size() > 0) {
 					for ( int i=0 ; i < fileContent.size() ; i++) {
 						String strLine = (String) fileContent.get(i) ;
 						if (strLine != null && strLine.startsWith("IGNORE_OUTBOUND_HTTP_CALLS_AS_ERROR_FOR_RESPONSE_CODE") && strLine.indexOf("=") > -1) {
 							existingIgnoredResponseCode = strLine.substring(strLine.indexOf("=") + 1) ;
 						}
 						if (strLine != null && strLine.startsWith("IGNORE_OUTBOUND_HTTP_CALLS_AS_ERROR_FOR_EXTERNAL_URL") && strLine.indexOf("=") > -1) {
 							existingIgnoredExternalUrlList = strLine.substring(strLine.indexOf("=") + 1) ;
 						}
 					}
 				}
 			}
 			
 			String latestFileName = this.egInstallDir + "lib/apm/Java/default/config.props_latest" ;
 			File newE8Config = new File(latestFileName) ;
 			ArrayList newFileContent = new ArrayList() ;
 			if (newE8Config.exists()) {
 				ArrayList fileContent = readFile(latestFileName) ;
 				if (fileContent != null && fileContent.size() > 0) {
 					for ( int i=0 ; i < fileContent.size() ; i++) {
 						String strLine = (String) fileContent.get(i) ;
 						// Lines are matched by prefix, and only the value after "=" is swapped
 						// while the key text is kept; e.g. an installed "...RESPONSE_CODE=404"
 						// turns the latest "...RESPONSE_CODE=None" into "...RESPONSE_CODE=404".
 						if (strLine != null && strLine.startsWith("IGNORE_OUTBOUND_HTTP_CALLS_AS_ERROR_FOR_RESPONSE_CODE")) {
 							if (strLine.indexOf("=") > -1) {
 								strLine = strLine.substring(0, strLine.indexOf("=") + 1) + existingIgnoredResponseCode ;
 							}
 						} else if (strLine != null && strLine.startsWith("IGNORE_OUTBOUND_HTTP_CALLS_AS_ERROR_FOR_EXTERNAL_URL")) {
 							if (strLine.indexOf("=") > -1) {
 								strLine = strLine.substring(0, strLine.indexOf("=") + 1) +	existingIgnoredExternalUrlList ;
 							}
 						} 
 						// BTM_VERSION is set to v728, whatever value the latest file carried.
 						if (strLine != null && strLine.startsWith("BTM_VERSION=")) {
 							if (strLine.indexOf("=") > -1) {
 								strLine = strLine.substring(0, strLine.indexOf("=") + 1) +	"v728" ;
 							}
 						}
 						newFileContent.add(strLine) ;
 					}
 				}
 			}
 			// If config.props_latest is missing or empty, the list stays empty and store leaves
 			// config.props untouched; otherwise config.props is fully overwritten, without blank
 			// lines, since readFile drops them.
 			store(fileName, newFileContent) ;

		} catch (Exception e) {writeToAgentAutoUpgradeLog("ERROR", "ega_lin_728_1I:updateBTMConfigFile()", e.toString()) ;}
 		

 	}
 	
 	/**
 	 * Rewrites exclude.props in place. Lines starting with exclude.package.STARTSWITH=,
 	 * include.package=, jdbc.driver.STARTSWITH= or include.class= are replaced whole by fixed
 	 * values, and every other non-blank line is kept in order. A missing file leaves the list
 	 * empty, so store writes nothing, and errors are logged rather than thrown.
 	 */
 	private void updateBTMExcludeConfigFile() {
 		
 		try {
 			String existingIgnoredResponseCode = "None" ;
 			String existingIgnoredExternalUrlList = "None" ;
 			String fileName = this.egInstallDir + "/lib/apm/Java/default/exclude.props" ;
 			
 			String latestFileName = this.egInstallDir + "lib/apm/Java/default/exclude.props" ;
 			File newE8Config = new File(latestFileName) ;
 			ArrayList newFileContent = new ArrayList() ;
 			if (newE8Config.exists()) {
 				ArrayList fileContent = readFile(latestFileName) ;
 				if (fileContent != null && fileContent.size() > 0) {
 					for ( int i=0 ; i < fileContent.size() ; i++) {
 						String strLine = (String) fileContent.get(i) ;
 						if (strLine != null && strLine.startsWith("exclude.package.STARTSWITH=")) {
 							strLine = "exclude.package.STARTSWITH=sun/*|com/sun/jmx/remote/*|org/slf4j/*|com/eg/jtm/*|com/eg/jvmmonitor/*|com/eg/agent/*|com/eg/ch/*|com/eg/org/*|org/apache/catalina/*|org/apache/naming/*|org/apache/tomcat/util/*|org/apache/commons/dbcp/Delegating/*|org/apache/coyote/*|org/apache/log4j/*|org/apache/juli/*|ognl/*|org/springframework/web/servlet/view/*|org/springframework/transaction/*|org/springframework/aop/*|org/springframework/validation/*|org/springframework/core/*|org/springframework/format/*|org/jboss/logmanager/*|ch/qos/logback/*|org/slf4j/*|weblogic/*|com/bea/*|com/weblogic/*|org/eclipse/*|javax/*|java/*|org/apache/felix/*|com/sun/enterprise/*|org/glassfish/*|org/jvnet/*|org/aspectj/*|com/ibm/ws/naming/*|com/ibm/ws/rsadapter/*|com/ibm/ejs/j2c/*|redis/clients/*|com/mongodb/*|org/mule/*|jdk/internal/reflect/*|org/springframework/boot/loader/*|jdk/vm/*|com/fasterxml/*|org/hibernate/*|org/xnio/*|org/infinispan/*|org/wildfly/*|org/omg/CORBA/*|org/apache/xerces/*|org/jboss/*|org/springframework/beans/*|org/springframework/utils/*|com/hazelcast/*|com/sun/common/util/logging/*|fish/payara/*|org/bouncycastle/*" ;
 						} 
 						if (strLine != null && strLine.startsWith("include.package=")) {
 							strLine = "include.package=com/sap/mw/jco/*|org/eclipse/jetty/server/*|org/mule/processor/*|org/mule/transport/*|org/apache/ibatis/executor/statement/*|com/eg/agent/wrapper/*|coldfusion/server/*" ;
 						}
 						if (strLine != null && strLine.startsWith("jdbc.driver.STARTSWITH=")) {
 							strLine = "jdbc.driver.STARTSWITH=com/ibm/db2/jcc/|org/postgresql/|com/mchange/v2/c3p0/|com/ibm/as400/access/|org/sqlite/|coldfusion/sql/|coldfusion/server/j2ee/" ;
 						}
 						if (strLine != null && strLine.startsWith("include.class=")) {
 							strLine = "include.class=java/lang/Runtime|java/lang/ProcessImpl|java/lang/ProcessBuilder|java/lang/Thread|org/apache/catalina/servlets/DefaultServlet|weblogic/net/http/HttpURLConnection|org/apache/http/impl/client/CloseableHttpClient|org/apache/commons/httpclient/HttpMethodDirector|sun/rmi/transport/StreamRemoteCall|javax/mail/Transport|com/sun/jndi/ldap/LdapClient|com/sun/jndi/ldap/LdapClientFactory|com/sun/jndi/ldap/LdapNamingEnumeration|javax/naming/directory/InitialDirContext|weblogic/rmi/internal/BasicRemoteRef|weblogic/rmi/internal/activation/ActivatableRemoteRef|org/apache/catalina/connector/Response|org/eclipse/jetty/servlet/DefaultServlet|weblogic/servlet/JSPServlet|weblogic/wsee/server/servlet/BaseWSServlet|weblogic/servlet/internal/ServletResponseImpl|javax/faces/webapp/FacesServlet|oracle/jdbc/driver/ClosedConnection|oracle/jdbc/driver/LogicalConnection|oracle/jdbc/driver/OracleCallableStatement|oracle/jdbc/driver/OracleCallableStatementWrapper|oracle/jdbc/driver/OracleClosedStatement|oracle/jdbc/driver/OracleConnection|oracle/jdbc/driver/OracleOCIConnection|oracle/jdbc/driver/OraclePreparedStatement|oracle/jdbc/driver/OraclePreparedStatementWrapper|oracle/jdbc/driver/PhysicalConnection|oracle/jdbc/driver/T2CCallableStatement|oracle/jdbc/driver/T2CConnection|oracle/jdbc/driver/T2CPreparedStatement|oracle/jdbc/driver/T2CStatement|oracle/jdbc/driver/T4CCallableStatement|oracle/jdbc/driver/T4CConnection|oracle/jdbc/driver/T4CPreparedStatement|oracle/jdbc/driver/T4CStatement|oracle/jdbc/driver/OracleStatement|redis/clients/jedis/Connection|com/mongodb/DBCollection|org/mule/transport/AbstractTransportMessageProcessTemplate|org/apache/activemq/transport/tcp/TcpTransport|java/io/PrintWriter|java/io/OutputStream|org/apache/catalina/connector/CoyoteWriter|org/apache/catalina/connector/CoyoteOutputStream|org/apache/catalina/core/ApplicationDispatcher|javax/servlet/ServletOutputStream|org/glassfish/jersey/servlet/ServletContainer|org/springframework/ws/transport/http/MessageDispatcherServlet|weblogic/wsee/jaxws/JAXWSWebAppServlet|weblogic/wsee/jaxws/JAXWSServlet|weblogic/servlet/http/AbstractAsyncServlet|org/apache/catalina/core/AsyncContextImpl|java/lang/invoke/InnerClassLambdaMetafactory|jdk/internal/misc/Unsafe|javax/naming/InitialContext" ;
 						}
 						newFileContent.add(strLine) ;
 					}
 				}
 			}
 			store(fileName, newFileContent) ;

		} catch (Exception e) {writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I:updateBTMConfigFile()", e.toString()) ;}
 		

 	}
}
