// Stands for Gson's @SerializedName (d.f.c.y.b_2). Gson reads only its own annotation, so the Gson
// of d.f.c.i_2 names fields through a naming strategy that reads this one.
package d.f.c.y;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface b_2 {
    String value();
}
