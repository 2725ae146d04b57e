// Stand-in for androidx.health.connect:connect-client Record (Health Connect is a host app; the client is not served).
package androidx.health.connect.client.records

import androidx.health.connect.client.records.metadata.Metadata

/** A record stored in Health Connect. */
interface Record {
    val metadata: Metadata
}
