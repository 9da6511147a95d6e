package cz.syrerio.app.utils.gson;

import java.io.Serializable;

/**
 * A JSON value kept as its raw JSON text.
 */
public class JsonString implements Serializable {
    private final String mJson;

    public JsonString(String json) {
        mJson = json;
    }

    @Override
    public String toString() {
        return mJson;
    }
}
