// Stand-in for Yandex DivKit's ParsingException (DivKit is not served): an error in a layout's JSON.
package com.yandex.div.json;

public class ParsingException extends RuntimeException {

    public ParsingException(String message) {
        super(message);
    }

    public ParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
