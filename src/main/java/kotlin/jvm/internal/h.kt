package kotlin.jvm.internal

import kotlin.SinceKotlin

@SinceKotlin("1.1")
class h(jClass: Class<*>, moduleName: String) : a_2 {
    private val a: Class<*> = jClass

    override fun a() = a

    /**
     * Equality and hash depend only on the class; moduleName is ignored.
     */
    override fun equals(other: Any?) =
        other is h && a() == other.a()

    override fun hashCode() = a().hashCode()

    override fun toString() = (a().toString() + " (Kotlin reflection is not available)")
}
