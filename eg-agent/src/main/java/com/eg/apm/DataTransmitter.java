package com.eg.apm;

import com.eg.ConnectionThread;
import com.eg.EgInstallInfo;
import com.eg.EgSetupInfo;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Sends requests (a HashMap of action name -> data) to a servlet of the manager the agent reports
 * to (eg_setup.ini), as a serialized object, and reads the serialized answer back.
 */
public final class DataTransmitter {

	private static final String loggerDispStr = "[DataTransmitter]";

	private static final DataTransmitter instance = new DataTransmitter();

	private DataTransmitter() {
	}

	public static DataTransmitter getInstance() {
		return instance;
	}

	/**
	 * @param servletPath path of the servlet on the manager ("/final/servlet/...").
	 * @return "responseCode" (Integer, 0 when the manager could not be reached) and, for a 200
	 *         answer, "results" (the object the manager sent back).
	 */
	public HashMap transmitDataToManager(String servletPath, HashMap requestData) {
		HashMap response = new HashMap();
		response.put("responseCode", Integer.valueOf(0));
		Hashtable mgrInfo = new EgSetupInfo().getMgrInfo();
		String manager = mgrInfo == null ? null : (String) mgrInfo.get("manager");
		String port = mgrInfo == null ? null : (String) mgrInfo.get("port");
		if (manager == null || port == null) {
			AgentStartupLogger.logger.warn("{} No manager in eg_setup.ini, {} not sent", loggerDispStr, servletPath);
			return response;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(EgInstallInfo.urlPrefix + "//" + manager + ":" + port + servletPath).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream());
			try {
				out.writeObject(requestData);
				out.flush();
			} finally {
				out.close();
			}
			int responseCode = connection.getResponseCode();
			response.put("responseCode", Integer.valueOf(responseCode));
			if (responseCode == 200) {
				ObjectInputStream in = new ObjectInputStream(connection.getInputStream());
				in.setObjectInputFilter(ConnectionThread.RESPONSE_FILTER);
				try {
					response.put("results", in.readObject());
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			AgentStartupLogger.logger.error("{} Unable to send {} to the manager {}:{} : {}", new Object[] { loggerDispStr, servletPath, manager, port, e });
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return response;
	}
}
