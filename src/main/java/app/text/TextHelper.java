/*
 * Static one-line helpers that build strings, numbers and bundles: each method concatenates its
 * arguments, appends them to a new or caller-supplied StringBuilder, or does a small arithmetic
 * mix, and none keeps state, so they can be called in any order.
 */
package app.text;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.gigya.android.sdk.GigyaLogger;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;

import kotlin.jvm.internal.Intrinsics;

import org.xmlpull.v1.XmlPullParser;

public class TextHelper {
    /**
     * Subtracts before scaling, so a = 5, b = 2, c = 3, d = 1 gives (5 - 2) * 3 + 1 = 10.
     */
    public static float scaleOffset(float a, float b, float c, float d) { return (a - b) * c + d; }
    /**
     * String.valueOf turns a null s into "null", so addLength(null, 1) returns 5 instead of
     * throwing.
     */
    public static int addLength(String s, int n) { return String.valueOf(s).length() + n; }
    public static String concat3(String a, String b, String c) { return a + b + c; }
    /**
     * Mutates the caller's builder, so the returned string also holds whatever sb held before the
     * call.
     */
    public static String appendTwo(StringBuilder sb, String a, String b) {
        sb.append(a); sb.append(b); return sb.toString();
    }
    public static String appendWithPosition(XmlPullParser p, StringBuilder sb, String s) {
        sb.append(p.getPositionDescription()); sb.append(s); return sb.toString();
    }
    public static String formatAndLog(Object[] a, int l, String fmt, String d) {
        // Formats with only the first l elements of a; an l past a.length pads with nulls and a
        // negative l throws. d is the label Kotlin's not-null check reports.
        String s = String.format(fmt, java.util.Arrays.copyOf(a, l)); Intrinsics.checkNotNullExpressionValue(s, d); return s;
    }
    public static StringBuilder newBuilder(String s) { return new StringBuilder().append(s); }
    public static StringBuilder newBuilderWith(String a, String b) { return new StringBuilder().append(a).append(b); }
    public static StringBuilder newBuilderWith3(String a, String b, String c) { return new StringBuilder().append(a).append(b).append(c); }
    public static void logDebug(String a, String b, String tag) { GigyaLogger.debug(tag, a + b); }
    public static void appendWithChar(StringBuilder sb, String a, char c, String b) { sb.append(a); sb.append(c); sb.append(b); }
    /**
     * Int arithmetic wraps on overflow; "a" hashes to 97, so h = 3 and m = 31 give (97 + 3) * 31 =
     * 3100.
     */
    public static int hashMix(String s, int h, int m) { return (s.hashCode() + h) * m; }
    public static Bundle bundleOf(String k, String v) { Bundle b = new Bundle(); b.putString(k, v); return b; }
    /**
     * cap only sizes the initial buffer and the builder grows past it, but a negative cap throws
     * NegativeArraySizeException.
     */
    public static String joinWithCapacity(int cap, String a, String b, String c) { return new StringBuilder(cap).append(a).append(b).append(c).toString(); }
    public static String appendExceptionLabel(RecyclerView v, StringBuilder sb) { sb.append(v.exceptionLabel()); return sb.toString(); }
    public static String appendPassportId(PaniniPassport p, StringBuilder sb, String s) { sb.append(p.getBaseUrl()); sb.append(s); return sb.toString(); }
    public static String concatInt(String s, int n) { return s + n; }
    public static String concatFragment(String a, androidx.fragment.app.Fragment f, String b) { return a + f + b; }
    public static String concat2(String a, String b) { return a + b; }
}
