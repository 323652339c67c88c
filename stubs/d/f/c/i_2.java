// Stands for Gson (d.f.c.i_2). Gson is final, so this holds a real com.google.gson.Gson built to
// honour d.f.c.y.b_2 (@SerializedName) and hands each call on to it.
package d.f.c;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import d.f.c.y.b_2;

public class i_2 {

    private final Gson gson = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
        @Override
        public String translateName(Field f) {
            b_2 name = f.getAnnotation(b_2.class);
            return name != null ? name.value() : FieldNamingPolicy.IDENTITY.translateName(f);
        }
    }).create();

    /** fromJson(String, Class) */
    public <T> T c(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /** fromJson(String, Type) */
    public <T> T d(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    /** toJson(Object) */
    public String h(Object src) {
        return gson.toJson(src);
    }
}
