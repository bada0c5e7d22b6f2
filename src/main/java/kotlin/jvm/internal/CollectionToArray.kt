/*
 * Copies a collection's elements into an Object array. The array is sized from collection.size,
 * but filling follows the iterator, so a collection whose size and iteration disagree still gives
 * exactly the elements it iterated, growing or trimming the array as needed. The one-argument form
 * returns a new array, or one shared zero-length array when the collection is empty. The
 * two-argument form fills the caller's array when it is large enough. Otherwise it allocates an
 * array of the same component type.
 */
package kotlin.jvm.internal

object CollectionToArray {
    /**
     * Shared by every empty result, so a caller cannot rely on getting its own instance.
     */
    private val EMPTY: Array<Any?> = arrayOfNulls(0)

    @JvmStatic
    @JvmName("toArray")
    fun collectionToArray(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        // Empty collections share one zero-length array.
        if (size == 0) return EMPTY
        val iterator = collection.iterator()
        // The size can be non-zero while the iterator is empty, for example when a concurrent
        // collection is emptied between the two calls.
        if (!iterator.hasNext()) return EMPTY
        var result = arrayOfNulls<Any?>(size)
        var index = 0
        while (true) {
            result[index] = iterator.next()
            ++index
            if (index >= result.size) {
                if (!iterator.hasNext()) return result

                // 迭代器元素多于预期时按约 1.5 倍扩容
                val s = index * 3 + 1
                // Grows by about 1.5x, e.g. index 10 gives 31 ushr 1 = 15.
                var newSize: Int = s.ushr(1)
                // When growth does not exceed index, cap at 2147483645, or fail if already there.
                if (newSize <= index) {
                    if (index >= 2147483645) {
                        throw OutOfMemoryError()
                    } else {
                        newSize = 2147483645
                    }
                }
                // copyOf pads the new tail with nulls, and the loop goes on filling from index.
                result = result.copyOf(newSize)
            } else if (!iterator.hasNext()) {
                // Fewer elements than size: trim to the count actually read.
                return result.copyOf(index)
            }
        }
    }

    @JvmStatic
    @JvmName("toArray")
    fun collectionToArray(collection: Collection<*>, array: Array<Any?>?):Array<Any?> {
        // A null target array is rejected with a NullPointerException, as toArray(T[]) requires.
        if (array == null) throw NullPointerException()
        val size = collection.size
        if (size == 0) {
            // An empty collection still nulls the first slot of a non-empty array.
            if (array.isNotEmpty()) array[0] = null
        } else {
            val iterator = collection.iterator()
            if (iterator.hasNext()) {
                // 传入数组足够大时直接写入，否则按其元素类型新建数组
                var result = if (size <= array.size) {
                    // When the size fits, the caller's own array is filled in place.
                    array as Array<Any?>
                } else {
                    val newInstance =
                        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size)
                    newInstance as Array<Any?>
                }

                var i = 0
                while (true) {
                    result[i] = iterator.next()
                    ++i

                    if (i >= result.size) {
                        if (!iterator.hasNext()) return result
                        // Grows about 1.5 times, as in the one-argument form: i = 4 gives 13 ushr
                        // 1 = 6.
                        var newSize = (i * 3 + 1).ushr(1)
                        if (newSize <= i) {
                            if (i >= 2147483645) {
                                throw OutOfMemoryError()
                            } else {
                                newSize = 2147483645
                            }
                        }
                        // After growing, result is no longer the caller's array, so the trimming
                        // branch applies.
                        result = result.copyOf(newSize)
                    } else if (!iterator.hasNext()) {
                        // Returns the caller's array when it was filled in place; otherwise
                        // returns a copy trimmed to the i elements read.
                        return if (result === array) {
                            array.apply {
                                // Marks the end with null when the caller's array has room left.
                                array[i] = null
                            }
                        } else {
                            result.copyOf(i)
                        }

                    }
                }
            } else if (array.isNotEmpty()) {
                // The size was non-zero but the iterator was empty, so this is handled like an
                // empty collection.
                array[0] = null
            }
        }
        // Reached only in the empty cases; the array is returned as given.
        return array
    }
}
