/*
 * Converts ZonedDateTime to and from a string. Output is the same instant in UTC at second
 * precision with a trailing Z. Input goes through ZonedDateTime.parse's ISO parsing, which also
 * accepts offsets and zone IDs. A round trip keeps the instant but not the original zone.
 */
package com.lorritia.data.api.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

object ZonedDateTimeSerializer : KSerializer<ZonedDateTime> {
    private val dateTimeFormatter: DateTimeFormatter
    override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor("org.threeten.bp.ZonedDateTime", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: ZonedDateTime) {
        // For example, a value at 10:30:15.5+02:00 is written with the time 08:30:15Z.
        encoder.encodeString(dateTimeFormatter.format(value.withZoneSameInstant(ZoneOffset.UTC)))
    }

    override fun deserialize(decoder: Decoder): ZonedDateTime {
        // Surrounding whitespace is trimmed first, and malformed text throws
        // DateTimeParseException to the decoder's caller.
        return ZonedDateTime.parse(decoder.decodeString().trim())
    }

    init {
        // Z is quoted literal text, so values are converted to UTC before formatting. Fractional
        // seconds are dropped.
        dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
    }
}
