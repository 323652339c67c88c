// Stands for AQuery (d.c.a): com.androidquery.AQuery's role, on d.c.b_2 (AbstractAQuery).
package d.c;

import android.view.View;

public class a extends b_2<a> {

    public a(View root) {
        super(root);
    }
}
