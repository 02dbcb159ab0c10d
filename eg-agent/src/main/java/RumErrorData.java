/*
 * Carries one JavaScript error as eleven mutable String properties with plain getters and setters
 * and no checks, so nulls and any text are kept as given. Even the line and column numbers are
 * text, so a reader that needs them as numbers must parse them and handle empty or non-numeric
 * values.
 */
import java.io.Serializable;

/**
 * One JavaScript error event of a RUM service, as the collector reported it.
 */
public class RumErrorData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized objects readable after compatible field changes,
	 * because the runtime then does not compute one from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String errGUID;
	private String requestTime;
	private String timeZoneID;
	/**
	 * Same names and type as the two GUID fields of RUMMeasureData; nothing in this class links
	 * the two objects.
	 */
	private String rumParentGUID;
	private String rumBaseGUID;
	private String errMessage;
	private String errFileName;
	private String errLineNumber;
	private String errColumnNumber;
	/**
	 * Holds the whole stack as one string; nothing here splits it into frames.
	 */
	private String errStack;
	private String errMetaData;

	public String getErrGUID() {
		return errGUID;
	}

	public void setErrGUID(String errGUID) {
		this.errGUID = errGUID;
	}

	public String getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public String getTimeZoneID() {
		return timeZoneID;
	}

	public void setTimeZoneID(String timeZoneID) {
		this.timeZoneID = timeZoneID;
	}

	public String getRumParentGUID() {
		return rumParentGUID;
	}

	public void setRumParentGUID(String rumParentGUID) {
		this.rumParentGUID = rumParentGUID;
	}

	public String getRumBaseGUID() {
		return rumBaseGUID;
	}

	public void setRumBaseGUID(String rumBaseGUID) {
		this.rumBaseGUID = rumBaseGUID;
	}

	public String getErrMessage() {
		return errMessage;
	}

	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}

	public String getErrFileName() {
		return errFileName;
	}

	public void setErrFileName(String errFileName) {
		this.errFileName = errFileName;
	}

	public String getErrLineNumber() {
		return errLineNumber;
	}

	public void setErrLineNumber(String errLineNumber) {
		this.errLineNumber = errLineNumber;
	}

	public String getErrColumnNumber() {
		return errColumnNumber;
	}

	public void setErrColumnNumber(String errColumnNumber) {
		this.errColumnNumber = errColumnNumber;
	}

	public String getErrStack() {
		return errStack;
	}

	public void setErrStack(String errStack) {
		this.errStack = errStack;
	}

	public String getErrMetaData() {
		return errMetaData;
	}

	public void setErrMetaData(String errMetaData) {
		this.errMetaData = errMetaData;
	}

}
