/*
 * A Gson adapter that writes an ApronStatus as its code string and maps a JSON string back to an
 * ApronStatus through getByCode.
 */
package com.galsalix.galsalix_android.util.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.galsalix.galsalix_android.apron.ApronStatus;

import java.io.IOException;

/**
 * Adapt {@link ApronStatus} to its specific code
 */
public class ApronStatusJsonAdapter extends TypeAdapter<ApronStatus> {
    @Override
    public void write(JsonWriter jsonWriter, ApronStatus apronStatus) throws IOException {
        jsonWriter.value(apronStatus.getCode());
    }

    @Override
    public ApronStatus read(JsonReader jsonReader) throws IOException {
        // The input is lowercased before lookup, so Abc and abc resolve alike, while writing emits
        // getCode exactly as it is.
        return ApronStatus.getByCode(jsonReader.nextString().toLowerCase());
    }
}
