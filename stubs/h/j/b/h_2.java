// Stand-in for the Kotlin runtime's Intrinsics under its shrunk name h.j.b.h_2 (Kotlin's runtime is not
// on this build's class path). d(value, expression) = checkNotNullExpressionValue: a null value throws
// NullPointerException naming the expression.
package h.j.b;

public final class h_2 {

    private h_2() {
    }

    public static void d(Object value, String expression) {
        if (value == null) throw new NullPointerException(expression + " must not be null");
    }
}
