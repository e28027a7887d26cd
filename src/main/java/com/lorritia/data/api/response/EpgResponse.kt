/*
 * Maps the body's "result" JSON array onto epgEntries as Epg objects.
 */
package com.lorritia.data.api.response

import com.lorritia.model.epg.Epg
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EpgResponse(
    @SerialName("result") val epgEntries: List<Epg>,
)
