package json

/** A parsed template that providers hand out by id. */
interface JsonTemplate
