// Stand-in for Yandex DivKit's value validator (renamed validation.ValueValidator; DivKit is not served): whether a parsed value is allowed.
package validation;

public interface ValueValidator {
    boolean isValid(Object value);
}
