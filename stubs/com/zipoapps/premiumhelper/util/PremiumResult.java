// Stand-in for ZipoApps PremiumHelper's result type (not served): a success with a value or an error.
package com.zipoapps.premiumhelper.util;

public abstract class PremiumResult<T> {

    private PremiumResult() {
    }

    public static final class Success<T> extends PremiumResult<T> {
        private final T value;

        public Success(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "Success(" + value + ")";
        }
    }

    public static final class Error<T> extends PremiumResult<T> {
        private final Throwable error;

        public Error(Throwable error) {
            this.error = error;
        }

        public Throwable getError() {
            return error;
        }

        @Override
        public String toString() {
            return "Error(" + error + ")";
        }
    }
}
