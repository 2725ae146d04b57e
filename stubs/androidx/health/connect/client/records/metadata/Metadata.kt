// Stand-in for androidx.health.connect:connect-client Metadata (Health Connect is a host app; the client is not served).
package androidx.health.connect.client.records.metadata

/** Set by Health Connect: the record's id, empty before the record is inserted. */
class Metadata(val id: String = "") {

    /**
     * Equal by id alone; the public Metadata compares all of its fields.
     */
    override fun equals(other: Any?): Boolean = other is Metadata && other.id == id

    override fun hashCode(): Int = id.hashCode()

    companion object {
        @JvmField
        val EMPTY = Metadata()
    }
}
