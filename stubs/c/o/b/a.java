// Stand-in for androidx BackStackRecord under its obfuscated name (c.o.b.a): a transaction created directly
// on a fragment manager, as the project does with new a(fragmentManager).
package c.o.b;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

public class a extends BackStackRecord {

    public a(FragmentManager manager) {
        super(manager);
    }
}
