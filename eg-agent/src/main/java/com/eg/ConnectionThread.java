package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The Class ConnectionThread.
 */
public class ConnectionThread extends Thread {
    
    /** The con. */
    private HttpURLConnection con;
    
    /** The caller. */
    private String caller = null;
    
    /** The is object stream. */
    private boolean isObjectStream = false;
    
    /** The is gzip. */
    private boolean isGzip = false;
    
    /** The done. */
    public boolean done = false;
    
    /** The response code. */
    public int code = 0;
    
    /** The data. */
    public ArrayList data = null;
    
    /** The exception message. */
    public String exceptionMessage = "";
    
    /** The input. */
    private ArrayList input = null;
    
    /** The input list. */
    private Object[] inputList = null;
    
    /** The who is. */
    private String whoIs = null;
    
    /** The have to connect. */
    private boolean haveToConnect = false;
    
    /** The have to disconnect. */
    private boolean haveToDisconnect = false;
    
    /** The send encrypted text. */
    private boolean sendEncryptedText = false;
    
    /** The resp object stream. */
    private boolean respObjectStream = false;
    
    /** The read output. */
    private int readOutput = 1;
    
    /** The connect timeout. */
    private static int connectTimeout = 0;
    
    /** The read timeout. */
    private static int readTimeout = 0;

    /**
     * The classes of the objects that the manager and the RUM collector answer with (lines,
     * flags, times, the manager's time zone, tables of them and JSON nodes); all others are refused.
     */
    public static final ObjectInputFilter RESPONSE_FILTER = ObjectInputFilter.Config.createFilter(
	    "java.lang.String;java.lang.Boolean;java.lang.Number;java.lang.Long;java.lang.Integer;java.lang.Object;"
		    + "java.util.ArrayList;java.util.LinkedList;java.util.Vector;java.util.HashMap;java.util.Hashtable;"
		    + "java.util.Map$Entry;java.util.TimeZone;sun.util.calendar.ZoneInfo;"
		    + "com.fasterxml.jackson.databind.node.*;!*");

    /**
     * Instantiates a new connection thread.
     */
    public ConnectionThread() {
	this.setName("ConnectionThread");
	this.setDaemon(true);
    }

    /**
     * Instantiates a new connection thread.
     *
     * @param con the con
     * @param isObjectStream the is object stream
     */
    public ConnectionThread(HttpURLConnection con, boolean isObjectStream) {
	this.con = con;
	this.isObjectStream = isObjectStream;
	this.respObjectStream = isObjectStream;
	this.setDaemon(true);
	this.start();
    }

    /**
     * Instantiates a new connection thread.
     *
     * @param con the con
     * @param isObjectStream the is object stream
     * @param haveToDisconnect the have to disconnect
     */
    public ConnectionThread(HttpURLConnection con, boolean isObjectStream, boolean haveToDisconnect) {
	this.con = con;
	this.isObjectStream = isObjectStream;
	this.respObjectStream = isObjectStream;
	this.haveToDisconnect = haveToDisconnect;
	this.setDaemon(true);
	this.start();
    }

    /**
     * Instantiates a new connection thread.
     *
     * @param con the con
     * @param isObjectStream the is object stream
     * @param caller the caller
     */
    public ConnectionThread(HttpURLConnection con, boolean isObjectStream, String caller) {
	this.con = con;
	this.isObjectStream = isObjectStream;
	this.caller = caller;
	this.respObjectStream = isObjectStream;
	this.setDaemon(true);
	this.start();
    }

    /**
     * Instantiates a new connection thread.
     *
     * @param con the con
     * @param isObjectStream the is object stream
     * @param inputList the input list
     */
    public ConnectionThread(HttpURLConnection con, boolean isObjectStream, ArrayList inputList) {
	this.con = con;
	this.isObjectStream = isObjectStream;
	this.respObjectStream = isObjectStream;
	this.haveToConnect = true;
	if (inputList != null) {
	    this.inputList = new Object[inputList.size()];
	    for (int i = 0; i < this.inputList.length; i++) {
		this.inputList[i] = inputList.get(i);
	    }
	}
	this.whoIs = null;
	this.setDaemon(true);
	this.start();
    }

    /**
     * Instantiates a new connection thread.
     *
     * @param con the con
     * @param isObjectStream the is object stream
     * @param inputList the input list
     * @param readOutput the read output
     */
    public ConnectionThread(HttpURLConnection con, boolean isObjectStream, ArrayList inputList, int readOutput) {
	this.con = con;
	this.isObjectStream = isObjectStream;
	this.respObjectStream = isObjectStream;
	this.haveToConnect = true;
	if (inputList != null) {
	    this.inputList = new Object[inputList.size()];
	    for (int i = 0; i < this.inputList.length; i++) {
		this.inputList[i] = inputList.get(i);
	    }
	}
	this.setDaemon(true);
	this.readOutput = readOutput;
	this.start();
    }

    /**
     * Instantiates a new connection thread.
     *
     * @param con the con
     * @param isObjectStream the is object stream
     * @param whoIs the who is
     * @param inpt the inpt
     */
    public ConnectionThread(HttpURLConnection con, boolean isObjectStream, String whoIs, ArrayList inpt) {
	this.con = con;
	this.isObjectStream = isObjectStream;
	this.respObjectStream = isObjectStream;
	this.haveToConnect = true;
	this.input = inpt;
	this.whoIs = whoIs;
	this.setDaemon(true);
	this.start();
    }

    /**
     * Instantiates a new connection thread.
     *
     * @param con the con
     * @param isObjectStream the is object stream
     * @param whoIs the who is
     * @param input the input
     * @param readOutput the read output
     */
    public ConnectionThread(HttpURLConnection con, boolean isObjectStream, String whoIs, ArrayList input,
	    int readOutput) {
	this.con = con;
	this.isObjectStream = isObjectStream;
	this.respObjectStream = isObjectStream;
	this.haveToConnect = true;
	this.input = input;
	this.whoIs = whoIs;
	this.setDaemon(true);
	this.readOutput = readOutput;
	this.start();
    }

    /**
     * Instantiates a new connection thread.
     *
     * @param con the con
     * @param isObjectStream the is object stream
     * @param whoIs the who is
     * @param isGzip the is gzip
     * @param input the input
     */
    public ConnectionThread(HttpURLConnection con, boolean isObjectStream, String whoIs, boolean isGzip,
	    ArrayList input) {
	this.con = con;
	this.isObjectStream = isObjectStream;
	this.respObjectStream = isObjectStream;
	this.isGzip = isGzip;
	this.haveToConnect = true;
	this.input = input;
	this.whoIs = whoIs;
	this.setDaemon(true);
	this.start();
    }

    /**
     * Instantiates a new connection thread.
     *
     * @param con the con
     * @param isObjectStream the is object stream
     * @param whoIs the who is
     * @param isGzip the is gzip
     * @param input the input
     * @param respObjectStream the resp object stream
     */
    public ConnectionThread(HttpURLConnection con, boolean isObjectStream, String whoIs, boolean isGzip,
	    ArrayList input, boolean respObjectStream) {
	this.con = con;
	this.isObjectStream = isObjectStream;
	this.respObjectStream = respObjectStream;
	this.isGzip = isGzip;
	this.haveToConnect = true;
	this.input = input;
	this.whoIs = whoIs;
	this.setDaemon(true);
	this.start();
    }

    /**
     * Instantiates a new connection thread.
     *
     * @param con the con
     * @param isObjectStream the is object stream
     * @param whoIs the who is
     * @param isGzip the is gzip
     * @param input the input
     * @param inputList the input list
     * @param respObjectStream the resp object stream
     */
    public ConnectionThread(HttpURLConnection con, boolean isObjectStream, String whoIs, boolean isGzip,
	    ArrayList input, ArrayList inputList, boolean respObjectStream) {
	this.con = con;
	this.isObjectStream = isObjectStream;
	this.respObjectStream = respObjectStream;
	this.isGzip = isGzip;
	this.haveToConnect = true;
	this.input = input;
	if (inputList != null) {
	    this.inputList = new Object[inputList.size()];
	    for (int i = 0; i < this.inputList.length; i++) {
		this.inputList[i] = inputList.get(i);
	    }
	}
	this.whoIs = whoIs;
	this.setDaemon(true);
	this.start();
    }

    /**
     * Instantiates a new connection thread.
     *
     * @param con the con
     * @param isObjectStream the is object stream
     * @param whoIs the who is
     * @param isGzip the is gzip
     * @param input the input
     * @param inputList the input list
     * @param readOutput the read output
     */
    public ConnectionThread(HttpURLConnection con, boolean isObjectStream, String whoIs, boolean isGzip,
	    ArrayList input, ArrayList inputList, int readOutput) {
	this.con = con;
	this.isObjectStream = isObjectStream;
	this.respObjectStream = isObjectStream;
	this.isGzip = isGzip;
	this.haveToConnect = true;
	this.input = input;
	if (inputList != null) {
	    this.inputList = new Object[inputList.size()];
	    for (int i = 0; i < this.inputList.length; i++) {
		this.inputList[i] = inputList.get(i);
	    }
	}
	this.whoIs = whoIs;
	this.readOutput = readOutput;
	this.setDaemon(true);
	this.start();
    }

    /**
     * Instantiates a new connection thread.
     *
     * @param con the con
     * @param isObjectStream the is object stream
     * @param whoIs the who is
     * @param isGzip the is gzip
     * @param inList the in list
     */
    public ConnectionThread(HttpURLConnection con, boolean isObjectStream, String whoIs, boolean isGzip,
	    Object[] inList) {
	this.con = con;
	this.isObjectStream = isObjectStream;
	this.isGzip = isGzip;
	this.haveToConnect = true;
	this.inputList = inList;
	this.whoIs = whoIs;
	this.respObjectStream = isObjectStream;
	this.setDaemon(true);
	this.start();
    }

    /**
     * Instantiates a new connection thread.
     *
     * @param con the con
     * @param isObjectStream the is object stream
     * @param whoIs the who is
     * @param isGzip the is gzip
     * @param inList the in list
     * @param respObjectStream the resp object stream
     */
    public ConnectionThread(HttpURLConnection con, boolean isObjectStream, String whoIs, boolean isGzip,
	    Object[] inList, boolean respObjectStream) {
	this.con = con;
	this.isObjectStream = isObjectStream;
	this.isGzip = isGzip;
	this.haveToConnect = true;
	this.inputList = inList;
	this.whoIs = whoIs;
	this.respObjectStream = respObjectStream;
	this.setDaemon(true);
	this.start();
    }

    /**
     * Instantiates a new connection thread.
     *
     * @param con the con
     * @param isObjectStream the is object stream
     * @param whoIs the who is
     * @param input the input
     * @param sendEncryptedText the send encrypted text
     */
    public ConnectionThread(HttpURLConnection con, boolean isObjectStream, String whoIs, ArrayList input,
	    boolean sendEncryptedText) {
	this.con = con;
	this.isObjectStream = isObjectStream;
	this.respObjectStream = isObjectStream;
	this.haveToConnect = true;
	this.input = input;
	this.whoIs = whoIs;
	this.sendEncryptedText = sendEncryptedText;
	this.setDaemon(true);
	this.start();
    }

    /**
     * Instantiates a new connection thread.
     *
     * @param con the con
     * @param isObjectStream the is object stream
     * @param whoIs the who is
     * @param inpt the inpt
     * @param inList the in list
     */
    public ConnectionThread(HttpURLConnection con, boolean isObjectStream, String whoIs, ArrayList inpt,
	    Object[] inList) {
	this.con = con;
	this.isObjectStream = isObjectStream;
	this.respObjectStream = isObjectStream;
	this.haveToConnect = true;
	this.input = inpt;
	this.inputList = inList;
	this.whoIs = whoIs;
	this.setDaemon(true);
	this.start();
    }

    /**
     * Instantiates a new connection thread.
     *
     * @param con the con
     * @param isObjectStream the is object stream
     * @param serviceName the service name
     * @param inpt the inpt
     */
    public ConnectionThread(HttpURLConnection con, boolean isObjectStream, String serviceName, Vector inpt) {
	this.con = con;
	this.isObjectStream = isObjectStream;
	this.respObjectStream = isObjectStream;
	this.haveToConnect = true;
	if (inpt == null) {
	    this.input = null;
	} else {
	    this.input = new ArrayList();
	    for (int i = 0; i < inpt.size(); i++) {
		this.input.add(inpt.get(i));
	    }
	}
	this.whoIs = serviceName;
	this.setDaemon(true);
	this.start();
    }

    /**
     * Instantiates a new connection thread.
     *
     * @param con the con
     * @param isObjectStream the is object stream
     * @param whoIs the who is
     * @param input the input
     * @param caller the caller
     */
    public ConnectionThread(HttpURLConnection con, boolean isObjectStream, String whoIs, ArrayList input,
	    String caller) {
	this.con = con;
	this.isObjectStream = isObjectStream;
	this.respObjectStream = isObjectStream;
	this.haveToConnect = true;
	this.caller = caller;
	this.input = input;
	this.whoIs = whoIs;
	this.setDaemon(true);
	this.start();
    }

    /* (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    public void run() {
	if (EgConfigInfo.todie) {
	    return;
	}
	if (connectTimeout == 0) {
	    String cfgFile = EgInstallInfo.getInstallDir() + "/manager/config/eg_tests.ini";
	    if (new File(cfgFile).exists()) {
		int readTime;
		int connTime;
		IniFile tmpCfgFile = new IniFile(cfgFile);
		String tmpReadTime = tmpCfgFile.getValue("AGENT_SETTINGS", "HttpReadTimeout");
		String tmpConnTime = tmpCfgFile.getValue("AGENT_SETTINGS", "HttpConnectTimeout");
		try {
		    readTime = Integer.parseInt(tmpReadTime);
		} catch (Exception e) {
		    readTime = 30000; // default 30 seconds
		}
		readTimeout = readTime;
		try {
		    connTime = Integer.parseInt(tmpConnTime);
		} catch (Exception e) {
		    connTime = 15000; // default 15 seconds
		}
		connectTimeout = connTime;
	    } else {
		cfgFile = EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini";
		if (new File(cfgFile).exists()) {
		    int readTime;
		    int connTime;
		    IniFile tmpCfgFile = new IniFile(cfgFile);
		    String tmpReadTime = tmpCfgFile.getValue("AGENT_SETTINGS", "HttpReadTimeout");
		    String tmpConnTime = tmpCfgFile.getValue("AGENT_SETTINGS", "HttpConnectTimeout");
		    try {
			readTime = Integer.parseInt(tmpReadTime);
		    } catch (Exception e) {
			readTime = 30000; // default 30 seconds
		    }
		    readTimeout = readTime;
		    try {
			connTime = Integer.parseInt(tmpConnTime);
		    } catch (Exception e) {
			connTime = 15000; // default 15 seconds
		    }
		    connectTimeout = connTime;
		} else {
		    connectTimeout = 15000; // default
		    readTimeout = 30000; // default
		}
	    }
	}
	if (con != null) {
	    if (con.getConnectTimeout() == 0) {
		con.setConnectTimeout(connectTimeout);
	    }
	    if (con.getReadTimeout() == 0) {
		con.setReadTimeout(readTimeout);
	    }
	}
	if (haveToConnect) {
	    if (input == null && inputList == null) {
		try {
		    con.connect();
		} catch (Exception e) {
		    this.exceptionMessage = e.toString();
		    code = 0;
		    done = true;
		    if (caller != null)
			System.out.println("Connection failed for " + caller + " " + e.toString());
		    return;
		}
	    } else if (isObjectStream == false) {
		try {
		    if (isGzip) {
			GZIPOutputStream gzout = new java.util.zip.GZIPOutputStream(con.getOutputStream());
			ObjectOutputStream out = new ObjectOutputStream(gzout);
			if (whoIs != null) {
			    out.writeObject(whoIs);
			}
			if (input != null) {
			    out.writeObject(input);
			}
			if (inputList != null) {
			    for (int i = 0; i < inputList.length; i++) {
				out.writeObject(inputList[i]);
			    }
			}
			out.flush();
			out.close();
			if (gzout != null)
			    gzout.close();
			con.connect();
		    } else {
			PrintWriter out = new PrintWriter(
				new OutputStreamWriter(con.getOutputStream(), "UTF-8"));
			if (whoIs != null) {
			    out.println(whoIs);
			}
			if (input != null) {
			    int ilen = input.size();
			    for (int i = 0; i < ilen; i++) {
				if (sendEncryptedText) {
				    out.println(EgCrypt.encrypt((String) input.get(i)));
				} else {
				    out.println((String) input.get(i));
				}
			    }
			}
			if (inputList != null) {
			    for (int i = 0; i < inputList.length; i++) {
				if (sendEncryptedText) {
				    out.println(EgCrypt.encrypt((String) inputList[i]));
				} else {
				    out.println((String) inputList[i]);
				}
			    }
			}
			out.close();
			con.connect();
		    }
		} catch (Exception e) {
		    code = 0;
		    done = true;
		    if (caller != null)
			System.out.println("Connection failed for " + caller + " " + e.toString());
		    this.exceptionMessage = e.toString();
		    return;
		}
	    } else if (isGzip == false) {
		try {
		    ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream());
		    if (whoIs != null) {
			out.writeObject(whoIs);
		    }
		    if (input != null) {
			out.writeObject(input);
		    }
		    if (inputList != null) {
			for (int i = 0; i < inputList.length; i++) {
			    out.writeObject(inputList[i]);
			}
		    }
		    out.flush();
		    out.close();
		    con.connect();
		} catch (Exception e) {
		    code = 0;
		    done = true;
		    if (caller != null)
			System.out.println("Connection failed for " + caller + " " + e.toString());
		    this.exceptionMessage = e.toString();
		    return;
		}
	    } else {
		try {
		    GZIPOutputStream gzout = new java.util.zip.GZIPOutputStream(con.getOutputStream());
		    ObjectOutputStream out = new ObjectOutputStream(gzout);
		    if (whoIs != null) {
			out.writeObject(whoIs);
		    }
		    if (input != null) {
			out.writeObject(input);
		    }
		    if (inputList != null) {
			for (int i = 0; i < inputList.length; i++) {
			    out.writeObject(inputList[i]);
			}
		    }
		    out.flush();
		    out.close();
		    if (gzout != null)
			gzout.close();
		    con.connect();
		} catch (Exception e) {
		    code = 0;
		    done = true;
		    if (caller != null)
			System.out.println("Connection failed for " + caller + " " + e.toString());
		    this.exceptionMessage = e.toString();
		    return;
		}
	    }
	}
	try {
	    data = new ArrayList();
	    code = con.getResponseCode();
	    if ((code != 200) && (code != 202)) {
		InputStream is = con.getErrorStream();
		if (is != null) {
		    try {
			Scanner sc = new Scanner(is);
			sc.useDelimiter("\\Z");
			this.exceptionMessage = sc.next();
		    } catch (Exception e) {
			this.exceptionMessage = e.toString();
		    }
		}
	    }
	    if (code == 200) {
		if (readOutput == 1) {
		    String resType = con.getContentEncoding();
		    if (respObjectStream) {
			if (resType != null && resType.equals("gzip")) {
			    readGzipDataFromStream();
			} else {
			    readObjectsFromStream();
			}
		    } else {
			if (resType != null && resType.equals("gzip")) {
			    readGzipDataFromStream();
			} else {
			    readLinesFromStream();
			}
		    }
		}
	    }
	    done = true;
	    if (haveToConnect || haveToDisconnect) {
		try {
		    if (con != null)
			con.disconnect();
		} catch (Exception e) {
		}
	    }
	} catch (Exception e) {
	    code = 0;
	    done = true;
	    if (haveToConnect || haveToDisconnect) {
		try {
		    if (con != null)
			con.disconnect();
		} catch (Exception ex) {
		}
	    }
	    if (caller != null)
		System.out.println("Failed to get connection response code for " + caller + " " + e.toString());
	    this.exceptionMessage = e.toString();
	}
    }

    /**
     * Read objects from stream.
     *
     * @throws Exception the exception
     */
    private void readObjectsFromStream() throws Exception {
	ObjectInputStream in = null;
	Object obj = null;

	try {
	    in = new ObjectInputStream(con.getInputStream());
	    if (in == null)
		return;
	    in.setObjectInputFilter(RESPONSE_FILTER);
	    data = new ArrayList();
	    obj = in.readObject();
	    while (obj != null) {
		    data.add(obj);
		try {
		    obj = in.readObject();
		} catch (Exception e) {
		    break;
		}
	    }
	} catch (Exception e) {
	    if (caller != null)
		System.out.println("Read failed for " + caller + " " + e.toString());
	} finally {
	    try {
		if (in != null)
		    in.close();
	    } catch (Exception ex) {
	    }
	}
    }

    /**
     * Read lines from stream.
     *
     * @throws Exception the exception
     */
    private void readLinesFromStream() throws Exception {
	String line = null;
	BufferedReader in = null;

	try {
	    InputStream ins = con.getInputStream();
	    in = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
	    if (in == null)
		return;
	    data = new ArrayList();
	    line = in.readLine();
	    while (line != null) {
		data.add(line);
		line = in.readLine();
	    }
	} catch (Exception e) {
	    if (caller != null)
		System.out.println("Read failed for " + caller + " " + e.toString());
	} finally {
	    try {
		if (in != null)
		    in.close();
	    } catch (Exception ex) {
	    }
	}
    }

    /**
     * Read gzip data from stream.
     */
    private void readGzipDataFromStream() {
	ObjectInputStream ois = null;
	GZIPInputStream gistream = null;
	try {
	    gistream = new java.util.zip.GZIPInputStream(con.getInputStream());
	    ois = new ObjectInputStream(gistream);
	    ois.setObjectInputFilter(RESPONSE_FILTER);
	    data = (ArrayList) ois.readObject();
	} catch (Exception e) {
	    System.err.println("********* [readGzipDataFromStream]- Exception Occured While unzipping - for URL "
		    + con.getURL());
	    if (EgConfigInfo.useGzip) {
		if (e.toString().toLowerCase().indexOf("premature") >= 0) {
		    EgConfigInfo.useGzip = false;
		}
	    }
	    e.printStackTrace();
	    code = 0;
	    this.exceptionMessage = e.toString();
	} finally {
	    try {
		ois.close();
	    } catch (Exception exc) {
	    }
	    try {
		gistream.close();
	    } catch (Exception exc) {
	    }
	}
    }
}
