import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;

/**
 * Sums the page views of one measure period of a RUM service into RUMSummaryData per
 * application, browser, device, country, region, location (country:region:city), group URL and
 * page type, the tables the RUM tests report from.
 */
public class RUMMeasureCategory {

	/**
	 * Each name is also the key add() looks up; a category used in add() but missing here leaves a
	 * null table and fails there with a NullPointerException.
	 */
	private static final String[] CATEGORIES = { "application", "browser", "device", "country", "region", "entireLocation", "group", "pageType" };

	/**
	 * all holds RUMMeasureData by page view guid, allError RumErrorData by error guid. Only page
	 * types in requiredPageTypes count for the application and the other categories; the page type
	 * table has every page type. Page views whose guid is in the "topNDDKeys" set of topNDDKeyTable
	 * add their detail rows to each summary they count in.
	 */
	public Hashtable computeSummarizedData(Hashtable all, Hashtable topNDDKeyTable, String reportingName, ArrayList requiredPageTypes, Hashtable allError) {
		Hashtable summarizedData = new Hashtable();
		for (int i = 0; i < CATEGORIES.length; i++) {
			summarizedData.put(CATEGORIES[i], new Hashtable());
		}
		// If the table has no "topNDDKeys" entry, this is null and no page view gets detail rows.
		Set topNDDKeys = (Set) topNDDKeyTable.get("topNDDKeys");
		Enumeration keys = all.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			RUMMeasureData data = (RUMMeasureData) all.get(key);
			boolean isDD = topNDDKeys != null && topNDDKeys.contains(key);
			String pageType = data.getPageType();
			// The page type table is filled before the required-type filter, so it counts every
			// page view, while the other seven tables count only required types. Hashtable takes
			// no null keys, so the page type must be set.
			add(summarizedData, "pageType", pageType, data, isDD, reportingName);
			if (!requiredPageTypes.contains(pageType)) {
				continue;
			}
			// Missing values become "-", so a page view without location falls under "-", "-:-"
			// and "-:-:-".
			String country = value(data.getCountry());
			String region = value(data.getRegion());
			add(summarizedData, "application", reportingName, data, isDD, reportingName);
			add(summarizedData, "browser", browserName(data.getBrowser()), data, isDD, reportingName);
			add(summarizedData, "device", value(data.getDevice()), data, isDD, reportingName);
			add(summarizedData, "country", country, data, isDD, reportingName);
			// Region and location keys carry the country, so one region name in two countries
			// stays two entries, as "India:Kerala" beside "X:Kerala".
			add(summarizedData, "region", country + ":" + region, data, isDD, reportingName);
			add(summarizedData, "entireLocation", country + ":" + region + ":" + value(data.getCity()), data, isDD, reportingName);
			add(summarizedData, "group", value(data.getGroupName()), data, isDD, reportingName);
		}
		// Errors go only to the application summary, which exists only after at least one required
		// page view; with none, allError is not read and its errors are not reported.
		RUMSummaryData application = (RUMSummaryData) ((Hashtable) summarizedData.get("application")).get(reportingName);
		if (application != null) {
			Enumeration errKeys = allError.keys();
			while (errKeys.hasMoreElements()) {
				RumErrorData err = (RumErrorData) allError.get(errKeys.nextElement());
				ArrayList row = new ArrayList();
				// Eleven columns, each null or empty value written as "-".
				row.add(value(err.getRequestTime()));
				row.add(value(err.getTimeZoneID()));
				row.add(value(err.getErrGUID()));
				row.add(value(err.getRumParentGUID()));
				row.add(value(err.getRumBaseGUID()));
				row.add(value(err.getErrMessage()));
				row.add(value(err.getErrFileName()));
				row.add(value(err.getErrLineNumber()));
				row.add(value(err.getErrColumnNumber()));
				row.add(value(err.getErrStack()));
				row.add(value(err.getErrMetaData()));
				application.getErrorList().add(row);
			}
		}
		return summarizedData;
	}

	private void add(Hashtable summarizedData, String category, String key, RUMMeasureData data, boolean isDD, String reportingName) {
		Hashtable table = (Hashtable) summarizedData.get(category);
		RUMSummaryData summary = (RUMSummaryData) table.get(key);
		if (summary == null) {
			summary = new RUMSummaryData();
			table.put(key, summary);
		}
		summary.addPageView(data);
		if (isDD) {
			// A detail page view adds a row to every summary it counts in, up to eight; getDDRow
			// builds a fresh list each time, so no row is shared.
			summary.getDDList().add(getDDRow(data, reportingName));
			ArrayList resource = new ArrayList();
			resource.add(data.getKey());
			resource.add(value(data.getResourceTimingDetails()));
			summary.getResourceList().add(resource);
		}
	}

	/**
	 * The text before the last space, "Chrome 120" gives "Chrome".
	 */
	private String browserName(String browserDetails) {
		String browser = value(browserDetails);
		// A text with no space, or whose only space is its first character, is kept whole.
		if (browser.lastIndexOf(" ") > 0) {
			browser = browser.substring(0, browser.lastIndexOf(" "));
		}
		return browser;
	}

	private static String value(String text) {
		// Null and empty both map to "-", so no row holds null and no Hashtable key built from
		// these is null.
		if (text == null || text.length() == 0) {
			return "-";
		}
		return text;
	}

	private static String time(double value) {
		// Locale.US gives the "." that checkStrColumnLimit splits on: 1234.567 becomes "1234.57",
		// and 16 and 4 allow 12 integer digits.
		return checkStrColumnLimit(16, 4, String.format(Locale.US, "%.2f", new Double(value)));
	}

	/**
	 * Detail row of one page view; column 9 is the request time as "yyyy-MM-dd HH:mm:ss".
	 */
	private ArrayList getDDRow(RUMMeasureData data, String reportingName) {
		String health = "Healthy";
		// Error wins over Slow when both flags are set.
		if (data.isErrorRequest()) {
			health = "Error";
		} else if (data.isSlowRequest()) {
			health = "Slow";
		}
		ArrayList row = new ArrayList();
		row.add(reportingName);
		row.add(checkVarcharColumnLimit(121, value(data.getGroupName())));
		row.add(value(data.getPageType()));
		row.add(value(data.getDevice()));
		row.add(value(data.getOs()));
		row.add(browserName(data.getBrowser()));
		row.add(value(data.getCountry()));
		row.add(value(data.getRegion()));
		row.add(value(data.getCity()));
		row.add(value(data.getRequestTime()));
		row.add(value(data.getKey()));
		row.add(health);
		row.add(value(data.getTimeZone()));
		row.add(checkVarcharColumnLimit(512, value(data.getUrlString())));
		row.add(value(data.getReferrer()));
		row.add(value(data.getUserSession()));
		row.add(time(data.getPageLoadTime()));
		row.add(time(data.getFrontEndtime()));
		row.add(time(data.getPageRenderTime()));
		row.add(time(data.getDocumentReadyTime()));
		row.add(time(data.getDocumentDownloadTime()));
		row.add(time(data.getDocumentProcessingTime()));
		row.add(time(data.getFirstByteTime()));
		row.add(time(data.getResponseAvailableTime()));
		row.add(time(data.getServerConnectionTime()));
		row.add(time(data.getDNSLookUpTime()));
		row.add(time(data.getTCPConnectionTime()));
		row.add(value(data.getIpAddress()));
		row.add(value(data.getCountryCode()));
		// Coordinates are written unrounded and uncapped; an unset one reads "0.0".
		row.add(String.valueOf(data.getLatitude()));
		row.add(String.valueOf(data.getLongitude()));
		row.add(value(data.getUserAgent()));
		row.add(value(data.getGatewayIpAddress()));
		row.add(value(data.getUserName()));
		row.add(value(data.getPageName()));
		return row;
	}

	/**
	 * Text longer than limit is cut to limit - 3 characters and "..." is added.
	 */
	public static String checkVarcharColumnLimit(int limit, String value) {
		if (value != null && value.length() > limit) {
			// With limit 121, a 130-character text becomes 118 characters plus "...", exactly 121.
			value = value.substring(0, limit - 3) + "...";
		}
		return value;
	}

	/**
	 * A number for a column of precision digits, scale of them after the point: a value whose
	 * integer part has more than precision - scale digits is replaced by the largest one that
	 * fits, of precision - scale nines.
	 */
	public static String checkStrColumnLimit(int precision, int scale, String value) {
		if (value == null) {
			return value;
		}
		// The sign is dropped so it is not counted as a digit: with 16 and 4, "-1234567890123.00"
		// has 13 integer digits, more than 12, and gives "-999999999999" with no fraction.
		String integerPart = value.startsWith("-") ? value.substring(1) : value;
		if (integerPart.indexOf(".") > -1) {
			integerPart = integerPart.substring(0, integerPart.indexOf("."));
		}
		if (integerPart.length() > precision - scale) {
			StringBuffer max = new StringBuffer();
			for (int i = 0; i < precision - scale; i++) {
				max.append('9');
			}
			return (value.startsWith("-") ? "-" : "") + max.toString();
		}
		return value;
	}
}
