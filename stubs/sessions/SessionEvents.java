// Stand-in for a library-internal type named by the merged CallbackAdapter (sessions.SessionEvents, Firebase Sessions' encoder holder; Firebase is not served): encodes an event as JSON.
package sessions;

public final class SessionEvents {

    private SessionEvents() {
    }

    public static final Encoder SESSION_EVENT_ENCODER = new Encoder();

    public static final class Encoder {

        public String encode(SessionEvent event) {
            // Unlike Firebase, only event_type.
            return "{\"event_type\":\"" + event.eventType.name() + "\"}";
        }
    }
}
