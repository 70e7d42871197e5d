package com.quariria.security.asn;

import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Null always means absent, so an instance can never hold a null value.
 */
public final class Optional<T> {

    /**
     * Common instance for {@code empty()}.
     */
    private static final Optional<?> EMPTY = new Optional<>();

    /**
     * If non-null, the value; if null, indicates no value is present
     */
    private final T value;

    /**
     * Construct an empty instance.
     */
    private Optional() {
        this.value = null;
    }

    /**
     * Returns the shared empty instance.
     */
    @SuppressWarnings("unchecked")
    public static<T> Optional<T> empty() {
        // EMPTY holds no value, so no T is ever read through this unchecked cast.
        Optional<T> t = (Optional<T>) EMPTY;
        return t;
    }

    /**
     * Constructs an instance with the described value.
     *
     * @throws NullPointerException if value is null
     */
    private Optional(T value) {
        this.value = Objects.requireNonNull(value);
    }

    /**
     * Returns an {@code Optional} with the given non-{@code null} value.
     *
     * @throws NullPointerException if value is {@code null}
     */
    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    /**
     * Returns an {@code Optional} with the given value, or the empty instance
     * if the value is {@code null}.
     */
    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? empty() : of(value);
    }

    /**
     * Returns the value if present.
     *
     * @throws NoSuchElementException if no value is present
     */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    /**
     * Return {@code true} if there is a value present, otherwise {@code false}.
     */
    public boolean isPresent() {
        return value != null;
    }


    /**
     * Two instances are equal if both hold equal values or both are empty.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Only this class matches, never java.util.Optional.
        if (!(obj instanceof Optional)) {
            return false;
        }
        Optional<?> other = (Optional<?>) obj;
        // Values are compared with equals, so two instances wrapping distinct byte arrays with
        // equal contents are not equal.
        return Objects.equals(value, other.value);
    }

    /**
     * Returns the hash code of the present value, or 0 if no value is present.
     */
    @Override
    public int hashCode() {
        // An empty instance hashes to 0, matching equals.
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        // A byte[] value prints as its identity string, not its contents.
        return value != null
                ? String.format("Optional[%s]", value)
                : "Optional.empty";
    }
}
