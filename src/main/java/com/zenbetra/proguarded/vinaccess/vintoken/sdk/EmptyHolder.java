/*
 * Declares a package-private class with no fields or methods.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

class EmptyHolder {
}
