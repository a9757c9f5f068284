/*
 * Pins down the reply rules the account screens rely on, using a local HttpServer whose request
 * path picks the HTTP code and the body. The tests cover which bodies ApiCallHelper counts as
 * success, how forms are sent, how empty or mismatched data and error messages come back, and how
 * the API's Gson and UserData's parcel handle loose values. Each test gets a new server on a free
 * loopback port, started before the test and stopped after it, besides the stub server that
 * AppTestBase resets.
 */
package com.galsalix.galsalix_android;

import android.os.Parcel;

import com.galsalix.galsalix_android.account.User;
import com.galsalix.galsalix_android.account.UserData;
import com.galsalix.galsalix_android.api.GalsalixApi;
import com.galsalix.galsalix_android.login.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import uk.co.syrodex.common.api.ApiCallHelper;
import uk.co.syrodex.common.api.ApiResponse;
import uk.co.syrodex.common.api.util.ActivityUtils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the account screens rest on: ApiCallHelper's replies, GalsalixApi's parsing, UserData's parcel. */
public class ApiRulesTest extends AppTestBase {

    /** Answers GET /CODE/BODY with that HTTP code and body, as other servers might answer; /echo tells what it got. */
    private HttpServer server;

    @Before
    public void startReplyServer() throws IOException {
        // Port 0 asks the system for any free port; url reads back the port it chose.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // With limit 3, "/200/a/b" splits into "", "200" and "a/b", so a body may contain
            // slashes; "/200/" gives an empty body.
            String[] path = exchange.getRequestURI().getPath().split("/", 3);
            byte[] body = path[2].getBytes(UTF_8);
            // A length of -1 tells HttpServer that no body follows, which is how an empty reply is
            // made; 0 would mean chunked.
            exchange.sendResponseHeaders(Integer.parseInt(path[1]), body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // The longer context wins over "/", so /echo never reaches the code-and-body handler.
        server.createContext("/echo", exchange -> {
            JsonObject echo = new JsonObject();
            echo.addProperty("success", true);
            // Puts the method, the Content-Type and the raw body on one line, separated by spaces,
            // for example POST, the urlencoded type, then the email parameter.
            echo.addProperty("echo", exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] body = echo.toString().getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopReplyServer() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private ApiResponse<Object> reply(int code, String body) throws IOException {
        // URLEncoder turns spaces into "+", which a path keeps as a literal plus, so they become
        // %20; getPath decodes the result back to the body.
        return new ApiCallHelper<>(url()).processCall(code + "/" + URLEncoder.encode(body, "UTF-8").replace("+", "%20"));
    }

    @Test
    public void successRules() throws IOException {
        // Success needs success true, or a status of the integer 1, the integer 201 or the string
        // "1"; a boolean true status passes even with success false. An empty body also counts as
        // success.
        String[] succeed = {"{\"success\":true}", "{\"status\":1}", "{\"status\":201}", "{\"status\":\"1\"}",
                "{\"status\":true,\"success\":false}", ""};
        // Everything else fails: a body with neither field, status 300, the string "201", the
        // number 1.0, and text that is not JSON. Since {"status":0,"success":true} fails, a
        // present status overrides success.
        String[] fail = {"{\"success\":false}", "{\"data\":[]}", "{\"status\":0}", "{\"status\":300}", "{\"status\":\"201\"}",
                "{\"status\":1.0}", "{\"status\":0,\"success\":true}", "not json"};
        for (String body : succeed) {
            assertTrue(body, reply(200, body).isSuccess());
        }
        for (String body : fail) {
            assertFalse(body, reply(200, body).isSuccess());
        }
        // A 404 fails even with success true in the body, so the HTTP code is checked as well.
        assertFalse(reply(404, "{\"success\":true}").isSuccess());
    }

    /** What /echo got from a call with the email param, the method and data type, and with a file when upload. */
    private String echo(ApiCallHelper.HTTPMethod method, String type, boolean upload) throws IOException {
        ApiCallHelper<Object> helper = new ApiCallHelper<>(url());
        helper.setMethod(method);
        helper.setHttpPostDataType(type);
        helper.addPostParam("email", EMAIL);
        // With upload set, the bytes go in as post data of that type, so the multipart call
        // carries a file besides the email parameter.
        if (upload) helper.setPostData(type, new byte[]{1, 2});
        helper.processCall("echo");
        // optString gives "" when the reply has no echo field.
        return helper.getResponseJson().optString("echo");
    }

    @Test
    public void formsAreSentUrlEncodedWithTheirMethod() throws IOException {
        // The leading space joins the method to the rest; the "@" in the address is sent as %40.
        String form = " application/x-www-form-urlencoded email=anna.price%40example.org";
        assertEquals("POST" + form, echo(ApiCallHelper.HTTPMethod.POST, ApiCallHelper.MEDIA_FORM_X_WWW_FORM_URL_ENCODED, false));
        assertEquals("PATCH" + form, echo(ApiCallHelper.HTTPMethod.PATCH, ApiCallHelper.MEDIA_FORM_X_WWW_FORM_URL_ENCODED, false));
        // A null data type is sent as the urlencoded form.
        assertEquals("POST" + form, echo(ApiCallHelper.HTTPMethod.POST, null, false));
        String upload = echo(ApiCallHelper.HTTPMethod.PATCH, ApiCallHelper.MEDIA_FORM_MULTIPART, true);
        // Only the start is checked, since a multipart Content-Type goes on with a boundary
        // parameter.
        assertTrue(upload, upload.startsWith("PATCH multipart/form-data"));
    }

    @Test
    public void emptyRepliesHaveNoDataAndMismatchedDataFails() throws IOException {
        ApiCallHelper<List<String>> helper = new ApiCallHelper<>(url(), true, "names", RuntimeEnvironment.getApplication());
        // The reply's "message" field is parsed as List<String> into getData.
        helper.setResponseDataType(new TypeToken<List<String>>(){}.getType(), new Gson(), "message");
        assertEquals(Arrays.asList("a"), helper.processCall("200/" + URLEncoder.encode("{\"success\":true,\"message\":[\"a\"]}", "UTF-8")).getData());
        // An empty body succeeds with null data instead of failing the parse.
        ApiResponse<List<String>> empty = helper.processCall("200/");
        assertTrue(empty.isSuccess());
        assertNull(empty.getData());
        // A message of the wrong shape, a string where a list is expected, fails the whole call
        // even though success is true.
        assertFalse(helper.processCall("200/" + URLEncoder.encode("{\"success\":true,\"message\":\"none\"}", "UTF-8")).isSuccess());
    }

    @Test
    public void errorMessages() throws IOException {
        // error_message is read even from a 200 reply that is not a success.
        assertEquals("Refused", reply(200, "{\"success\":false,\"error_message\":\"Refused\"}").getErrorMessage());
        ApiResponse<Object> notFound = reply(404, "{\"error_message\":\"Not found\"}");
        assertEquals("Not found", notFound.getErrorMessage());
        assertEquals(404, notFound.getHttpResponseCode());
        // A blank message counts as none, and so does an HTML body.
        assertNull(reply(500, "{\"error_message\":\" \"}").getErrorMessage());
        assertNull(reply(502, "<html>Bad gateway</html>").getErrorMessage());

        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // With no message, the dialog falls back to the api_error_message string.
        ActivityUtils.showApiCallErrorDialog(activity, new ApiResponse<>(false));
        assertEquals(activity.getString(R.string.api_error_message), dialogMessage());

        GalsalixApi api = new GalsalixApi();
        // A refused sign-in whose reply is no JSON is a failure, not a crash.
        ReflectionHelpers.setField(api, "baseUrl", url() + "502/");
        assertFalse(api.login(EMAIL, PASSWORD).isSuccess());
        ReflectionHelpers.setField(api, "baseUrl", url());
        // With the server stopped nothing listens, so both calls report the connection_error
        // string instead of throwing.
        server.stop(0);
        assertEquals(activity.getString(R.string.connection_error), api.login(EMAIL, PASSWORD).getErrorMessage());
        assertEquals(activity.getString(R.string.connection_error), api.forgottenPassword(EMAIL).getErrorMessage());
    }

    @Test
    public void lenientNumbersAndBooleans() {
        // The Gson inside the app's API, read by reflection, holds the lenient adapters under
        // test.
        Gson gson = ReflectionHelpers.getField(GalsalixApplication.getApi(), "gson");
        // "7" becomes 7, "3.5" becomes 0 instead of failing, and a null notificationsEnabled stays
        // null.
        UserData data = gson.fromJson("{\"userID\":\"7\",\"trustID\":5,\"dhID\":\"3.5\",\"notificationsEnabled\":null}", UserData.class);
        assertEquals(Integer.valueOf(7), data.getUserID());
        assertEquals(Integer.valueOf(5), data.getTrustID());
        assertEquals(Integer.valueOf(0), data.getDhID());
        assertNull(data.getNotificationsEnabled());
        // A single comma is read as the decimal point, so "12,5" becomes 12.5; more than one comma
        // gives null.
        assertEquals(new BigDecimal("12.5"), gson.fromJson("\"12,5\"", BigDecimal.class));
        assertEquals(new BigDecimal("0.35"), gson.fromJson("0.35", BigDecimal.class));
        assertNull(gson.fromJson("\"1,234,5\"", BigDecimal.class));
        // Only 1, "1", true and "true" mean yes; the match is case-sensitive, so "TRUE" and "yes"
        // mean no.
        for (String yes : new String[]{"1", "\"1\"", "true", "\"true\""}) {
            assertTrue(yes, gson.fromJson("{\"notificationsEnabled\":" + yes + "}", User.class).isNotificationsEnabled());
        }
        for (String no : new String[]{"0", "\"0\"", "false", "\"TRUE\"", "\"yes\""}) {
            assertFalse(no, gson.fromJson("{\"notificationsEnabled\":" + no + "}", User.class).isNotificationsEnabled());
        }
    }

    private static UserData throughParcel(UserData data) {
        // After writing, setDataPosition(0) rewinds the parcel; without it, createFromParcel would
        // start reading past the written data.
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return UserData.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void userDataParcelRoundTrip() {
        signIn();
        // signIn stores the stub server's seeded user, whose data holds three hospitals.
        UserData data = GalsalixApplication.getApi().getUser().getData();
        assertEquals(3, data.getHospitals().size());
        // Comparing Gson trees checks every serialized field without UserData needing equals.
        assertEquals(new Gson().toJsonTree(data), new Gson().toJsonTree(throughParcel(data)));

        // A null trust ID and company name come back null, dhID keeps 3, and a null hospital-name
        // list comes back empty.
        data.setTrustID(null);
        data.setCompanyName(null);
        data.setHospitalNames(null);
        UserData copy = throughParcel(data);
        assertNull(copy.getTrustID());
        assertNull(copy.getCompanyName());
        assertEquals(Integer.valueOf(3), copy.getDhID());
        assertTrue(copy.getHospitalNames().isEmpty());
    }
}
