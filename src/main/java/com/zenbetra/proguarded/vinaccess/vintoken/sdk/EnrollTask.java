package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import android.os.AsyncTask;

import java.util.List;

/**
 * Task for asynchronous Enroll operation.
 */
class EnrollTask extends AsyncTask<Void, Void, ReturnVariableList> {
	final StsClient client;
	final ParameterList request;
	final List headers;

	/**
	 * Instantiates a new enroll task.
	 *
	 * @param stsClient the client
	 * @param pl the parameter list
	 * @param httpHeaders the http headers
	 */
	EnrollTask(StsClient stsClient, ParameterList pl, List httpHeaders) {
		this.client = stsClient;
		this.request = pl;
        this.headers = httpHeaders;
	}

	/**
	 * Calls synchronous enroll method.
	 */
	protected ReturnVariableList runEnroll(Void... params) {
		try {
            return client.enroll(request, headers);
        } catch (NetworkTimeoutException e) {
            // Network failures are turned into null so the task reports completion without a
            // result.
            return null;
        }
	}

	/**
	 * Task actions on termination of the enroll call.
	 *
	 * @param result the result
	 */
	protected void onPostExecute(ReturnVariableList result) {
		// Finished always fires; the enroll result event follows only for a non-null result.
		client.events.Wsdl2CodeFinished();
		if (result != null)
			client.events.Wsdl2CodeEndedRequest("enroll", result);
	}

	/**
	 * Task actions on launch.
	 */
	protected void onPreExecute() {
		// Requires a listener on the client, which enrollAsync(pl) checks but the two-argument
		// overload does not.
		client.events.Wsdl2CodeStartedRequest();
	}

	@Override
	protected ReturnVariableList doInBackground(Void... params) {
		return runEnroll(params);
	}

}
