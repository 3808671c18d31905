@file:JvmName("c_2")

package d.m.b

/**
 * Shared empty result, so empty input never allocates.
 */
@JvmField
val a: Array<Any?> = arrayOfNulls(0)

/**
 * Copies the collection elements into an array,
 * trimming it to the number of elements actually read.
 */
fun a(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return a
    val iterator = collection.iterator()
    // The reported size can be stale, so the iterator decides when copying ends.
    if (!iterator.hasNext()) return a
    var result = arrayOfNulls<Any>(size)
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) return result
            // Grows when the iterator yields more than size reported; for example, index 10 gives
            // (31 ushr 1) = 15.
            var newSize = (index * 3 + 1).ushr(1) // 1.5x the current size
            if (newSize <= index) { // integer overflow
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else {
            // Trims when fewer elements arrive than size reported; for example, size 5 with 3 read
            // gives length 3.
            if (!iterator.hasNext()) return result.copyOf(index)
        }
    }
}

/**
 * Copies the collection elements into the given array if they fit,
 * otherwise into a new array of the same component type.
 */
fun b(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        // A null in slot 0 signals that nothing was copied into the caller's array.
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }

    var index = 0
    @Suppress("UNCHECKED_CAST")
    var result: Array<Any?> = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) return result
            var newSize = (index * 3 + 1).ushr(1) // 1.5x the current size
            if (newSize <= index) { // integer overflow
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else {
            if (!iterator.hasNext()) {
                if (result === array) {
                    // mark the end of the copied elements in the caller's array
                    array[index] = null
                    return array
                }
                return result.copyOf(index)
            }
        }
    }
}
