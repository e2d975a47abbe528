package app.action

/** The selection toolbar's actions. */
enum class ToolbarEvent { CATALOG_EDIT, MOVE, ELEMENT_COPY, DELETE }
