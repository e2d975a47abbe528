package app.action

/** The main screen's floating buttons: a new element or a new catalog in the open catalog. */
enum class CreateAction { CREATE_ELEMENT, CREATE_CATALOG }
