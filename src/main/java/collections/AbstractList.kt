/*
 * Extends the standard read-only list base; checkElementIndex throws IndexOutOfBoundsException
 * unless 0 <= index < size, so size 3 accepts 0 to 2.
 */
package collections

/** A read-only list base whose companion checks indices as the standard library's does. */
abstract class AbstractList<out E> : kotlin.collections.AbstractList<E>() {
    companion object {
        fun checkElementIndex(index: Int, size: Int) {
            if (index < 0 || index >= size) throw IndexOutOfBoundsException("index: $index, size: $size")
        }
    }
}
