/*
 * Provider that always returns the single value given at construction.
 */
package app.util;

public final class ConstantSupplier<T> implements javax.inject.Provider {

    public final T value;

    public ConstantSupplier(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }

}
