@file:JvmName("f_2")

package F3

import java.util.Arrays

/**
 * Shared by every empty result, so an empty collection never allocates; it has no slots to write.
 */
private val a: Array<Any?> = arrayOf()

fun Collection<*>.a(): Array<Any?> {
    val size = size
    if (size == 0) {
        return a
    }
    val iterator = iterator()
    if (!iterator.hasNext()) {
        return a
    }
    // Sized from the reported size; the loop copes with an iterator yielding more or fewer.
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i] = iterator.next()
        val next = i + 1
        if (next >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            // the collection yielded more elements than its size reported: grow by half
            var n = (next * 3 + 1) ushr 1
            // For next = 10 this gives 15. If next * 3 overflows, n wraps to at most next, so
            // growth is capped at Int.MAX_VALUE - 2 and fails once already there.
            if (n <= next) {
                n = Int.MAX_VALUE - 2
                if (next >= Int.MAX_VALUE - 2) {
                    throw OutOfMemoryError()
                }
            }
            result = Arrays.copyOf(result, n)
        } else if (!iterator.hasNext()) {
            // fewer elements than reported: trim to the actual count
            return Arrays.copyOf(result, next)
        }
        i = next
    }
}

fun Collection<*>.b(result: Array<Any?>): Array<Any?> {
    val size = size
    if (size == 0) {
        // A null at index 0 marks zero elements in the caller's array.
        if (result.size > 0) {
            result[0] = null
        }
        return result
    }
    val iterator = iterator()
    if (!iterator.hasNext()) {
        if (result.size > 0) {
            result[0] = null
        }
        return result
    }
    // Reuse the caller's array when it fits; otherwise allocate one with its runtime component
    // type so the element type is kept.
    var arr = if (size <= result.size) result else java.lang.reflect.Array.newInstance(result.javaClass.getComponentType(), size) as Array<Any?>
    var i = 0
    while (true) {
        arr[i] = iterator.next()
        val next = i + 1
        if (next >= arr.size) {
            if (!iterator.hasNext()) {
                return arr
            }
            // the collection yielded more elements than its size reported: grow by half
            var n = (next * 3 + 1) ushr 1
            if (n <= next) {
                n = Int.MAX_VALUE - 2
                if (next >= Int.MAX_VALUE - 2) {
                    throw OutOfMemoryError()
                }
            }
            arr = Arrays.copyOf(arr, n)
        } else if (!iterator.hasNext()) {
            if (arr === result) {
                // mark the end of the elements in the caller's array
                result[next] = null
                return result
            }
            return Arrays.copyOf(arr, next)
        }
        i = next
    }
}
