// Stand-in for a library-internal type named by the merged CallbackAdapter (sessions.SessionEvent, Firebase Sessions' event; Firebase is not served).
package sessions;

public class SessionEvent {

    public enum EventType {
        EVENT_TYPE_UNKNOWN,
        SESSION_START
    }

    public final EventType eventType;

    public SessionEvent(EventType eventType) {
        this.eventType = eventType;
    }
}
