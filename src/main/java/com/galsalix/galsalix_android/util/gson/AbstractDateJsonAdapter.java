/*
 * A Gson type adapter base that writes a Date as a string in a format supplied by a subclass and
 * parses such strings back. Subclasses only provide the SimpleDateFormat, and both reading and
 * writing go through it, so one pattern governs both directions.
 */
package com.galsalix.galsalix_android.util.gson;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Adapts a Java {@link Date} to a string with provided {@link SimpleDateFormat}.
 */
public abstract class AbstractDateJsonAdapter extends TypeAdapter<Date> {

    private static final String TAG = AbstractDateJsonAdapter.class.getSimpleName();

    /**
     * @return dateFormat used to format date, non-null
     */
    @NonNull
    protected abstract SimpleDateFormat getDateFormat();

    @Override
    public void write(JsonWriter jsonWriter, Date date) throws IOException {
        jsonWriter.value(getDateFormat().format(date));
    }

    @Override
    public Date read(JsonReader jsonReader) throws IOException {
        // A JSON null is consumed and mapped to a null Date. Without nextNull, the reader would
        // stay on the null token.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        String date = jsonReader.nextString();
        try {
            return getDateFormat().parse(date);
        } catch (ParseException e) {
            Log.e(TAG, "Cannot parse date " + date + " with date format: " + getDateFormat().toPattern());
        }
        return null;
    }

}
