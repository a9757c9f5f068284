/*
 * Builds and starts intents that pass content to other apps: an email draft, a direct phone call,
 * a viewer for a PDF, DOC or DOCX file, a URL, a map location, plain text for one named app, and a
 * send of several attachments. The three file viewers share one path: the path becomes a File,
 * shareableUri turns it into a content uri of the app's FileProvider on API 24 and up, or a file
 * uri otherwise, read grant flags are added, and a chooser is started. Where the launch sits in a
 * try, a missing handler returns false; elsewhere the exception reaches the caller. All methods
 * are static and share no state but the log tag.
 */
package uk.co.syrodex.common.util;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class ShareUtils {
    private static final String TAG = "ShareUtils";

    /**
     * The mailto: data limits the chooser to apps that handle email. EXTRA_EMAIL takes a String
     * array, so the one recipient is wrapped in a one-element array. A null title falls back to
     * the string resource.
     */
    public static void sendEmail(Context context, String emailToSendTo, String subject, String message, String title){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("message/rfc822");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailToSendTo});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(emailIntent, title == null ? context.getString(R.string.email_send_share_title) : title));
    }

    /**
     * ACTION_CALL dials at once, with no confirmation step. When the permission is not granted the
     * method returns without doing anything, so the caller gets no sign that no call was made. The
     * number is appended as is, so "0123" becomes tel:0123.
     */
    @RequiresPermission(Manifest.permission.CALL_PHONE)
    public static void callPhoneNumber(Context context, String phoneNumber){
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNumber));
            context.startActivity(callIntent);
        }
    }

    public static boolean sharePdf(@NonNull Context context, @NonNull String pdfPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the viewer start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = shareableUri(context, new File(pdfPath));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The read flag on the intent gives the viewer access to the content uri that
            // shareableUri returns on these versions.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.grantUriPermission(context.getPackageName(), uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/pdf");
        Intent chooserIntent = Intent.createChooser(intent, "Open a pdf file");
        // The chooser is the intent that is actually started, so the read grant is also put on it.
        chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // When no app can show a PDF, the failure is logged and false is returned instead of
            // the exception.
            context.startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Cannot share a PDF file", e);
            return false;
        }

        return true;
    }

    /**
     * On API 24 and up a file uri may not leave the app, so the file goes out as a content uri of
     * the FileProvider that the app declares, when it declares one.
     */
    private static Uri shareableUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Reads the providers declared in this app's own manifest.
                ProviderInfo[] providers = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
                // providers is null when the app declares none, so the loop runs over an empty
                // array and falls through to the file uri.
                for (ProviderInfo provider : providers != null ? providers : new ProviderInfo[0]) {
                    // The match is on the exact class name, so a provider declared under a
                    // subclass's name does not match.
                    if (FileProvider.class.getName().equals(provider.name)) {
                        // FileProvider throws IllegalArgumentException if the file lies outside
                        // the paths configured for that authority; nothing here catches it.
                        return FileProvider.getUriForFile(context, provider.authority, file);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Cannot read the app's providers", e);
            }
        }
        // Reached below API 24, when no FileProvider is declared, or when the lookup failed.
        return Uri.fromFile(file);
    }

    /**
     * Follows the same path as sharePdf, with the application/msword type.
     */
    public static boolean shareDoc(Context context, String docPath){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = shareableUri(context, new File(docPath));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.grantUriPermission(context.getPackageName(), uri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/msword");
        Intent chooserIntent = Intent.createChooser(intent, "Open a doc file");
        try{
            context.startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Cannot share a DOC file", e);
            return false;
        }
        return true;
    }

    /**
     * Follows the same path as sharePdf, with the DOCX type.
     */
    public static boolean shareDocx(Context context, String docxPath){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = shareableUri(context, new File(docxPath));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.grantUriPermission(context.getPackageName(), uri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        Intent chooserIntent = Intent.createChooser(intent, "Open a docx file");
        try{
            context.startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Cannot share a DOCX file", e);
            return false;
        }
        return true;
    }

    public static boolean shareUrl(Context context, String googleDocUrl){
        // The string is parsed as given, with no scheme added, unlike shareWebsite.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleDocUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent chooserIntent = Intent.createChooser(intent, "Open a file");
        try{
            context.startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Cannot share file", e);
            return false;
        }
        return true;
    }

    public static void shareWebsite(Context context, String websiteUrl){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url;
        if (!websiteUrl.startsWith("http://") && !websiteUrl.startsWith("https://")) {
            url = "http://" + websiteUrl;
        } else {
            url = websiteUrl;
        }
        intent.setData(Uri.parse(url));
        // Started with no chooser and no catch, so a missing browser throws to the caller.
        context.startActivity(intent);
    }

    public static boolean openGoogleMaps(double latitude, double longitude, boolean showLabel, String label, Context context){
        // label is only read when showLabel is true, so it may be null otherwise.
        String captionStr = showLabel ? label.replace(' ', '+') : null;
        // With a label, lat 51.5, lng -0.12 and label "Main St" give
        // "geo:0,0?q=51.5,-0.12(Main+St)"; without one they give "geo:51.5,-0.12".
        Uri uri = showLabel ?
                Uri.parse("geo:0,0?q=" + latitude + "," + longitude + "(" + captionStr + ")") :
                Uri.parse("geo:" + latitude + "," + longitude);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        // Setting the package sends the intent only to that app, so when it is missing the
        // exception leads to false.
        intent.setPackage("com.google.android.apps.maps");
        try{
            context.startActivity(intent);
        } catch (ActivityNotFoundException e){
            Log.e(TAG, "Cannot open Google Maps", e);
            return false;
        }
        return true;
    }

    public static boolean shareOnFacebook(String message, Context context){
        PackageManager pm = context.getPackageManager();
        // A non-null launch intent is taken as proof of install, so an app that is installed but
        // has no launcher activity counts as absent and false is returned.
        boolean appInstalled = (pm.getLaunchIntentForPackage("com.facebook.katana") != null);
        if (appInstalled) {
            Intent myIntent = new Intent();
            myIntent.setAction(Intent.ACTION_SEND);
            myIntent.setType("text/plain");
            myIntent.setPackage("com.facebook.katana");
            myIntent.putExtra(Intent.EXTRA_TEXT, "http://www.sample-app.example");
            context.startActivity(myIntent);
            return true;
        } else {
            return false;
        }
    }

    public static boolean shareOnTwitter(String message, Context context){
        PackageManager pm = context.getPackageManager();
        // Same install check as shareOnFacebook; when it passes, the message goes as EXTRA_TEXT to
        // that package alone.
        boolean appInstalled = (pm.getLaunchIntentForPackage("com.twitter.android") != null);
        if (appInstalled){
            Intent myIntent=new Intent();
            myIntent.setAction(Intent.ACTION_SEND);
            myIntent.setType("text/plain");
            myIntent.setPackage("com.twitter.android");
            myIntent.putExtra(Intent.EXTRA_TEXT, message);
            context.startActivity(myIntent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null attachment is not skipped: it becomes a one-element list holding null.
     */
    public static boolean share (String subject, String text, Uri attachment, String chooserTitle, Context context) {
        ArrayList<Uri> attachments = new ArrayList<>();
        attachments.add(attachment);
        return share(subject, text, attachments, chooserTitle, context);
    }

    public static boolean share (String subject, String text, ArrayList<Uri> attachments, String chooserTitle, Context context) {
        // SEND_MULTIPLE is used even for one attachment, so both overloads share one intent shape.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        if(subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if(text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if(attachments != null) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        }
        intent.setType("*/*");
        context.startActivity(Intent.createChooser(intent, chooserTitle == null ? "Select an app" : chooserTitle));
        // Always true; a failure to start throws instead of returning false.
        return true;
    }
}
