package com.rensatec.component.ui.welcome.pager

/**
 * A mode of the pager from JSON: `{"name", "pages": [page ids], "autoMovement", "movementDelay"}`;
 * movement values it leaves out come from the pager's attributes.
 */
class Mode(map: Map<String, Any>) {
    val name: String = map["name"] as String
    val pages: List<String> = (map["pages"] as? List<*>)?.map { it as String } ?: emptyList()
    val autoMovement: Boolean? = map["autoMovement"] as? Boolean
    val movementDelay: Long? = (map["movementDelay"] as? Number)?.toLong()
}
