/*
 * Wraps each server call the app makes in a typed method that returns an ApiResponse. Each method
 * builds a fresh ApiCallHelper from baseUrl, adds form-encoded fields (most calls also send the
 * stored user's code), calls processCall with an endpoint path, and turns any IOException into
 * connectionErrorResponse. One Gson instance is built in the constructor and shared by every call;
 * it reads numbers, decimals and booleans loosely and uses only @Expose fields. Some methods hand
 * that Gson to the helper to decode the reply's "message" field. Others read "message" themselves,
 * either as text or, through processAprons and processTests, as an id-keyed object flattened into
 * a list whose first element is taken where one item is wanted.
 */
package com.galsalix.galsalix_android.api;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.galsalix.galsalix_android.R;
import com.galsalix.galsalix_android.GalsalixApplication;
import com.galsalix.galsalix_android.account.User;
import com.galsalix.galsalix_android.account.UserData;
import com.galsalix.galsalix_android.apron.Apron;
import com.galsalix.galsalix_android.apron.ApronUtils;
import com.galsalix.galsalix_android.test.ApronTest;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.syrodex.common.api.ApiCallHelper;
import uk.co.syrodex.common.api.ApiResponse;
import uk.co.syrodex.common.util.StringUtils;

/**
 * Its only fields are the Gson instance and the base URL, both fixed when the instance is built,
 * so one instance can serve many calls; per-call state lives only in the local helper each method
 * creates.
 */
public class GalsalixApi
{
    /**
     * Log tag shared by every Log.e call in this class, so failures from all endpoints can be
     * filtered together.
     */
    private static final String TAG = "GalsalixApi";

    /**
     * Built once by the constructor. processAprons, processTests and getApronImages use it
     * directly, and it is passed to helpers through setResponseDataType, so the same loose reading
     * rules apply to every decoded reply.
     */
    private Gson gson;
    /**
     * The URL is read from resources once, when the instance is created. The application context
     * must therefore exist before any GalsalixApi is built.
     */
    private String baseUrl = getApiBaseUrl();
    /**
     * Data-URI header put in front of the Base64 text of each uploaded image, so the imageBase64
     * field carries the header and the encoded bytes as one string.
     */
    private static final String IMAGE_UPLOAD_CONTENT_PREFIX = "data:image/jpeg;base64,";
    /**
     * Character count of the prefix, taken from the string itself so the two values cannot drift
     * apart.
     */
    private static final int IMAGE_UPLOAD_CONTENT_PREFIX_LENGTH = IMAGE_UPLOAD_CONTENT_PREFIX.length();

    //**********************************************************************************************************************************
    /*
    * Gson instantiation with useful features.
    */
    //**********************************************************************************************************************************

    private static final TypeAdapter<BigDecimal> BIG_DECIMAL = new TypeAdapter<BigDecimal>()
    {
        // Reads any JSON scalar as text and swaps every comma for a dot before parsing, so "12,5"
        // becomes 12.5 and a bare number 3.75 stays 3.75. JSON null and text that still fails to
        // parse, such as "n/a", both yield null rather than an exception.
        @Override
        public BigDecimal read(JsonReader in) throws IOException
        {
            // A JSON null has to be consumed with nextNull before returning; otherwise the reader
            // would still sit on that token and the read of the surrounding object would fail.
            if (in.peek() == JsonToken.NULL)
            {
                in.nextNull();
                return null;
            }
            String value = null;
            try
            {
                value = in.nextString();
                // replace changes every comma, so "1,234,5" becomes "1.234.5", which BigDecimal
                // rejects; the catch then returns null for the field.
                return new BigDecimal(value.replace(",", "."));
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }

        // Writes the value as given; a null BigDecimal goes out as JSON null, which the
        // serializeNulls setting keeps inside objects.
        @Override
        public void write(JsonWriter out, BigDecimal value) throws IOException
        {
            out.value(value);
        }
    };

    /**
     * Used for int and Integer fields through INTEGER_FACTORY. nextString accepts both quoted and
     * bare numbers, so "42" and 42 both give 42. Values such as "4.5", "", "abc" or "2147483648"
     * (past the int range) fail parseInt and become 0 instead of raising an error. Only JSON null
     * gives null.
     */
    private static final TypeAdapter<Number> INTEGER = new TypeAdapter<Number>()
    {
        @Override
        public Number read(JsonReader in) throws IOException
        {
            if (in.peek() == JsonToken.NULL)
            {
                in.nextNull();
                return null;
            }
            try
            {
                String value = in.nextString();
                return Integer.parseInt(value);
            }
            catch (NumberFormatException e)
            {
                // A malformed value and a real 0 end up identical in the parsed object, so callers
                // cannot tell them apart after parsing.
                return 0;
            }
        }

        // Writes the Number unchanged; a null value becomes JSON null.
        @Override
        public void write(JsonWriter out, Number value) throws IOException
        {
            out.value(value);
        }
    };

    /**
     * The factory matches both the primitive and the boxed type, so every integer field of any
     * model parsed with this Gson goes through INTEGER. User-registered factories are consulted
     * before Gson's built-in integer reader.
     */
    private static final TypeAdapterFactory INTEGER_FACTORY = TypeAdapters.newFactory(int.class, Integer.class, INTEGER);

    /**
     * Deserializes booleans from any JSON primitive through its string form. A JSON true reads as
     * "true" and a number 1 reads as "1"; these exact strings are the only ones that yield true.
     * Values 0, "0", "false", "yes" and "TRUE" all yield false. Only reading is customised;
     * writing uses Gson's default.
     */
    private static class BooleanTypeAdapter implements JsonDeserializer<Boolean>
        {
        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            String value = json.getAsString();
            if (value == null) return null;
            return "1".equals(value) || "true".equals(value);
        }
    }

    /**
     * Supplies the API root that every helper is created with, through the baseUrl field. The
     * string comes from resources, so GalsalixApplication's context has to be available when this
     * is called.
     */
    public static String getApiBaseUrl()
    {
        return GalsalixApplication.getContext().getString(R.string.api_url_dev);
    }

    /**
     * Reads the url_dev resource, separate from the api_url_dev resource used for API calls. It is
     * static, so it can be read without building an instance; it needs the application context
     * like getApiBaseUrl.
     */
    public static String getBaseUrl()
    {
        return GalsalixApplication.getContext().getString(R.string.url_dev);
    }

    public GalsalixApi()
    {

        GsonBuilder myGsonBuilder = new GsonBuilder();
        // Both registrations are needed because Gson looks adapters up by exact type. Without the
        // primitive one, a boolean field would use Gson's built-in reader, which does not map "1"
        // to true.
        myGsonBuilder.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
        myGsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
        myGsonBuilder.registerTypeAdapter(BigDecimal.class, BIG_DECIMAL);
        // Registers the int/Integer factory so that loose integer parsing covers both primitive
        // and boxed fields.
        myGsonBuilder.registerTypeAdapterFactory(INTEGER_FACTORY);
        myGsonBuilder.excludeFieldsWithoutExposeAnnotation();
        // Null fields are written as JSON null instead of being dropped when this Gson serializes.
        myGsonBuilder.serializeNulls();
        // Lets this Gson accept JSON syntax that strict parsing refuses when it creates its own
        // readers.
        myGsonBuilder.setLenient();

        gson = myGsonBuilder.create();
    }

    //**********************************************************************************************************************************
    /*
    * Utilities.
    */
    //**********************************************************************************************************************************

    public ApiResponse connectionErrorResponse()
    {
        // The raw ApiResponse return type lets every typed method return it without a cast.
        ApiResponse response = new ApiResponse();
        // Every IOException from processCall in this class is turned into this result, so the
        // caller sees success false plus the localized connection_error text rather than an
        // exception.
        response.setSuccess(false);
        response.setErrorMessage(GalsalixApplication.getContext().getString(R.string.connection_error));
        return response;
    }

    //**********************************************************************************************************************************
    /*
    * Call to register an user.
    * If the call was successful, the success message sent back by the server is returned as data.
    */
    //**********************************************************************************************************************************

    public ApiResponse<String> register(String name,
                                           String job_title,
                                           String organisation,
                                           String hospital,
                                           String department,
                                           String email,
                                           String pass,
                                           String pass_confirm,
                                           String street,
                                           String city,
                                           String county,
                                           String country,
                                           String postcode,
                                           boolean accepts_general_registration,
                                           boolean accepts_user_registration)
    {
        // The form field names on the left are what goes over the wire; the underscore-style
        // parameter names are local only. No user code is sent because the account does not exist
        // yet.
        ApiCallHelper<String> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.addPostParam("name", name);
        callHelper.addPostParam("jobTitle", job_title);
        callHelper.addPostParam("organisation", organisation);
        callHelper.addPostParam("hospital", hospital);
        callHelper.addPostParam("department", department);
        callHelper.addPostParam("email", email);
        callHelper.addPostParam("pass", pass);
        callHelper.addPostParam("passConfirm", pass_confirm);
        callHelper.addPostParam("street", street);
        callHelper.addPostParam("city", city);
        callHelper.addPostParam("county", county);
        callHelper.addPostParam("country", country);
        callHelper.addPostParam("postcode", postcode);
        // The two consent flags cross over in name: accepts_general_registration is sent as
        // personalData and accepts_user_registration as receiveInformation. Swapping the arguments
        // at a call site would swap the consents.
        callHelper.addPostParam("personalData", accepts_general_registration);
        callHelper.addPostParam("receiveInformation", accepts_user_registration);
        // Method and content type are configured before processCall, as in every method here; the
        // fields go form-encoded in the POST body.
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        ApiResponse<String> response;
        try
        {
            // The path is relative; the helper already holds baseUrl from its constructor.
            response = callHelper.processCall("user/register");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot register an user", e);
            return connectionErrorResponse();
        }
        // The server's "message" text is copied into data only on success. A failed response is
        // returned exactly as the helper built it.
        if (response.isSuccess())
        {
            try
            {
                response.setData(callHelper.getResponseJson().getString("message"));
            }
            catch (JSONException e)
            {
                Log.e(TAG, "Invalid response data", e);
                // A successful reply without a string "message" is replaced by a new ApiResponse,
                // so the caller gets neither the helper's result nor any data.
                return new ApiResponse<>();
            }
        }
        return response;
    }

    //**********************************************************************************************************************************
    /*
    * Call to log an user in. If the call was successful, the object returned will be parsed with Gson.
    * Otherwise the server's message is set as the error message.
    */
    //**********************************************************************************************************************************

    public ApiResponse<User> login(String user, String pass)
    {
        // Sends the credentials. The helper is given the User type, the shared Gson and the key
        // "message", so on success it decodes that field into a User built only from @Expose
        // fields.
        ApiCallHelper<User> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.addPostParam("user", user);
        callHelper.addPostParam("pass", pass);
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        callHelper.setResponseDataType(new TypeToken<User>(){}.getType(), gson, "message");
        ApiResponse<User> response;
        try
        {
            response = callHelper.processCall("login");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot log in", e);
            return connectionErrorResponse();
        }
        // Only failed calls are touched here; a successful login's data comes entirely from the
        // helper's decoding.
        if (!response.isSuccess() && callHelper.getResponseJson() != null)
        {
            try
            {
                // On failure, the server's "message" replaces the error text. If that field is
                // missing, a new default ApiResponse is returned instead. A reply that is no JSON
                // is returned as it failed.
                response.setErrorMessage(callHelper.getResponseJson().getString("message"));
            }
            catch (JSONException e)
            {
                Log.e(TAG, "Invalid error response data", e);
                return new ApiResponse<>();
            }
        }
        return response;
    }

    //**********************************************************************************************************************************
    /*
    * Call to send a password recovery email. No data is returned, only the status.
    */
    //**********************************************************************************************************************************

    public ApiResponse<Void> forgottenPassword(String email)
    {
        // Sends only the email and sets no data type, so the result carries just the status and
        // any error the helper sets; data stays Void.
        ApiCallHelper<Void> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.addPostParam("email", email);
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        try
        {
            // The helper's response is returned unchanged, with no extra reading of the reply.
            return callHelper.processCall("password/forgot");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot request password reset", e);
            return connectionErrorResponse();
        }
    }

    //**********************************************************************************************************************************
    /*
    * Call to get the user details.
    */
    //**********************************************************************************************************************************

    public ApiResponse<UserData> getUser()
    {
        // Every call from here on identifies the user by the code held by the account manager, so
        // these methods require a user to be stored there first.
        ApiCallHelper<UserData> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.addPostParam("code", GalsalixApplication.getAccountManager().getUser().getCode());
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        // The reply's "message" field is decoded by the helper into UserData with the shared Gson.
        callHelper.setResponseDataType(new TypeToken<UserData>(){}.getType(), gson, "message");
        try
        {
            return callHelper.processCall("user");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot get getuser", e);
            return connectionErrorResponse();
        }
    }

    //**********************************************************************************************************************************
    /*
    * Call to get the list of aprons, or of archived aprons.
    */
    //**********************************************************************************************************************************

    public ApiResponse<List<Apron>> getAprons(boolean is_archive)
    {
        // One method serves both lists. The flag picks the endpoint and also marks each parsed
        // apron, because the reply JSON itself is not read for archive state.
        ApiCallHelper<List<Apron>> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.addPostParam("code", GalsalixApplication.getAccountManager().getUser().getCode());
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        ApiResponse<List<Apron>> response;
        try
        {
            // For example, is_archive true posts to "aprons/archive/", and processAprons then
            // calls setArchived(true) on every apron it builds.
            String apronsEndpoint = is_archive ? "aprons/archive/" : "aprons/";
            response = callHelper.processCall(apronsEndpoint);
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot get list of aprons", e);
            return connectionErrorResponse();
        }
        if (response.isSuccess())
        {
            try
            {
                // A missing or non-object "message" makes processAprons throw
                // NullPointerException, which is caught below along with JSONException.
                response.setData(processAprons(callHelper.getResponseJson(), is_archive));
            }
            catch (JSONException|NullPointerException e)
            {
                Log.e(TAG, "Cannot parse apron data", e);
                // A parse failure returns a new ApiResponse, discarding the helper's success
                // status.
                return new ApiResponse<>();
            }
        }
        return response;
    }

    //**********************************************************************************************************************************
    /*
    * Call to archive an apron.
    */
    //**********************************************************************************************************************************

    public ApiResponse<Response> archiveIt(String apronId)
    {
        // The method is typed with Response, but no data type is set and no payload is read, so
        // callers can rely only on the status and error.
        ApiCallHelper<Response> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.addPostParam("code", GalsalixApplication.getAccountManager().getUser().getCode());
        callHelper.addPostParam("apronID", apronId);
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        try
        {
            return callHelper.processCall("aprons/archiveit/");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot archive apron", e);
            return connectionErrorResponse();
        }
    }

    //**********************************************************************************************************************************
    /*
    * Call to retrieve an apron details by scanning a QR Code.
    * It returns a single apron object if success.
    */
    //**********************************************************************************************************************************

    public ApiResponse<Apron> getApronWithQRCode(String QRResult)
    {
        // The scanned QR text is forwarded as it is; the server resolves it to an apron.
        ApiCallHelper<Apron> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.addPostParam("code", GalsalixApplication.getAccountManager().getUser().getCode());
        callHelper.addPostParam("QRResult", QRResult);
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        ApiResponse<Apron> response;
        try
        {
           response = callHelper.processCall("apron/scan/");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot get list of aprons", e);
            return connectionErrorResponse();
        }
        if (response.isSuccess())
        {
            try
            {
                // The reply uses the same id-keyed "message" object as the apron list. The first
                // apron the key iterator yields becomes the result and any others are ignored.
                // Each apron is marked not archived.
                List<Apron> apronList = processAprons(callHelper.getResponseJson(), false);
                // An empty "message" object parses to an empty list; this returns a new
                // ApiResponse with no data instead of throwing on get(0).
                if (apronList.size() == 0)
                    return new ApiResponse<>();

                response.setData(apronList.get(0));
            }
            catch (JSONException|NullPointerException e)
            {
                Log.e(TAG, "Cannot parse apron data", e);
                return new ApiResponse<>();
            }
        }
        return response;
    }

    //**********************************************************************************************************************************
    /*
    * Call to add a new apron.
    * If success, no data and no error is returned.
    */
    //**********************************************************************************************************************************

    public ApiResponse<Void> addApron(Apron apron)
    {
        // Sends only the fields needed to create an apron: its number as apronID, the inspection
        // frequency code, personalisation and location. The remaining apron fields are sent only
        // by updateApron.
        ApiCallHelper<Void> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.addPostParam("code", GalsalixApplication.getAccountManager().getUser().getCode());
        callHelper.addPostParam("apronID", apron.getNumber());
        // getInspectionFrequency() is dereferenced here, so the apron must have a frequency set
        // before this call.
        callHelper.addPostParam("inspectionFrequency", apron.getInspectionFrequency().getCode());
        callHelper.addPostParam("personalisation", apron.getPersonalisation());
        callHelper.addPostParam("location", apron.getLocation());
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        try
        {
            return callHelper.processCall("apron/add/");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot add an apron", e);
            return connectionErrorResponse();
        }
    }

    //**********************************************************************************************************************************
    /*
    * Call to retrieve the list of uploaded images of an apron.
    * If success, list of strings of the image names is returned.
    */
    //**********************************************************************************************************************************

    public ApiResponse<List<String>> getApronImages(String apronId)
    {
        // Unlike getApronTestImages, no data type is given to the helper; the list is decoded
        // below from the raw reply.
        ApiCallHelper<List<String>> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.addPostParam("code", GalsalixApplication.getAccountManager().getUser().getCode());
        callHelper.addPostParam("apronID", apronId);
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        ApiResponse<List<String>> response;
        try
        {
            response = callHelper.processCall("apron/images");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot get list of aprons", e);
            return connectionErrorResponse();
        }
        if (response.isSuccess())
        {
            JSONObject responseJson = callHelper.getResponseJson();
            // optJSONArray returns null when "message" is absent or is not an array, for instance
            // an object or a text notice.
            JSONArray message = responseJson.optJSONArray("message");
            if (message != null)
            {
                // The array is re-serialised and decoded with the shared Gson, so
                // ["a.jpg","b.jpg"] gives a two-item list of names.
                response.setData(gson.fromJson(message.toString(), new TypeToken<List<String>>()
                {
                }.getType()));
            }
            else
            {
                // A missing array gives an empty list rather than null, so callers can iterate the
                // data of any successful reply.
                response.setData(new ArrayList<>());
            }
        }
        return response;
    }

    //**********************************************************************************************************************************
    /*
    * Call to update an already existing apron.
    * It returns the apron object if success.
    */
    //**********************************************************************************************************************************

    public ApiResponse<Apron> updateApron(Apron apron)
    {
        // Sends the full editable state of the apron. Every getter below is either dereferenced or
        // formatted, so all coded values and the three dates must be set; SimpleDateFormat.format
        // throws on a null date.
        ApiCallHelper<Apron> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.addPostParam("code", GalsalixApplication.getAccountManager().getUser().getCode());
        callHelper.addPostParam("apronID", apron.getNumber());
        callHelper.addPostParam("inspectionFrequency", apron.getInspectionFrequency().getCode());
        callHelper.addPostParam("personalisation", apron.getPersonalisation());
        callHelper.addPostParam("location", apron.getLocation());
        // The dates use different layouts: lastTested is sent as a date only, lastCleaned as date
        // plus 24-hour time, and purchased uses ApronUtils' API format.
        callHelper.addPostParam("lastTested", new SimpleDateFormat("yyyy-MM-dd").format(apron.getLastTested()));
        callHelper.addPostParam("condition", apron.getCondition().getCode());
        callHelper.addPostParam("serialNumber", apron.getSerialNumber());
        callHelper.addPostParam("manufacturer", apron.getManufacturer());
        callHelper.addPostParam("purchased", ApronUtils.getDateApiFormat().format(apron.getPurchased()));
        callHelper.addPostParam("apronName", apron.getName());
        callHelper.addPostParam("protectionLevelFront", apron.getProtectionLevelFront().getCode());
        callHelper.addPostParam("protectionLevelBack", apron.getProtectionLevelBack().getCode());
        callHelper.addPostParam("size", apron.getSize().getCode());
        callHelper.addPostParam("coreMaterials", apron.getCoreMaterials());
        callHelper.addPostParam("colour", apron.getColour());
        callHelper.addPostParam("length", apron.getLength());
        callHelper.addPostParam("lastCleaned", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(apron.getLastCleaned()));
        // The EU-regulations flag is sent as 1 when true and 0 when false.
        callHelper.addPostParam("regulations", apron.getMeetsEURegs() ? 1 : 0);
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        ApiResponse<Apron> response;
        try
        {
            response = callHelper.processCall("apron/update/");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot update an apron", e);
            return connectionErrorResponse();
        }
        if (response.isSuccess())
        {
            try
            {
                // A successful reply holds the updated apron in the id-keyed "message" object; the
                // first one parsed is returned, marked not archived.
                List<Apron> uniqueApron = processAprons(callHelper.getResponseJson(), false);
                if (uniqueApron.size() == 0)
                    return new ApiResponse<>();

                response.setData(uniqueApron.get(0));
            }
            catch (JSONException|NullPointerException e)
            {
                Log.e(TAG, "Cannot parse apron data", e);
                return new ApiResponse<>();
            }
        }
        else
        {
            // On failure the server's "message" replaces the error text. optString returns an
            // empty string when the key is missing, so the error text can end up empty.
            response.setErrorMessage(callHelper.getResponseJson().optString("message"));
        }
        return response;
    }

    //**********************************************************************************************************************************
    /*
    * Call to add a new test.
    * It returns the added test object if success.
    */
    //**********************************************************************************************************************************

    public ApiResponse<ApronTest> addTest(ApronTest test, String apronId)
    {
        // Posts one inspection result for the given apron. The four appearance fields send the
        // codes of the test's assessments.
        ApiCallHelper<ApronTest> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.addPostParam("code", GalsalixApplication.getAccountManager().getUser().getCode());
        callHelper.addPostParam("apronID", apronId);
        callHelper.addPostParam("frontVisualAppear", test.getFrontVisualAppearance().getCode());
        callHelper.addPostParam("frontRadioAppear", test.getFrontRadiographicAppearance().getCode());
        callHelper.addPostParam("backVisualAppear", test.getBackVisualAppearance().getCode());
        callHelper.addPostParam("backRadioAppear", test.getBackRadiographicAppearance().getCode());
        // Pass, fail and review go as three separate 1/0 fields. A test with only isPass true
        // sends aPass=1, aFail=0 and aReview=0; this method does not check that exactly one flag
        // is set.
        callHelper.addPostParam("aPass", test.isPass() ? 1 : 0);
        callHelper.addPostParam("aFail", test.isFail() ? 1 : 0);
        callHelper.addPostParam("aReview", test.isReview() ? 1 : 0);
        callHelper.addPostParam("testComment", test.getComment());
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        ApiResponse<ApronTest> response;
        try
        {
            response = callHelper.processCall("apron/test/add/");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot add a test", e);
            return connectionErrorResponse();
        }
        if (response.isSuccess())
        {
            try
            {
                // The reply's id-keyed "message" object is flattened by processTests, and its
                // first test is returned as the newly added one.
                List<ApronTest> uniqueTest = processTests(callHelper.getResponseJson());
                // An empty "message" object returns a new ApiResponse with no data instead of
                // throwing on get(0).
                if (uniqueTest.size() == 0)
                    return new ApiResponse<>();

                response.setData(uniqueTest.get(0));
            }
            catch (JSONException|NullPointerException e)
            {
                Log.e(TAG, "Cannot parse test data", e);
                return new ApiResponse<>();
            }
        }
        return response;
    }

    //**********************************************************************************************************************************
    /*
    * Call to get the tests of an apron.
    * It returns the list of test objects if success.
    */
    //**********************************************************************************************************************************

    public ApiResponse<List<ApronTest>> getTests(String apronId)
    {
        // Fetches every test of one apron; the list comes back as an id-keyed object and is
        // flattened by processTests.
        ApiCallHelper<List<ApronTest>> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.addPostParam("code", GalsalixApplication.getAccountManager().getUser().getCode());
        callHelper.addPostParam("apronID", apronId);
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        ApiResponse<List<ApronTest>> response;
        try
        {
            response = callHelper.processCall("apron/test/id/");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot get apron tests", e);
            return connectionErrorResponse();
        }
        if (response.isSuccess())
        {
            try
            {
                // The list keeps the key order of the reply object, and the ids used as keys are
                // not kept.
                response.setData(processTests(callHelper.getResponseJson()));
            }
            catch (JSONException|NullPointerException e)
            {
                Log.e(TAG, "Cannot parse test data", e);
                return new ApiResponse<>();
            }
        }
        return response;
    }

    //**********************************************************************************************************************************
    /*
    * Call to request an apron repair.
    * If this call was successful, the success message sent back by the server is returned as data.
    */
    //**********************************************************************************************************************************

    public ApiResponse<String> requestRepair(String apronId, String message)
    {
        // Repair and replacement requests send the same three fields and differ only in endpoint.
        // On success data holds the server's confirmation text.
        ApiCallHelper<String> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.addPostParam("code", GalsalixApplication.getAccountManager().getUser().getCode());
        callHelper.addPostParam("apronID", apronId);
        callHelper.addPostParam("userMessage", message);
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        ApiResponse<String> response;
        try
        {
            // The user's free-text message is sent as userMessage exactly as given.
            response = callHelper.processCall("apron/repair/");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot request apron repair", e);
            return connectionErrorResponse();
        }
        if (response.isSuccess())
        {
            try
            {
                response.setData(callHelper.getResponseJson().getString("message"));
            }
            catch (JSONException e)
            {
                Log.e(TAG, "Cannot parse request repair response message", e);
                return new ApiResponse<>();
            }
        }
        return response;
    }

    //**********************************************************************************************************************************
    /*
    * Call to request an apron replacement.
    * If this call was successful, the success message sent back by the server is returned as data.
    */
    //**********************************************************************************************************************************

    public ApiResponse<String> requestReplacement(String apronId, String message)
    {
        // Same payload as requestRepair, posted to the replacement endpoint instead.
        ApiCallHelper<String> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.addPostParam("code", GalsalixApplication.getAccountManager().getUser().getCode());
        callHelper.addPostParam("apronID", apronId);
        callHelper.addPostParam("userMessage", message);
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        ApiResponse<String> response;
        try
        {
            response = callHelper.processCall("apron/replace/");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot request apron repair", e);
            return connectionErrorResponse();
        }
        if (response.isSuccess())
        {
            try
            {
                // The server's "message" text becomes the data; a reply without it returns a new
                // ApiResponse with no data.
                response.setData(callHelper.getResponseJson().getString("message"));
            }
            catch (JSONException e)
            {
                Log.e(TAG, "Cannot parse request repair response message", e);
                return new ApiResponse<>();
            }
        }
        return response;
    }

    //**********************************************************************************************************************************
    /*
    * Call to set/unset user for notification.
    * If the call was successful, the object returned will be parsed with Gson.
    */
    //**********************************************************************************************************************************

    public ApiResponse<User> toggleUserNotification()
    {
        // Sends only the user's code. The helper decodes the reply's "message" into the updated
        // User, so the caller gets the notification state the server now holds.
        ApiCallHelper<User> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        callHelper.addPostParam("code", GalsalixApplication.getAccountManager().getUser().getCode());
        callHelper.setResponseDataType(new TypeToken<User>(){}.getType(), gson, "message");
        try
        {
            return callHelper.processCall("user/notification/");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot toggle user notification", e);
            return connectionErrorResponse();
        }
    }

    //**********************************************************************************************************************************
    /*
    * Call to start a full apron report generation. If successful, the message sent back by the server is returned as data.
    */
    //**********************************************************************************************************************************

    public ApiResponse<String> generateFullApronReport()
    {
        // Asks the server to generate a report covering the user's aprons. Data holds the server's
        // message text, not the report itself.
        ApiCallHelper<String> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        callHelper.addPostParam("code", GalsalixApplication.getAccountManager().getUser().getCode());
        ApiResponse<String> response;
        try
        {
            response = callHelper.processCall("aprons/report/");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot generate full apron report", e);
            return connectionErrorResponse();
        }
        if (response.isSuccess())
        {
            try
            {
                response.setData(callHelper.getResponseJson().getString("message"));
            }
            catch (JSONException e)
            {
                Log.e(TAG, "Invalid response data", e);
                return new ApiResponse<>();
            }
        }
        return response;
    }

    //**********************************************************************************************************************************
    /*
    * Call to start a report generation for a single apron. If successful, the message sent back by the server is returned as data.
    */
    //**********************************************************************************************************************************

    public ApiResponse<String> generateApronReport(String apron_id)
    {
        // Same as generateFullApronReport, limited to the apron whose id is sent as apronID.
        ApiCallHelper<String> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        callHelper.addPostParam("code", GalsalixApplication.getAccountManager().getUser().getCode());
        callHelper.addPostParam("apronID", apron_id);
        ApiResponse<String> response;
        try
        {
            response = callHelper.processCall("apron/report/");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot generate apron report", e);
            return connectionErrorResponse();
        }
        if (response.isSuccess())
        {
            try
            {
                response.setData(callHelper.getResponseJson().getString("message"));
            }
            catch (JSONException e)
            {
                Log.e(TAG, "Invalid response data", e);
                return new ApiResponse<>();
            }
        }
        return response;
    }

    //**********************************************************************************************************************************
    /*
    * Call to update the user password. If successful, a success message is returned and given back.
    * The server first checks the current password through the login call; a refusal is returned as it is.
    */
    //**********************************************************************************************************************************

    public ApiResponse<String> updateUserPassword(String current_pass, String new_pass)
    {
        // Re-runs login with the stored email and the supplied current password. Only its success
        // flag is used; the User it may return is discarded.
        ApiResponse check = login(GalsalixApplication.getAccountManager().getUser().getEmail(), current_pass);
        // A failed check is returned as the result, so the caller sees login's error text (the
        // server's message or the connection error) and the change request is never sent. The raw
        // type lets the ApiResponse<User> be returned as ApiResponse<String>.
        if (!check.isSuccess())
            return check;
        // Runs only after the check passed, so a successful change always makes two requests in
        // sequence.
        ApiCallHelper<String> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        callHelper.addPostParam("code", GalsalixApplication.getAccountManager().getUser().getCode());
        callHelper.addPostParam("newPass", new_pass);
        ApiResponse<String> response;
        try
        {
            response = callHelper.processCall("user/password/change/");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot update user password", e);
            return connectionErrorResponse();
        }
        if (response.isSuccess())
        {
            try
            {
                response.setData(callHelper.getResponseJson().getString("message"));
            }
            catch (JSONException e)
            {
                Log.e(TAG, "Invalid response data", e);
                return new ApiResponse<>();
            }
        }
        return response;
    }

    //**********************************************************************************************************************************
    /*
    * Call to export a comma seperated value list of aprons. If successful, a success message is returned and given back.
    */
    //**********************************************************************************************************************************

    public ApiResponse<String> exportApronsCsv(List<Apron> aprons)
    {
        ApiCallHelper<String> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        callHelper.addPostParam("code", GalsalixApplication.getAccountManager().getUser().getCode());
        // Each apron contributes String.valueOf(getNumber()) and "," is passed as the separator,
        // so aprons numbered 3, 7 and 12 are sent as "3,7,12".
        callHelper.addPostParam("apronIDs", StringUtils.join(aprons,",", apron -> String.valueOf(apron.getNumber())));
        ApiResponse<String> response;
        try
        {
            response = callHelper.processCall("aprons/csv/");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot update user password", e);
            return connectionErrorResponse();
        }
        if (response.isSuccess())
        {
            try
            {
                // Data is the server's message text; the exported file itself is not part of the
                // response.
                response.setData(callHelper.getResponseJson().getString("message"));
            }
            catch (JSONException e)
            {
                Log.e(TAG, "Invalid response data", e);
                return new ApiResponse<>();
            }
        }
        return response;
    }

    //**********************************************************************************************************************************
    /*
    * Call to upload an image to the backend. The image is provided as byte array of the image, converted in Base64
    * and prefixed as a JPEG data URI.
    */
    //**********************************************************************************************************************************

    public ApiResponse<List<String>> uploadApronImage(String apronId, String imageName, byte[] image_bytes)
    {
        // Uploads one apron image. The server's reply "message" is decoded by the helper into a
        // list of strings with the shared Gson.
        ApiCallHelper<List<String>> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        callHelper.addPostParam("code", GalsalixApplication.getAccountManager().getUser().getCode());
        callHelper.addPostParam("apronID", apronId);
        callHelper.addPostParam("imageName", imageName);
        // The raw bytes are Base64-encoded with Android's DEFAULT flags, and the JPEG data-URI
        // prefix is put in front, so the field is the prefix followed directly by the encoded
        // text.
        byte[] encoded = Base64.encode(image_bytes, Base64.DEFAULT);
        callHelper.addPostParam("imageBase64", IMAGE_UPLOAD_CONTENT_PREFIX + new String(encoded));
        callHelper.setResponseDataType(new TypeToken<List<String>>(){}.getType(), gson, "message");
        try
        {
            return callHelper.processCall("apron/image/add/");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot upload apron image", e);
            return connectionErrorResponse();
        }
    }

    //**********************************************************************************************************************************
    /*
    * Call to remove an image from the backend, given the image filename.
    * If the call was successful, the object returned will be parsed with Gson.
    */
    //**********************************************************************************************************************************

    public ApiResponse<List<String>> removeApronImage(String apon_id, String image_name)
    {
        // Deletes one image by the file name given. As with uploads, the reply's "message" is
        // decoded by the helper into a list of strings.
        ApiCallHelper<List<String>> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        callHelper.addPostParam("code", GalsalixApplication.getAccountManager().getUser().getCode());
        callHelper.addPostParam("apronID", apon_id);
        callHelper.addPostParam("imageName", image_name);
        callHelper.setResponseDataType(new TypeToken<List<String>>(){}.getType(), gson, "message");
        try
        {
            return callHelper.processCall("apron/image/remove/");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot upload apron image", e);
            return connectionErrorResponse();
        }
    }

    //**********************************************************************************************************************************
    /*
    * Call to upload a test image to the backend. The image is provided as byte array of the image, converted in Base64
    * and prefixed as a JPEG data URI.
    */
    //**********************************************************************************************************************************

    public ApiResponse<List<String>> uploadTestImage(String apronId, int apronTestId, String imageName, byte[] imageBytes)
    {
        // Works like uploadApronImage but also sends apronTestID as the given int, tying the image
        // to one test of the apron.
        ApiCallHelper<List<String>> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        callHelper.addPostParam("code", GalsalixApplication.getAccountManager().getUser().getCode());
        callHelper.addPostParam("apronID", apronId);
        callHelper.addPostParam("apronTestID", apronTestId);
        callHelper.addPostParam("imageName", imageName);
        // Same encoding as for apron images: DEFAULT Base64 text behind the JPEG data-URI prefix.
        byte[] encoded = Base64.encode(imageBytes, Base64.DEFAULT);
        callHelper.addPostParam("imageBase64", IMAGE_UPLOAD_CONTENT_PREFIX + new String(encoded));
        callHelper.setResponseDataType(new TypeToken<List<String>>(){}.getType(), gson, "message");
        try
        {
            return callHelper.processCall("apron/test/image/add/");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot upload apron test image", e);
            return connectionErrorResponse();
        }
    }

    //**********************************************************************************************************************************
    /*
    * Call to retrieve the list of uploaded images of an apron test.
    * If success, list of strings of the image names is returned.
    */
    //**********************************************************************************************************************************

    public ApiResponse<List<String>> getApronTestImages(String apronId, int apronTestId)
    {
        // Lists the images of one test. Unlike getApronImages, decoding is left to the helper
        // through setResponseDataType, keyed on "message".
        ApiCallHelper<List<String>> callHelper = new ApiCallHelper<>(baseUrl);
        callHelper.addPostParam("code", GalsalixApplication.getAccountManager().getUser().getCode());
        callHelper.addPostParam("apronID", apronId);
        callHelper.addPostParam("apronTestID", apronTestId);
        callHelper.setMethod(ApiCallHelper.HTTPMethod.POST);
        callHelper.setHttpPostDataType("application/x-www-form-urlencoded");
        callHelper.setResponseDataType(new TypeToken<List<String>>(){}.getType(), gson, "message");
        try
        {
            return callHelper.processCall("apron/test/images");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot get list of aprons", e);
            return connectionErrorResponse();
        }
    }

    //**********************************************************************************************************************************
    /*
    * Function converting apron JSON data in a list of apron objects.
    */
    //**********************************************************************************************************************************

    private List<Apron> processAprons(JSONObject json_data, boolean is_archive) throws NullPointerException, JSONException
    {
        // Flattens the reply's "message" object, whose keys are apron ids and whose values are
        // apron objects, into a list. The keys themselves are not kept.
        List<Apron> aprons = new ArrayList<>();
        // optJSONObject returns null if "message" is missing or not an object. The keys() call
        // below then throws NullPointerException, and every caller catches it and returns a new
        // ApiResponse. A null json_data fails the same way.
        JSONObject aprons_map_json = json_data.optJSONObject("message");
        Iterator<String> it = aprons_map_json.keys();
        while (it.hasNext())
        {
            String apron_id = it.next();
            // Each value is re-serialised and decoded with the shared Gson, so apron fields get
            // the loose integer, decimal and boolean reading and only @Expose fields are filled.
            Apron apron = gson.fromJson(aprons_map_json.get(apron_id).toString(), Apron.class);
            // The archived flag comes from the caller, not from the JSON, so archive lists and
            // active lists are marked by which method asked for them.
            apron.setArchived(is_archive);
            aprons.add(apron);
        }
        return aprons;
    }

    //**********************************************************************************************************************************
    /*
    * Function converting test JSON data in a list of test objects.
    */
    //**********************************************************************************************************************************

    private List<ApronTest> processTests(JSONObject jsonData) throws NullPointerException, JSONException
    {
        // Same flattening as processAprons for test objects. There is no archive flag to set, and
        // the id keys are dropped.
        List<ApronTest> tests = new ArrayList<>();
        // A missing or non-object "message" gives null here, and keys() throws
        // NullPointerException, which both callers catch.
        JSONObject tests_map_json = jsonData.optJSONObject("message");
        Iterator<String> it = tests_map_json.keys();
        while (it.hasNext())
        {
            String key = it.next();
            // Each test object is decoded with the shared Gson, so its integer and boolean fields
            // follow the same loose rules as apron fields.
            tests.add(gson.fromJson(tests_map_json.get(key).toString(), ApronTest.class));
        }
        return tests;
    }
}
