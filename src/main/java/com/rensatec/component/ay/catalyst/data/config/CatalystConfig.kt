package com.rensatec.component.ay.catalyst.data.config

/**
 * Where the analytics core takes its configuration from.
 */
abstract class CatalystConfig(val value: String) {
    class Identifier(value: String) : CatalystConfig(value)
    class Assets(value: String) : CatalystConfig(value)
    class FilePath(value: String) : CatalystConfig(value)
}
