package com.rensatec.plugin.geolocation

/** Params of getaddressfromlocation. */
class LocationParams(val latitude: Double, val longitude: Double)

/** Params of getlocationfromaddress. */
class AddressParams(val address: String)
