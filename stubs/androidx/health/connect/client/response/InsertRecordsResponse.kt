// Stand-in for androidx.health.connect:connect-client InsertRecordsResponse (Health Connect is a host app; the client is not served).
package androidx.health.connect.client.response

/** The ids Health Connect gave the inserted records, in their order. */
class InsertRecordsResponse(val recordIdsList: List<String>)
