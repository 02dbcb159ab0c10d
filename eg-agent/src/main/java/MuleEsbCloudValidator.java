/*
 * Turns "-name:value" command-line arguments into a flat name/value array for MuleBase, requests
 * an access token through it, and reduces the outcome to three "label$#$status" messages covering
 * credentials, organization and connectivity. All the work happens in the constructor, in this
 * order: parse arguments, build MuleBase, call getAccessToken, copy its validation table, then
 * call validate. checkMuleUrl fills validationErrorMap from that copied table, and validate reads
 * the map together with the cached organization id. Callers then read the messages through
 * getValidationMsgs.
 */
import java.util.ArrayList;
import java.util.Hashtable;

import com.eg.EgCrypt;

public class MuleEsbCloudValidator extends EgServerValidator {

	/**
	 * Only the "Mule_Connectivity" key is used: checkMuleUrl writes it and validate reads it.
	 */
	private Hashtable validationErrorMap = new Hashtable();

	private Hashtable htRespMsgList = new Hashtable();

	/**
	 * The list is created inside the argument loop, so it stays null when no arguments are passed.
	 */
	private ArrayList validationMsgs = null;

	private String params[] = null;

	private boolean isFromManager = false;

	MuleBase mulebase = null;

	public MuleEsbCloudValidator(String args[], Boolean fromManager) {
		super(args);

		if (args != null && args.length > 0) {

			// Two slots per argument plus two for the trailing -egMeasHost pair. With 3 arguments
			// the array has 8 slots: names at 0, 2 and 4, values at 1, 3 and 5, "-egMeasHost" at 6
			// and "" at 7.
			params = new String[(args.length * 2) + 2];
			int index = 0;
			for (int i = 0; i < args.length; i++) {
				String paramValue = args[i];
				// The split is at the first colon, so a value may itself contain colons.
				String paramName = paramValue.substring(0, paramValue.indexOf(":"));
				String finalValue = paramValue.substring(paramValue.indexOf(":") + 1);
				String paramNameString = paramName.trim();
				String password = "";
				if (paramNameString != null && paramNameString.equalsIgnoreCase("-host")) {
					host = finalValue;
				} else if (paramNameString != null && paramNameString.equalsIgnoreCase("-password")) {
					// The decrypted password has everything from the "~EG~" marker onward cut off.
					// Only this plain value goes into params, and it is not printed the way the
					// other arguments are.
					password = EgCrypt.decrypt(finalValue);
					if (password != null && password.length() > 0 && password.endsWith("~EG~")) {
						password = password.substring(0, password.indexOf("~EG~"));
					}
				}
				params[index] = paramNameString;

				if (paramNameString != null && paramNameString.equalsIgnoreCase("-password")) {
					params[++index] = password;
				} else {
					System.out.println("MuleEsbCloudValidator args " + paramNameString + ":" + finalValue);
					params[++index] = finalValue;
				}
				validationMsgs = new ArrayList();
				index++;
			}
			params[index] = "-egMeasHost";
			params[++index] = "";
			System.out.println("MuleEsbCloudValidator args -egMeasHost: ");

		}

		mulebase = new MuleBase(params);
		// The validation table is copied only after the token request, and validate runs after
		// both, so it sees whatever getAccessToken left there.
		mulebase.getAccessToken();

		htRespMsgList = mulebase.hshtableValidationErrorList;
		validate();
		isFromManager = fromManager;
	}

	public void validate() {
		try {
			boolean isValid = checkMuleUrl();
			if (isValid) {

				String orgIdStatus;
				String connStatus = "";
				boolean status = false;
				boolean isOrganizationValid = false;
				String connectionError = null;

				connectionError = (String) validationErrorMap.get("Mule_Connectivity");

				String orgID = "";
				// The organization id comes from MuleBase's static token cache, keyed by
				// strThisServer + "ORGID", and the read is synchronized on strThisServer. Any
				// non-empty id counts as a valid organization.
				synchronized (mulebase.strThisServer) {
					orgID = (String) MuleBase.hshtableAccessTokenList.get(mulebase.strThisServer + "ORGID");
				}

				if (orgID != null && orgID.length() > 0) {
					orgIdStatus = "right";
					isOrganizationValid = true;
				} else {
					orgIdStatus = "wrong";
				}

				// Only an exact, case-insensitive "OK" sets status true. Every other non-null
				// message is reported as-is with status false, and a null message leaves
				// connStatus empty.
				if (connectionError != null && connectionError.equalsIgnoreCase("OK")) {
					status = true;
					connStatus = "OK";
				} else if (connectionError != null) {
					connStatus = connectionError;
					if (connectionError.contains("Unauthorized") || connectionError.contains("Connection refused: connect")) {
						status = false;

					} else if (connectionError.contains("401")) {
						status = false;
					} else {
						status = false;
					}
				}

				// An organization id left from an earlier login with a failed or missing connection
				// reports the login as failed.
				if (isOrganizationValid && status) {
					validationMsgs.add("User/Password$#$OK");
					validationMsgs.add("Organization Name$#$OK");
					validationMsgs.add("Connectivity$#$" + connStatus);
				} else if (!isOrganizationValid && !status) {
					validationMsgs.add("User/Password$#$Failed");
					validationMsgs.add("Organization Name$#$NA");
					validationMsgs.add("Connectivity$#$" + connStatus);
				} else if (!isOrganizationValid && status) {
					// Connectivity is OK but no organization id was cached, so the credentials are
					// reported OK and the connectivity text is replaced with a fixed message.
					validationMsgs.add("User/Password$#$OK");
					validationMsgs.add("Organization Name$#$Failed");
					validationMsgs.add("Connectivity$#$no such organization mapped for given credentials");
				} else {
					validationMsgs.add("User/Password$#$Failed");
					validationMsgs.add("Organization Name$#$NA");
					validationMsgs.add("Connectivity$#$" + (connStatus.length() > 0 ? connStatus : "Failed"));

				}
			} else {
				// checkMuleUrl returns false only when it throws an exception, so this branch
				// covers that case.
				validationMsgs.add("User/Password$#$Failed");
				validationMsgs.add("Organization Name$#$NA");
				validationMsgs.add("Connectivity$#$Failed");

			}

			if (isFromManager) {
			}

			return;
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Searches backward from the end with lastIndexOf. Working right to left keeps the earlier
	 * offsets in the buffer aligned with inString. Example: ("a.b.c", ".", "::") finds 3, then 1,
	 * and gives "a::b::c".
	 */
	protected String findAndReplaceString(String inString, String strToReplace, String newStr) {
		StringBuffer sbuff = new StringBuffer(inString);
		int step = strToReplace.length();
		int index = inString.length();

		while ((index = inString.lastIndexOf(strToReplace, index - 1)) > -1) {
			sbuff.replace(index, index + step, newStr);
		}
		return sbuff.toString();
	}

	/**
	 * Any ResponseMsg containing "OK" is normalised to "OK", and any other message, null included,
	 * is stored as-is. An empty or null table stores nothing, so validate then sees a null
	 * connection error.
	 */
	public boolean checkMuleUrl() {
		try {
			String msg = null;

			if (htRespMsgList != null && htRespMsgList.size() > 0) {
				msg = (String) htRespMsgList.get("ResponseMsg");

				if (msg != null && msg.contains("OK")) {
					validationErrorMap.put("Mule_Connectivity", "OK");
				} else {
					validationErrorMap.put("Mule_Connectivity", msg);
				}
			}

			return true;
		} catch (Exception pex) {
			String errmsg = "";

			errmsg = getStackTraceAsString(pex);
			validationErrorMap.put("Mule_Connectivity", errmsg);

			return false;
		}

	}

	public static void main(String args[]) {
		try {
			Boolean fromManger = new Boolean(false);
			// Runs with fromManager false. The messages are printed when getValidationMsgs is
			// called.
			MuleEsbCloudValidator mulecloudvalidator = new MuleEsbCloudValidator(args, fromManger);
			ArrayList valiMsg = mulecloudvalidator.getValidationMsgs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints the list and returns it itself, not a copy.
	 */
	public ArrayList getValidationMsgs() {
		System.out.println("validationMsgs : " + validationMsgs);
		return validationMsgs;
	}

}
