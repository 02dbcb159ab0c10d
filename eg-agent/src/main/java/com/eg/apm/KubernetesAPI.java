/*
 * createInstance builds the API server URL and reads the token once; getContainerInfoFromPod then
 * sends one authenticated GET per call through get, which builds a context trusting the cluster CA
 * on first use and caches it. When KUBERNETES_SERVICE_HOST is unset the URL stays null, and every
 * pod lookup returns an empty map without sending a request. Read and parse failures are logged
 * and become empty or partial results instead of exceptions to the caller.
 */
package com.eg.apm;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Reads pod specifications from the Kubernetes API server of the cluster the agent runs in, as
 * its service account: the API server from KUBERNETES_SERVICE_HOST / KUBERNETES_SERVICE_PORT, the
 * account's token and CA certificate from the service account directory.
 */
public class KubernetesAPI {

	private static final String loggerDispStr = "[KubernetesAPI]";
	/**
	 * The file names token and ca.crt are appended straight to this path, so the trailing slash is
	 * required.
	 */
	private static final String SERVICE_ACCOUNT_DIR = "/var/run/secrets/kubernetes.io/serviceaccount/";

	private final String apiServerURL;
	private final String token;
	/**
	 * Stays null while the CA file is missing or fails to load, so a later call to getSSLContext
	 * tries again.
	 */
	private SSLContext sslContext = null;

	private KubernetesAPI(String apiServerURL, String token) {
		this.apiServerURL = apiServerURL;
		this.token = token;
	}

	public static KubernetesAPI createInstance() {
		String host = System.getenv("KUBERNETES_SERVICE_HOST");
		String port = System.getenv("KUBERNETES_SERVICE_PORT");
		String url = null;
		if (host != null && host.length() > 0) {
			if (host.indexOf(':') > -1 && !host.startsWith("[")) {
				host = "[" + host + "]";
			}
			url = "https://" + host + ":" + (port == null || port.length() == 0 ? "443" : port);
		}
		String token = null;
		try {
			File tokenFile = new File(SERVICE_ACCOUNT_DIR + "token");
			if (tokenFile.isFile()) {
				// Trimmed so a trailing newline in the file does not end up in the Authorization
				// header.
				token = new String(Files.readAllBytes(tokenFile.toPath()), StandardCharsets.UTF_8).trim();
			}
		} catch (Exception e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} Unable to read the service account token {}", loggerDispStr, e.getMessage());
		}
		// Only a masked form of the token is logged.
		APMDiscoveryLogger.discoveryLogger.debug("{} API server : {}, token : {}", loggerDispStr, url, ContainerUtils.getMaskedToken(token));
		return new KubernetesAPI(url, token);
	}

	/**
	 * @return details of the given pod: "nameSpace", "podName", "deploymentName" (from the owner of
	 *         its replica set), and "ContainerEnv", the "NAME=value" environment entries of its
	 *         containers. Empty when the pod cannot be read.
	 */
	public HashMap getContainerInfoFromPod(String nameSpace, String podName) {
		HashMap result = new HashMap();
		if (apiServerURL == null || nameSpace == null || podName == null) {
			return result;
		}
		try {
			JSONObject pod = get("/api/v1/namespaces/" + nameSpace + "/pods/" + podName);
			// get answers null for any non-200 status; the result then stays empty, so the caller
			// can tell that the pod was not read.
			if (pod == null) {
				return result;
			}
			result.put("nameSpace", nameSpace);
			result.put("podName", podName);
			JSONObject metadata = (JSONObject) pod.get("metadata");
			JSONArray owners = metadata == null ? null : (JSONArray) metadata.get("ownerReferences");
			if (owners != null && owners.size() > 0) {
				// Only the first owner reference is used.
				String ownerName = (String) ((JSONObject) owners.get(0)).get("name");
				String ownerKind = (String) ((JSONObject) owners.get(0)).get("kind");
				// A Deployment names its ReplicaSet after itself plus a hash suffix, so cutting at
				// the last hyphen turns web-7d9f8c6b5 into web; owners of any other kind keep
				// their own name.
				if ("ReplicaSet".equals(ownerKind) && ownerName != null && ownerName.lastIndexOf('-') > 0) {
					ownerName = ownerName.substring(0, ownerName.lastIndexOf('-'));
				}
				result.put("deploymentName", ownerName);
			}
			ArrayList env = new ArrayList();
			JSONObject spec = (JSONObject) pod.get("spec");
			JSONArray containers = spec == null ? null : (JSONArray) spec.get("containers");
			// Entries of all containers go into one list; an entry without a literal value, such
			// as one set through valueFrom, is skipped.
			for (int i = 0; containers != null && i < containers.size(); i++) {
				JSONArray containerEnv = (JSONArray) ((JSONObject) containers.get(i)).get("env");
				for (int j = 0; containerEnv != null && j < containerEnv.size(); j++) {
					JSONObject entry = (JSONObject) containerEnv.get(j);
					if (entry.get("value") != null) {
						env.add(entry.get("name") + "=" + entry.get("value"));
					}
				}
			}
			// Put even when the list is empty, so every pod that was read has this key.
			result.put("ContainerEnv", env);
		} catch (Exception e) {
			// Keys put before the failure stay in the map, so the result can be partial.
			APMDiscoveryLogger.discoveryLogger.warn("{} Unable to read pod {}/{} : {}", new Object[] { loggerDispStr, nameSpace, podName, e });
		}
		return result;
	}

	private JSONObject get(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(apiServerURL + path).openConnection();
		// With plain http, or with no usable CA file, the connection keeps the JVM's default trust
		// settings.
		if (connection instanceof HttpsURLConnection && getSSLContext() != null) {
			((HttpsURLConnection) connection).setSSLSocketFactory(getSSLContext().getSocketFactory());
		}
		if (token != null) {
			connection.setRequestProperty("Authorization", "Bearer " + token);
		}
		// 10 seconds to connect, 30 seconds to read.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		try {
			// Any other status, redirects included, is logged and gives null.
			if (connection.getResponseCode() != 200) {
				APMDiscoveryLogger.discoveryLogger.warn("{} {} answered {}", loggerDispStr, path, connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				// The body is cast to JSONObject, so a JSON array or a parse error throws to
				// getContainerInfoFromPod, which logs it.
				return (JSONObject) new JSONParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
		} finally {
			// Runs even when reading or parsing throws.
			connection.disconnect();
		}
	}

	/**
	 * Trusts the cluster's CA certificate (from the service account directory), when there is one.
	 */
	private synchronized SSLContext getSSLContext() {
		// Synchronized, so threads making the first call together build only one context.
		if (sslContext == null) {
			File caFile = new File(SERVICE_ACCOUNT_DIR + "ca.crt");
			if (!caFile.isFile()) {
				return null;
			}
			try {
				KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// load(null, null) creates an empty key store, which is then filled with the
				// cluster's certificates.
				keyStore.load(null, null);
				InputStream in = new FileInputStream(caFile);
				try {
					int index = 0;
					// ca.crt may hold several certificates; each gets its own alias: ca0, ca1, and
					// so on.
					for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
						keyStore.setCertificateEntry("ca" + (index++), certificate);
					}
				} finally {
					in.close();
				}
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init(keyStore);
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, factory.getTrustManagers(), null);
				// Assigned only after full initialisation, so a failure leaves the field null and
				// the next call tries again.
				sslContext = context;
			} catch (Exception e) {
				APMDiscoveryLogger.discoveryLogger.warn("{} Unable to load the cluster CA certificate {}", loggerDispStr, e.getMessage());
			}
		}
		return sslContext;
	}
}
