// Stands for AQuery's ImageOptions (d.c.c.d_2): it is com.androidquery.callback.ImageOptions, with
// the fields the code sets under one-letter names.
package d.c.c;

import com.androidquery.callback.ImageOptions;

public class d_2 extends ImageOptions {

    /** memCache */
    public boolean a;
    /** fileCache */
    public boolean b;
    /** animation (-1 = AQuery's FADE_IN) */
    public int c;

    /** These options with the one-letter fields copied to AQuery's own. */
    public ImageOptions options() {
        this.memCache = this.a;
        this.fileCache = this.b;
        this.animation = this.c;
        return this;
    }
}
