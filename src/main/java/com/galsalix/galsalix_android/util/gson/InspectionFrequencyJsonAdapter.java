/*
 * A Gson adapter that writes an InspectionFrequency as its code string and turns a JSON string
 * back into an InspectionFrequency through getByCode.
 */
package com.galsalix.galsalix_android.util.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.galsalix.galsalix_android.apron.InspectionFrequency;

import java.io.IOException;

/**
 * Adapt {@link InspectionFrequency} to its specific code
 */
public class InspectionFrequencyJsonAdapter extends TypeAdapter<InspectionFrequency> {
    @Override
    public void write(JsonWriter jsonWriter, InspectionFrequency inspectionFrequency) throws IOException {
        jsonWriter.value(inspectionFrequency.getCode());
    }

    @Override
    public InspectionFrequency read(JsonReader jsonReader) throws IOException {
        // Lowercased before lookup, so the letter case of the incoming code does not matter, while
        // writing emits getCode unchanged.
        return InspectionFrequency.getByCode(jsonReader.nextString().toLowerCase());
    }
}
