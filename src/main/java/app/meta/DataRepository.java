package app.meta;

/**
 * A container of declarations, as Named is.
 */
public interface DataRepository {
}
