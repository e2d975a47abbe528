package serial.core

import kotlin.reflect.KClass

/** Writes and reads values of type T; JsonNull names its own. */
interface KSerializer<T>

/** Marks a class as serializable by the serializer class given in [with]. */
annotation class Serializable2(val with: KClass<*>)
