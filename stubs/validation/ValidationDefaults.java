// Stand-in for Yandex DivKit's parsing defaults (renamed validation.ValidationDefaults; DivKit is not served): the validator that allows every value and the error logger type.
package validation;

import app.factory.TransportContextQuery;

import com.yandex.div.json.ParsingException;

public final class ValidationDefaults {

    private ValidationDefaults() {
    }

    /** Allows every value (the merged validator's kinds above 2). */
    public static final TransportContextQuery defaultValidator = new TransportContextQuery(3);

    /** Told of parsing errors. */
    public interface ErrorLogger {
        void onError(ParsingException exception);
    }
}
