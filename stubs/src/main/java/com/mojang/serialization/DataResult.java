// Stand-in for the serialization library's result: a value, or none on error.
package com.mojang.serialization;

import java.util.Optional;

public final class DataResult<R> {
    private final R value;

    private DataResult(R value) {
        this.value = value;
    }

    /** Host-side. */
    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value);
    }

    /** Host-side: a result without a value. */
    public static <R> DataResult<R> error() {
        // Carries no message, unlike the real error result, which holds one.
        return new DataResult<>(null);
    }

    /** Empty on error. */
    public Optional<R> result() {
        return Optional.ofNullable(value);
    }
}
