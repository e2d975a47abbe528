package app.action

/** What is selected in the open list; the main screen's toolbar shows the actions that fit it. */
enum class SelectionState { NONE, SINGLE_ELEMENT, SINGLE_CATALOG, MULTI }
