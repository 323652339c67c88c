// Stands for the static helpers the shrinker merged into d.f.a.d.a: Gson's Primitives.wrap (G0)
// and three file helpers, handed on to the app's file helper it.norrelin.common.utils.IO.
package d.f.a.d;

import java.io.File;

import it.norrelin.common.utils.IO;

public final class a {

    /** Primitives.wrap: the box class for a primitive type, the type itself otherwise. */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> G0(Class<T> type) {
        if (type == int.class) return (Class<T>) Integer.class;
        if (type == float.class) return (Class<T>) Float.class;
        if (type == byte.class) return (Class<T>) Byte.class;
        if (type == double.class) return (Class<T>) Double.class;
        if (type == long.class) return (Class<T>) Long.class;
        if (type == char.class) return (Class<T>) Character.class;
        if (type == boolean.class) return (Class<T>) Boolean.class;
        if (type == short.class) return (Class<T>) Short.class;
        if (type == void.class) return (Class<T>) Void.class;
        return type;
    }

    /** Writes text to the file. */
    public static void H0(String text, File file) {
        IO.writeToFile(text, file);
    }

    /** Writes text to the file at path. */
    public static void I0(String text, String path) {
        IO.writeToFile(text, path);
    }

    /** The file's text, or null. */
    public static String i0(File file) {
        return IO.readFromFile(file);
    }
}
