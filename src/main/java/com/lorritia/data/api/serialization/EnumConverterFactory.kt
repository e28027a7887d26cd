/*
 * Supplies Retrofit string converters for enum-typed annotated parameters such as @Path or @Query,
 * so enum arguments are sent by their @SerialName.
 */
package com.lorritia.data.api.serialization

import kotlinx.serialization.SerialName
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class EnumConverterFactory : Converter.Factory() {
    // Converts enum values to their @SerialName value, falling back to toString()
    override fun stringConverter(
            type: Type,
            annotations: Array<out Annotation?>,
            retrofit: Retrofit
    ): Converter<Enum<*>, String>? {
        // Parameterized and non-enum types get null, which leaves them to other factories or to
        // Retrofit's default.
        if (type is Class<*>) {
            if (type.isEnum) {
                return Converter { value ->
                    var name: String? = null
                    try {
                        // getField also searches superclasses, so constants with bodies, whose
                        // javaClass is a subclass, still resolve.
                        val field = value.javaClass.getField(value.name)
                        @Suppress("DEPRECATION")
                        val annotation = field.getAnnotation(SerialName::class.java)
                        if (annotation != null) {
                            name = annotation.value
                        }
                    } catch (e: NoSuchFieldException) {
                        e.printStackTrace()
                    }
                    // For example, a constant FOO marked @SerialName("foo") becomes "foo", and a
                    // missing field is logged before the fallback applies.
                    name ?: value.toString()
                }
            }
        }
        return null
    }
}
