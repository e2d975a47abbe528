/*
 * Adds display and canonical names, a matches test and a redeclared hashCode.
 */
package app.meta;

public interface Named extends DataRepository, Annotated, SubscriptionPeriodInfo {
    String getDisplayName();

    String getCanonicalName();

    @Override
    int hashCode();

    boolean matches(Object value);
}
