/*
 * The HTTP methods a request may use; each name is sent as the method.
 */
package com.rensatec.network.constant

enum class Method {
    GET, POST, PUT, DELETE, PATCH
}
