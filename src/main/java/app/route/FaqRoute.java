/*
 * Data-free route held as the single INSTANCE. Its serializer is created on the first serializer()
 * call and then reused; it writes an empty structure and reads back INSTANCE, so identity survives
 * a round trip.
 */
package app.route;

import java.lang.annotation.Annotation;

import kotlinx.serialization.Serializable;

import kotlinx.serialization.internal.ObjectSerializer;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import kotlinx.serialization.KSerializer;

@Serializable
public final class FaqRoute {
    public static final FaqRoute INSTANCE = new FaqRoute();
    /**
     * Under PUBLICATION mode, racing first calls may each build a serializer, but only one is
     * published and returned from then on.
     */
    private static final Lazy serializerLazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> createSerializer());

    private FaqRoute() {
    }

    private static final KSerializer createSerializer() {
        return new ObjectSerializer("com.example.telvitro.navigation.route.FaqRoute", INSTANCE, new Annotation[0]);
    }

    private final KSerializer getSerializerInstance() {
        return (KSerializer) serializerLazy.getValue();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FaqRoute)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The constant hash matches equals, which accepts any FaqRoute.
        return 981653274;
    }

    public final KSerializer serializer() {
        return getSerializerInstance();
    }

    @Override
    public String toString() {
        return "FaqRoute";
    }
}
