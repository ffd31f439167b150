package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import android.os.AsyncTask;

import java.util.List;

/**
 * Task for asynchronous syncTime operation.
 */
class SyncTimeTask extends AsyncTask<Void, Void, ReturnVariable[]> {
    final StsClient client;
    final StsParameter[] params;
	final List headers;
	
	 /**
	 * Instantiates a new sync time task.
	 *
	 * @param stsClient the client
	 * @param stsParameters the parameters
	 * @param httpHeaders the http headers
	 */
    SyncTimeTask(StsClient stsClient, StsParameter[] stsParameters, List httpHeaders)
	{
		this.client = stsClient;
        this.params = stsParameters;
        this.headers = httpHeaders;
    }
	
	/**
	 * Task actions on termination of the syncTime call.
	 *
	 * @param result the result
	 */
	protected void onPostExecute(ReturnVariable[] result)
	{
		// Finished is signalled before the result, and the result event is skipped when the call
		// failed.
		client.events.Wsdl2CodeFinished();
        if(result != null)
        	client.events.Wsdl2CodeEndedRequest("syncTime", result);
	}

	/**
	 * Calls synchronous syncTime method.
	 */
	protected ReturnVariable[] runSyncTime(Void... params) {
        try {
            return client.syncTimeProperties(this.params,this.headers);
        } catch (NetworkTimeoutException e) {
            // Failures become null so onPostExecute reports no result; the exception detail is
            // dropped.
            return null;
        }
    }

	/**
	 * Task actions on launch.
	 */
    protected void onPreExecute()
	{
		// Runs on the calling thread before the background work starts; the client must have a
		// listener.
		client.events.Wsdl2CodeStartedRequest();
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected ReturnVariable[] doInBackground(Void... params) {
		return runSyncTime(params);			
	}    
}
