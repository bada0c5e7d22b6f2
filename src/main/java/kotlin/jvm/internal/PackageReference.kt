/*
 * Represents a package by its Java class alone, for use when Kotlin reflection is absent; two
 * references are equal and hash alike exactly when their Java classes match.
 */
package kotlin.jvm.internal

import kotlin.SinceKotlin

@SinceKotlin("1.1")
class PackageReference(jClass: Class<*>, moduleName: String) : ClassBasedDeclarationContainer {
    override val jClass: Class<*> = jClass

    override fun equals(other: Any?) =
        other is PackageReference && jClass == other.jClass

    override fun hashCode() = jClass.hashCode()

    override fun toString() = (jClass.toString() + " (Kotlin reflection is not available)")
}
