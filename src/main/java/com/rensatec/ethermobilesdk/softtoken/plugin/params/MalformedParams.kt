/*
 * Contract for parsed parameter objects to report missing required fields.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.params

interface MalformedParams {
    fun isMalformed(): Boolean
}
