// Stand-in for androidx.health.connect:connect-client ReadRecordsResponse (Health Connect is a host app; the client is not served).
package androidx.health.connect.client.response

import androidx.health.connect.client.records.Record

/** The records read; every record fits in one page here, so pageToken is null. */
class ReadRecordsResponse<T : Record>(val records: List<T>, val pageToken: String?)
