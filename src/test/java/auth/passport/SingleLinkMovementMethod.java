/*
 * Robolectric shadow for LinkMovementMethod that keeps one instance in a static field and returns
 * it from every getInstance call. It takes effect only in test classes that list it in
 * @Config(shadows = ...).
 */
package auth.passport;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Android hands out one LinkMovementMethod; Robolectric's own shadow makes a new one per call, so
 * the app's link texts (SeacPolicyText, ConsentSectionText), which set it from setText, recurse
 * without end. This shadow gives back one instance, as the device does.
 */
@Implements(LinkMovementMethod.class)
public class SingleLinkMovementMethod {
    private static LinkMovementMethod instance;

    @Implementation
    protected static MovementMethod getInstance() {
        // Created on the first call and reused after that, with no locking.
        if (instance == null) instance = new LinkMovementMethod();
        return instance;
    }
}
