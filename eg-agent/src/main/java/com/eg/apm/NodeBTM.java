/*
 * Holds one request record as a Jackson-bound bean: URI, status, client and session details,
 * timings, errors, call trace spans, extra SQL details and external call details. Jackson creates
 * it through the no-argument constructor and fills it through the public setters, then reads it
 * back through the getters. Property names therefore come from the accessor names, not the field
 * names. Most string fields start as "-", so a property absent from the input stays "-" rather
 * than null. uri, name, the numbers, the booleans and the object references keep Java defaults,
 * and toString flattens nearly every field into one bracketed line.
 */
package com.eg.apm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

/**
 * Unknown JSON properties are skipped during deserialization instead of failing, so input carrying
 * extra fields still binds to this class.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class  NodeBTM {
     /**
      * uri and name have no default and stay null until set; toString prints uri but leaves name
      * out.
      */
     private String uri;
     private String name;
     /**
      * statusCode is a primitive, so it reads as 0 when the input carries no status.
      */
     private int statusCode;
     /**
      * The "-" default only marks a value never supplied; a setter called with null stores null,
      * so callers cannot rely on "-" after a set.
      */
     private String queryString = "-";
     private String remote_host = "-";
     private String sessid = "-";
     private String referer = "-";
     private String method = "-";
     /**
      * headers and cookies are each held as one string, with no parsing into individual entries
      * here.
      */
     private String headers = "-";
     private String cookies = "-";
     private String tz = "-";
	 private String userAgent = "-";
     private String appName =  "-";
     private String contextName = "-";
     private String threadGuid = "-";
     /**
      * resTime is a primitive int, 0 unless set, while reqTime further down is kept as a string.
      */
     private int resTime;
     private String reqType = "-";
     private String transType = "-";
     /**
      * Both thresholds are stored as strings, so nothing in this class parses or compares them
      * numerically.
      */
     private String slowUrlThreshold = "-";
     private String stallUrlThreshold = "-";
     private String threadId= "-";
     private String device = "-";
     private String os = "-";
     private String browser = "-";
     private String country = "-";
     private String location = "-";
     private String position = "-";
     private String username = "-";
     private String businessContext = "-";
     private String reqTime = "-";
     private String eg_guid = "-";
     private String nodeOrder = "-";
     private String trace = "-";
     private String utc = "-";
     private String remoteAddressHeaderName = "-";
     private String remoteAddressHeaderValue = "-";
     private String statusMessage= "-";
     /**
      * Defaults to false; it is read and written only through the redirected-error-page accessors
      * further down.
      */
     private boolean isRequestRedirect = false;
    /**
     * Bound to the JSON name transactionError by the annotations on both of its accessors.
     */
    private boolean transactionError;
	/**
	 * The array and detail references default to null, and nothing in this class replaces a null
	 * with an empty array.
	 */
	private NodeBTMErrors[] errors;
     private NodeTraceSpan[] callTrace;
     private ExceedSqlDetails[] otherSqlDetails;
     private NodeExternalCallDetails externalCallDetails;
     
     /**
      * Jackson instantiates the bean through this constructor and then applies the setters for
      * each property present in the input.
      */
     public NodeBTM() {
           
     }

     public String getUri() {
           return uri;
     }

     public void setUri(String uri) {
           this.uri = uri;
     }
     
     public String getName() {
           return name;
     }
     public void setName(String name) {
           this.name = name;
     }
     public String getQueryString() {
           return queryString;
     }
     public void setQueryString(String queryString) {
           this.queryString = queryString;
     }
     /**
      * The underscore accessors produce a JSON property named remote_host; getEg_guid and
      * setEg_guid likewise produce eg_guid.
      */
     public String getRemote_host() {
           return remote_host;
     }
     public void setRemote_host(String remote_host) {
           this.remote_host = remote_host;
     }
     public String getSessid() {
           return sessid;
     }
     public void setSessid(String sessid) {
           this.sessid = sessid;
     }
     public String getReferer() {
           return referer;
     }
     public void setReferer(String referer) {
           this.referer = referer;
     }
     public String getMethod() {
           return method;
     }
     public void setMethod(String method) {
           this.method = method;
     }
     public String getHeaders() {
           return headers;
     }
     public void setHeaders(String headers) {
           this.headers = headers;
     }
     public String getCookies() {
           return cookies;
     }
     public void setCookies(String cookies) {
           this.cookies = cookies;
     }
     public String getTz() {
           return tz;
     }
     public void setTz(String tz) {
           this.tz = tz;
     }
     public String getUserAgent() {
		return userAgent;
     }
     public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
     }
     public String getAppName() {
           return appName;
     }
     public void setAppName(String appName) {
           this.appName = appName;
     }
     public String getContextName() {
           return contextName;
     }
     public void setContextName(String contextName) {
           this.contextName = contextName;
     }
     public String getThreadGuid() {
           return threadGuid;
     }
     public void setThreadGuid(String threadGuid) {
           this.threadGuid = threadGuid;
     }
     public int getResTime() {
           return resTime;
     }
     public void setResTime(int resTime) {
           this.resTime = resTime;
     }
     public String getReqType() {
           return reqType;
     }
     public void setReqType(String reqType) {
           this.reqType = reqType;
     }
     public String getTransType() {
           return transType;
     }
     public void setTransType(String transType) {
           this.transType = transType;
     }
     public String getThreadId() {
           return threadId;
     }
     public void setThreadId(String threadId) {
           this.threadId = threadId;
     }
     public String getDevice() {
           return device;
     }
     public void setDevice(String device) {
           this.device = device;
     }
     public String getOs() {
           return os;
     }
     public void setOs(String os) {
           this.os = os;
     }
     public String getBrowser() {
           return browser;
     }
     public void setBrowser(String browser) {
           this.browser = browser;
     }
     public String getCountry() {
           return country;
     }
     public void setCountry(String country) {
           this.country = country;
     }
     public String getLocation() {
           return location;
     }
     public void setLocation(String location) {
           this.location = location;
     }
     public String getPosition() {
           return position;
     }
     public void setPosition(String position) {
           this.position = position;
     }
    /**
     * Returns null until externalCallDetails has been assigned, since the field has no default.
     */
    public NodeExternalCallDetails getExternalCallDetails() {
		return externalCallDetails;
	}
	public void ExternalCallDetails(NodeExternalCallDetails externalCallDetails)
	{
		this.externalCallDetails = externalCallDetails;
	}
     
     public String getUsername() {
           return username;
     }
     public void setUsername(String username) {
           this.username = username;
     }
     public String getBusinessContext() {
           return businessContext;
     }
     public void setBusinessContext(String businessContext) {
           this.businessContext = businessContext;
     }
     public String getReqTime() {
           return reqTime;
     }
     public void setReqTime(String reqTime) {
           this.reqTime = reqTime;
     }
     public String getEg_guid() {
           return eg_guid;
     }
     public void setEg_guid(String eg_guid) {
           this.eg_guid = eg_guid;
     }
     public String getNodeOrder() {
           return nodeOrder;
     }
     public void setNodeOrder(String nodeOrder) {
           this.nodeOrder = nodeOrder;
     }
     public String getTrace() {
           return trace;
     }
     public void setTrace(String trace) {
           this.trace = trace;
     }
     public int getStatusCode() {
           return statusCode;
     }
     public void setStatusCode(int statusCode) {
           this.statusCode = statusCode;
     }
     
	/**
	 * Returns the stored array itself, and the setter keeps the caller's array the same way, so
	 * element changes on either side are visible to the other.
	 */
	public NodeTraceSpan[] getCallTrace() {
		return callTrace;
	}
	public void setCallTrace(NodeTraceSpan[] callTrace) {
		this.callTrace = callTrace;
	}
    public String getSlowUrlThreshold() {
         return slowUrlThreshold;
   }

   public String getStallUrlThreshold() {
         return stallUrlThreshold;
   }
   
	public void setSlowUrlThreshold(String slowUrlThreshold) {
		this.slowUrlThreshold = slowUrlThreshold;
	}

	
	public void setStallUrlThreshold(String stallUrlThreshold) {
		this.stallUrlThreshold = stallUrlThreshold;
	}
	
  

	public NodeBTMErrors[] getErrors() {
		return errors;
	}
	public void setErrors(NodeBTMErrors[] errors) {
		this.errors = errors;
	}


	 /**
	  * The same annotation on getter and setter keeps reading and writing on the one property name
	  * transactionError, independent of the method names.
	  */
	 @JsonProperty("transactionError")
	public boolean isTransactionError() {
		return transactionError;
	}
	@JsonProperty("transactionError")
	public void setTransactionError(boolean transactionError) {
		this.transactionError = transactionError;
	}
	

	 public ExceedSqlDetails[] getOtherSqlDetails() {
		return otherSqlDetails;
	}
	public void setOtherSqlDetails(ExceedSqlDetails[] otherSqlDetails) {
		this.otherSqlDetails = otherSqlDetails;
	}

	 public String  getUtc() {
		return utc;
	}

	public void setUtc(String utc) {
		this.utc = utc;
	}
	 /**
	  * Together with its setter this forms the property redirectedErrorPage; the private field
	  * name isRequestRedirect is never used as a JSON name.
	  */
	 public boolean isRedirectedErrorPage() {
			return isRequestRedirect;
		}
		public void setRedirectedErrorPage(boolean isRequestRedirect) {
			this.isRequestRedirect = isRequestRedirect;
		}

	 public String getStatusMessage() {
		return statusMessage;
	}
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	
	public String getRemoteAddressHeaderName() {
		return remoteAddressHeaderName;
	}

	public void setRemoteAddressHeaderName(String remoteAddressHeaderName) {
		this.remoteAddressHeaderName = remoteAddressHeaderName;
	}

	public String getRemoteAddressHeaderValue() {
		return remoteAddressHeaderValue;
	}

	public void setRemoteAddressHeaderValue(String remoteAddressHeaderValue) {
		this.remoteAddressHeaderValue = remoteAddressHeaderValue;
	}

	/**
	 * Builds one line listing the fields in a fixed order; name, remoteAddressHeaderName and
	 * remoteAddressHeaderValue are not included.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Arrays are rendered element by element through Arrays.toString and externalCallDetails
		// through its own toString; each prints as null when unset.
		builder.append("NodeBTM [uri=").append(uri).append(", statusCode=").append(statusCode).append(", queryString=")
				.append(queryString).append(", remote_host=").append(remote_host).append(", sessid=").append(sessid)
				.append(", referer=").append(referer).append(", method=").append(method).append(", headers=")
				.append(headers).append(", cookies=").append(cookies).append(", tz=").append(tz).append(", userAgent=")
				.append(userAgent).append(", appName=").append(appName).append(", contextName=").append(contextName)
				.append(", threadGuid=").append(threadGuid).append(", resTime=").append(resTime).append(", reqType=")
				.append(reqType).append(", transType=").append(transType).append(", slowUrlThreshold=")
				.append(slowUrlThreshold).append(", stallUrlThreshold=").append(stallUrlThreshold).append(", threadId=")
				.append(threadId).append(", device=").append(device).append(", os=").append(os).append(", browser=")
				.append(browser).append(", country=").append(country).append(", location=").append(location)
				.append(", position=").append(position).append(", username=").append(username)
				.append(", businessContext=").append(businessContext).append(", reqTime=").append(reqTime)
				.append(", eg_guid=").append(eg_guid).append(", nodeOrder=").append(nodeOrder).append(", trace=")
				.append(trace).append(", utc=").append(utc).append(", statusMessage=").append(statusMessage)
				.append(", isRequestRedirect=").append(isRequestRedirect).append(", transactionError=")
				.append(transactionError).append(", errors=").append(Arrays.toString(errors)).append(", callTrace=")
				.append(Arrays.toString(callTrace)).append(", otherSqlDetails=")
				.append(Arrays.toString(otherSqlDetails)).append(", externalCallDetails=")
				.append(externalCallDetails).append("]");
		return builder.toString();
	}
	

}
