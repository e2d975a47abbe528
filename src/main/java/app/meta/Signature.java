/*
 * Type description with parameters, nullability and a SubscriptionPeriodInfo return type.
 */
package app.meta;

import java.util.List;

public interface Signature extends Annotated {
    List getParameters();

    boolean isNullable();

    SubscriptionPeriodInfo getReturnType();
}
