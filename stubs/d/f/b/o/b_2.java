// Stand-in for Firebase Cloud Messaging's RemoteMessage under its shrunk name d.f.b.o.b_2
// (r() = getData()). A test builds one from the data map it wants delivered.
package d.f.b.o;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class b_2 {

    private final Map<String, String> data;

    public b_2(Map<String, String> data) {
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
    }

    /** getData(): the message's data payload, never null. */
    public Map<String, String> r() {
        return data;
    }
}
