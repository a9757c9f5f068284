/*
 * A Gson adapter that writes a ProtectionLevel as its code string and resolves a JSON string back
 * to a ProtectionLevel through getByCode.
 */
package com.galsalix.galsalix_android.util.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.galsalix.galsalix_android.apron.ProtectionLevel;

import java.io.IOException;

/**
 * Adapt {@link ProtectionLevel} to its specific code
 */
public class ProtectionLevelAdapter extends TypeAdapter<ProtectionLevel> {
    @Override
    public void write(JsonWriter jsonWriter, ProtectionLevel plevel) throws IOException {
        jsonWriter.value(plevel.getCode());
    }

    @Override
    public ProtectionLevel read(JsonReader jsonReader) throws IOException {
        // Lowercasing the input makes the lookup ignore the case of the incoming text; written
        // values keep the case that getCode returns.
        return ProtectionLevel.getByCode(jsonReader.nextString().toLowerCase());
    }
}
