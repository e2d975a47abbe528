package app.meta;

/**
 * What a Signature refers to: a Named type or another classifier.
 */
public interface SubscriptionPeriodInfo {
}
