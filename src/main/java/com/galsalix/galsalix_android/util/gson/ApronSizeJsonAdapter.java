/*
 * A Gson adapter that writes an ApronSize as the string from getCode and reads a JSON string back
 * through ApronSize.getByCode.
 */
package com.galsalix.galsalix_android.util.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.galsalix.galsalix_android.apron.ApronSize;

import java.io.IOException;

/**
 * Adapt {@link ApronSize} to its specific code
 */
public class ApronSizeJsonAdapter extends TypeAdapter<ApronSize> {
    @Override
    public void write(JsonWriter jsonWriter, ApronSize apronSize) throws IOException {
        jsonWriter.value(apronSize.getCode());
    }

    @Override
    public ApronSize read(JsonReader jsonReader) throws IOException {
        // The string is passed on unchanged, so whether it matches depends on getByCode and on the
        // letter case used in the JSON.
        return ApronSize.getByCode(jsonReader.nextString());
    }
}
