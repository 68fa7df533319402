/*
 * Wraps one Gson instance, built once when the class loads, behind a shared converter object. Both
 * directions go through the exclusion strategy, so a field carrying Exclude is neither written to
 * JSON nor filled in from it.
 */
package app.http.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * The one Gson set-up of the app: fields marked {@link Exclude} are skipped both ways.
 */
public final class JsonConverter {

    private static final JsonConverter instance = new JsonConverter();

    private final Gson gson;

    private JsonConverter() {
        gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes field) {
                        // Only the Exclude annotation decides here, and this strategy skips no
                        // whole class.
                        return field.getAnnotation(Exclude.class) != null;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> type) {
                        return false;
                    }
                })
                .create();
    }

    public static JsonConverter getInstance() {
        return instance;
    }

    public String toJson(Object object, Type type) {
        // Passing the type explicitly lets array and generic values, such as those typed through
        // typeOf, serialize with their element type.
        return gson.toJson(object, type);
    }

    /**
     * A null text gives null.
     */
    public Object fromJson(Type type, String json) {
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, type);
    }

    /**
     * Turns a TypeToken subclass instance into the Type that toJson and fromJson take.
     */
    public Type typeOf(TypeToken<?> token) {
        return token.getType();
    }
}
