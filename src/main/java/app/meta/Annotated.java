package app.meta;

/**
 * An element that can carry annotations; the common root of Member, Signature and Named.
 */
public interface Annotated {
}
