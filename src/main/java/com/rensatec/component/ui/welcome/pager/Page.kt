package com.rensatec.component.ui.welcome.pager

/** A page of the pager from JSON: `{"id", "title", "description"}`. */
class Page(map: Map<String, Any>) {
    val id: String = map["id"] as String
    val title: String? = map["title"] as? String
    val description: String? = map["description"] as? String
}
