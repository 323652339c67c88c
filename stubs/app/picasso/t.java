// Stands for Picasso's RequestCreator under its shrunk name (app.picasso.t). The class path has
// Picasso 2.5.2, so this holds a real com.squareup.picasso.RequestCreator: the placeholder resource
// is the field d_4, and c(target) is into(Target).
package app.picasso;

import com.squareup.picasso.RequestCreator;

public class t {

    private final RequestCreator creator;

    /** placeholder resource (0 = none) */
    public int d_4;

    public t(RequestCreator creator) {
        this.creator = creator;
    }

    /** into(Target) */
    public void c(y target) {
        if (this.d_4 != 0) {
            this.creator.placeholder(this.d_4);
        }
        this.creator.into(target);
    }
}
