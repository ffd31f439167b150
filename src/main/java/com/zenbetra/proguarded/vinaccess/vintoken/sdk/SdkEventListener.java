package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 *
 * The listener interface for receiving the events of the
 * asynchronous STS requests.
 */
public interface SdkEventListener {

    /**
     * Event on start.
     */
    void Wsdl2CodeStartedRequest();

    /**
     * Event on error.
     *
     * @param exception the exception
     */
    void onError(Exception exception);

    /**
     * Event on result.
     *
     * @param request the request
     * @param result the result
     */
    void Wsdl2CodeEndedRequest(String request, Object result);

    /**
     * Event on end.
     */
    void Wsdl2CodeFinished();

}
