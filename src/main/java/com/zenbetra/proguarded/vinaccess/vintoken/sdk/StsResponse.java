/*
 * Represents a parsed server response in one of two forms: a success carrying a data map, or an
 * error carrying version, HTTP status, error code and optional texts. parseResponse picks the form
 * by which keys are present. A data key wins even when error fields are also there; otherwise
 * version, http-status and error-code must all be present. isError is true exactly when data is
 * null, and toString prints whichever form applies, with the seed value masked.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StsResponse {
	
	private final static String VERSION_KEY = "version";
    private final static String SEVERITY_KEY = "severity";
    private final static String HTTP_STATUS_KEY = "http-status";
    private final static String ERROR_CODE_KEY = "error-code";
    private final static String ERROR_MESSAGE_KEY = "error-message";
    private final static String SYSTEM_ERROR_CODE_KEY = "system-error-code";
    private final static String SYSTEM_ERROR_DESCRIPTION_KEY = "system-error-description";
    private final static String DATA_KEY = "data";
    
	/**
	 * These are boxed so the success constructor can leave them null. Call getVersion and
	 * getHttpStatus only when isError is true: on a success response, unboxing the null fields
	 * throws NullPointerException.
	 */
	private Integer version;
    private String severity;
    private Integer httpStatus;
    private String errorCode;
    private String errorMessage;
    private String systemErrorCode;
    private String systemErrorDescription;
    
    private Map<String, Object> data;
    
    /**
     * Error-form constructor; data stays null, so isError reports true.
     */
    public StsResponse(int version, String severity, int httpStatus, String errorCode, String errorMessage, String systemErrorCode, String systemErrorDescription) {
    	this.version = version;
    	this.severity = severity;
    	this.httpStatus = httpStatus;
    	this.errorCode = errorCode;
    	this.errorMessage = errorMessage;
    	this.systemErrorCode = systemErrorCode;
    	this.systemErrorDescription = systemErrorDescription;
    	this.data = null;
    }

    /**
     * Success-form constructor; all error fields stay null. A null content map would make isError
     * return true.
     */
    public StsResponse(Map<String, Object> content) {
    	this.version = null;
    	this.severity = null;
    	this.httpStatus = null;
    	this.errorCode = null;
    	this.errorMessage = null;
    	this.systemErrorCode = null;
    	this.systemErrorDescription = null;
    	this.data = content;
    }
    
	public static StsResponse parseResponse(String responseJson) throws RegistrationTimeoutException {
		// check if content is JSON
		if (responseJson == null) {
			// Null input fails with 3127, the code this method uses for every parse failure.
			throw new RegistrationTimeoutException(3127, "STS Response has no JSON body element");
		}
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(responseJson);
		} catch (JSONException e) {
			throw new RegistrationTimeoutException(3127, "Invalid Response JSON Format: " + e.getMessage(), e);
		}
		// check if content has data
		if (hasData(jsonObject)) {
			Map<String, Object> content = null;
			try {
				// getJSONObject throws if the data value is not a JSON object, for example
				// {"data": 5}, and that case is reported as a missing value.
				content = JsonUtil.toMap(jsonObject.getJSONObject("data"));
			} catch (JSONException e) {
				throw new RegistrationTimeoutException(3127, "Required value [" + "data" + "] is not included in the JSON Response", e);
			}
			return new StsResponse(content);
		}
		// check if content has required error fields
		if (hasErrorFields(jsonObject)) {
			// The -1 starting values are never returned, because each getter either assigns a
			// value or throws.
			int version = -1;
			try {
				version = jsonObject.getInt(VERSION_KEY); // Required
			} catch (JSONException e) {
				throw new RegistrationTimeoutException(3127, "Required value [" + VERSION_KEY + "] is not included in the JSON Response", e);
			}
			int httpStatus = -1;
			try {
				httpStatus = jsonObject.getInt(HTTP_STATUS_KEY); // Required
			} catch (JSONException e) {
				throw new RegistrationTimeoutException(3127, "Required value [" + HTTP_STATUS_KEY + "] is not included in the JSON Response", e);
			}
			String errorCode = null;
			try {
				errorCode = jsonObject.getString(ERROR_CODE_KEY); // Required
			} catch (JSONException e) {
				throw new RegistrationTimeoutException(3127, "Required value [" + ERROR_CODE_KEY + "] is not included in the JSON Response", e);
			}
			// When the optional fields are absent they take the empty-string default passed here,
			// not null.
			String errorMessage = JsonUtil.optString(jsonObject, ERROR_MESSAGE_KEY, ""); // Optional
			String severity = JsonUtil.optString(jsonObject, SEVERITY_KEY, ""); // Optional
			String systemErrorCode = JsonUtil.optString(jsonObject, SYSTEM_ERROR_CODE_KEY, ""); // Optional
			String systemErrorDescription = JsonUtil.optString(jsonObject, SYSTEM_ERROR_DESCRIPTION_KEY, ""); // Optional
			return new StsResponse(version, severity, httpStatus, errorCode, errorMessage, systemErrorCode, systemErrorDescription);
		}
		// Reached when neither data nor the full set of error keys is present, for example
		// {"version":1,"error-code":"x"} without http-status.
		throw new RegistrationTimeoutException(3127, "Invalid JSON Response content");
	}
	
	private static boolean hasData(JSONObject jsonObject) {
		return jsonObject.has(DATA_KEY);
	}
	
	private static boolean hasErrorFields(JSONObject jsonObject) {
		return jsonObject.has(VERSION_KEY) && jsonObject.has(HTTP_STATUS_KEY) && jsonObject.has(ERROR_CODE_KEY);
	}

	public Map<String, Object> getData() {
		return data;
	}
	
	public int getVersion() {
		return version;
	}
	
	public String getSeverity() {
		return severity;
	}
	
	public int getHttpStatus() {
		return httpStatus;
	}
	
	public String getErrorCode() {
		return errorCode;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public String getSystemErrorCode() {
		return systemErrorCode;
	}
	
	public String getSystemErrorDescription() {
		return systemErrorDescription;
	}
	
	/**
	 * True exactly when no data map was stored; this is the only thing that tells the two forms
	 * apart.
	 */
	public boolean isError() {
		return data == null;
	}
	
	@Override
	public String toString() {
		StringBuilder content = new StringBuilder();
		if (isError()) {
			content.append("[");
			content.append("version: " + version + ", ");
			content.append("severity: " + severity + ", ");
			content.append("httpStatus: " + httpStatus + ", ");
			content.append("errorCode: " + errorCode + ", ");
			content.append("errorMessage: " + errorMessage + ", ");
			content.append("systemErrorCode: " + systemErrorCode + ", ");
			content.append("systemErrorDescription: " + systemErrorDescription);
		} else {
			content.append("data : [");
			boolean first = true;
			// Entries are joined with semicolons, and the first flag suppresses the separator
			// before the first entry. The order follows the map's iteration order.
			for (String key : data.keySet()) {
				if (!first) {
					content.append(";");
				} else {
					first = false;
				}
				// Only a top-level key named exactly seed is masked, so printing the response does
				// not show that value.
				if (key.equals("seed")) {
					content.append(key + "=");
					content.append("****");
				} else {
					content.append(key + "=");
					content.append(data.get(key));
				}
			}	
		}
		// One closing bracket serves both branches; for example, a success with keys a and seed
		// prints data : [a=1;seed=****].
		content.append("]");
		return content.toString();
	}
	
	
}
