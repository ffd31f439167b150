package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.io.UnsupportedEncodingException;

public interface  TokenParser {
	/**
	 * parse creates a token from a formatted string
	 * @param tokenData formatted string
	 * @return returns the created token
	 * @throws TokenKeyFormatException
	 * @throws UnsupportedEncodingException
	 */
	StoredToken parse(String tokenData) throws TokenKeyFormatException, UnsupportedEncodingException;
}
