// Stand-in for Firebase Messaging's client event record (MessagingClientEventExtension, renamed records.Record; Messaging is not served): sent to no one here.
package records;

public final class Record {
}
