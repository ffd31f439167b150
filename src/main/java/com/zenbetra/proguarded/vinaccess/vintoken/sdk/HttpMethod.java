package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 * HTTP methods of the RX enrollment (R2 updates with PUT, R3 creates with POST).
 */
public enum HttpMethod {
	PUT,
	POST
}
