package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 * Class with no methods implemented.
 */
public class SdkPlaceholder {
	
}
