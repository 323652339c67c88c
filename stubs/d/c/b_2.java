// Stands for AQuery's AbstractAQuery (d.c.b_2): it is com.androidquery.AbstractAQuery
// (android-query 0.25.9). The code reads and writes the current view as the public field d_4.
package d.c;

import android.view.View;

import com.androidquery.AbstractAQuery;

import d.c.c.d_2;

public abstract class b_2<T extends b_2<T>> extends AbstractAQuery<T> {

    /** the current view */
    public View d_4;

    public b_2(View root) {
        super(root);
        this.d_4 = this.view;
    }

    /** id(View): makes v the current view. */
    public T a(View v) {
        T self = id(v);
        this.d_4 = this.view;
        return self;
    }

    /** image(url, options) on the current view. */
    public T b(String url, d_2 options) {
        this.view = this.d_4;
        return image(url, options.options());
    }
}
