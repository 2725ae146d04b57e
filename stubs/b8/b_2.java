// Stand-in for DivKit's evaluable DateTime (com.yandex.div.evaluable.types.DateTime; DivKit is not served).
package b8;

import java.util.TimeZone;

/** A moment of a div expression: {@code c} epoch millis, {@code d} its time zone. */
public final class b_2 {
    public final long c;
    public final TimeZone d;

    public b_2(long timestampMillis, TimeZone timeZone) {
        this.c = timestampMillis;
        this.d = timeZone;
    }
}
