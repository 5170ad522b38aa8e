/*
 * Checks a remote content service for a newer published content database, downloads it as a zip,
 * unzips it, re-encrypts it with SQLCipher under a device-derived key and moves it over the app's
 * current database file. The constructor reads the chosen server from preferences into static URL
 * and credential fields, which every instance shares; the last instance built decides them.
 * isContentUpdateAvialable must run first: it builds the pinned HTTP client and stores the
 * metadata in the static contentInfo, and isContentDownload relies on both. The jsonResponse field
 * carries the last JSON body between the HTTP helpers and their callers.
 */
package com.torleno.commonandroid.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.torleno.commonandroid.db.ContentUpdateInfo;

import java.io.File;
import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;

import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class ContentUpdateManager {

    /**
     * Name the encrypted database is renamed to, inside the app's databases directory.
     */
    public static final String DB_FILE_NAME = "iMDX.sqlite";
    /**
     * Used both as the alias of the attached encrypted database and as the base name of its
     * temporary file.
     */
    public static final String TEMP_ENCRYPTED_DB = "temp_Encrypted_IMDX";
    private static final String DB_ZIP_FILE_NAME = "iMDX.zip";
    private static final String ZIP_FILE_FORMAT = ".zip";
    /**
     * Format string taking the package name, e.g. "com.example.app" gives
     * "/data/data/com.example.app/databases/"; the trailing slash lets file names be appended by
     * plain concatenation.
     */
    private static final String DB_FILE_PATH = "/data/data/%s/databases/";
    private static final String MAINT_USERNAME = "<USERNAME>";
    private static final String PROD_USERNAME = "<USERNAME>";
    private static final String TEST_USERNAME = "<USERNAME>";
    private static final String QA_USERNAME = "<USERNAME>";
    private static final String PRE_USERNAME = "<USERNAME>";
    private static final String MAINT_PASSWORD = "<PASSWORD>";
    private static final String PROD_PASSWORD = "<PASSWORD>";
    private static final String TEST_PASSWORD = "<PASSWORD>";
    private static final String QA_PASSWORD = "<PASSWORD>";
    private static final String PRE_PASSWORD = "<PASSWORD>";
    public static final String INT_SERVER_URL = "https://int.content-service.example/mcds";
    public static final String MAINT_SERVER_URL = "https://maint.content-service.example/mcds";
    public static final String PROD_SERVER_URL = "https://www.content-service.example/mcds";
    public static final String QA_SERVER_URL = "https://qa.content-service.example/mcds";
    public static final String PRE_SERVER_URL = "https://pre.content-service.example/mcds";
    /**
     * Appended to the selected server URL to form the metadata and content endpoints.
     */
    public static final String SERVER_URL_POSTFIX_METADATA = "/service/mcdsMeta";
    public static final String SERVER_URL_POSTFIX_CONTENT = "/service/mcdsContent";
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    public static final String SQLITE_FILE_FORMAT = ".sqlite";
    /**
     * Static, so the metadata fetched by one instance is what every instance downloads against.
     */
    public static ContentUpdateInfo contentInfo;
    Context context;
    CertificatePinner certPinner;
    /**
     * Last JSON body received; post sets it to null when a file stream was written instead.
     */
    String jsonResponse;
    String errorMessage;
    /**
     * Stays null until configureSSL runs; both HTTP helpers call through it.
     */
    OkHttpClient okHttpClient;
    Handler progressHandler;
    StreamToFileWriter streamWriter = new StreamToFileWriter();
    /**
     * Filled by setServer during construction and sent in every request body.
     */
    private static String defaultUsername;
    private static String defaultPassword;
    private static String defaultServerUrl;

    /**
     * Forwards the handler to the stream writer, which reports progress while the content file is
     * written.
     */
    public void setProgressHandler(Handler progressHandler) {
        streamWriter.setProgressHandler(progressHandler);
    }

    /**
     * setServer runs here, so a server change stored in preferences takes effect only for managers
     * built afterwards.
     */
    public ContentUpdateManager(Context context) {
        this.context = context;
        setServer();
    }

    public ContentUpdateInfo getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(ContentUpdateInfo contentInfo) {
        this.contentInfo = contentInfo;
    }


    /*
     *  Content Update Process
     */
    public boolean isContentUpdateAvialable() throws IOException {
        // Throws IOException if the client cannot be built, the request fails, or the status is
        // not SUCCESS; null means the response listed no items.
        contentInfo = fetchContentUpdateMetadata();
        if (contentInfo != null) {
            long prevPublishedTimeStamp = PrefUtil.getLongValue(context, PrefUtil.LAST_PUBLISHED_TIMESTAMP_KEY);
            // Example: stored timestamp 100 and published 150 gives true; 150 and 150 gives false
            // unless the key-error flag is set. After DebugCommandProcessor stores 0, any positive
            // published timestamp counts as newer.
            if (contentInfo.getFormattedPublishedTimeStamp() > prevPublishedTimeStamp || PrefUtil.getBooleanValue(context, PrefUtil.SHOULD_UPDATE_IF_DB_KEY_ERROR)) {
                return true;// we want to download new content
            }
        }
        return false;// no we don't want to change content database

    }


    /**
     * Each host accepts a connection only if its certificate chain matches one of the listed pins.
     * Any exception while building returns false, which fetchContentUpdateMetadata turns into an
     * IOException.
     */
    public boolean configureSSL() {
        try {
            certPinner = new CertificatePinner.Builder()
                    .add("www.content-service.example", "sha256/QvVdBtw4zkdnmIjOj2jODfqTLpHdHF38/81BQo2p3go=", "sha256/C6dZuS7l8mF7LWsJ20mTsxbZNzI+HnkHtatPlz5Lglw=")
                    .add("int.content-service.example", "sha256/QvVdBtw4zkdnmIjOj2jODfqTLpHdHF38/81BQo2p3go=", "sha256/C6dZuS7l8mF7LWsJ20mTsxbZNzI+HnkHtatPlz5Lglw=")
                    .add("maint.content-service.example", "sha256/QvVdBtw4zkdnmIjOj2jODfqTLpHdHF38/81BQo2p3go=")
                    .add("qa.content-service.example", "sha256/QvVdBtw4zkdnmIjOj2jODfqTLpHdHF38/81BQo2p3go=", "sha256/C6dZuS7l8mF7LWsJ20mTsxbZNzI+HnkHtatPlz5Lglw=")
                    .add("pre.content-service.example", "sha256/QvVdBtw4zkdnmIjOj2jODfqTLpHdHF38/81BQo2p3go=", "sha256/C6dZuS7l8mF7LWsJ20mTsxbZNzI+HnkHtatPlz5Lglw=")
                    .build();

            okHttpClient = new OkHttpClient.Builder().certificatePinner(certPinner).build();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Example with bundle id "B1": the zip is downloaded as "B1.sqlite.zip", unzipped to
     * "B1.sqlite", encrypted and renamed to DB_FILE_NAME, all in the databases directory. Returns
     * false when contentInfo is null or the download did not produce a file.
     */
    public boolean isContentDownload() throws IOException {
        if (contentInfo != null) {
            String contentDirName = String.format(getDbFilePath(), context.getPackageName());
            String zipFileName = contentInfo.getBundleId() + SQLITE_FILE_FORMAT + ZIP_FILE_FORMAT;
            String sqliteFileName = contentInfo.getBundleId() + SQLITE_FILE_FORMAT;
            File outputDir = new File(getContentDirname());

            // The download writes straight into this directory, so it must exist first.
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }

            File tempFile = new File(getContentDirname(), zipFileName);

            // Download the file (DB)
            boolean isFetched = fetchContent(contentInfo.getBundleId(), tempFile);
            if (isFetched) {

                Log.i(getClass().getSimpleName(), "unzip temp file");
                unzipTempFile(contentDirName, zipFileName, sqliteFileName);
                Log.i(getClass().getSimpleName(), "replace old content");
                replaceOldContent(contentDirName, sqliteFileName);
                Log.i(getClass().getSimpleName(), "save last published timestamp");
                // Saved only after unzip and replacement returned, so an exception from either
                // skips it and the next check offers the same content again.
                PrefUtil.setValue(context, PrefUtil.LAST_PUBLISHED_TIMESTAMP_KEY, contentInfo.getFormattedPublishedTimeStamp());
                Log.i(getClass().getSimpleName(), "expiration date needs update in pref");
                // Flags that the expiration date has to be refreshed from the new content.
                PrefUtil.setValue(context, PrefUtil.EXPIRATION_DATE_NEEDS_UPDATE_KEY, true);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private void replaceOldContent(String contentDirName, String sqliteFileName) throws IOException {
        // Encrypt the downloaded database and move it over the current content database

        File file = encryptedDatabaseContent(contentDirName + sqliteFileName);
        // A failed encryption throws before this rename, so the timestamp is not saved and the
        // download is retried on the next check.
        file.renameTo(new File(contentDirName + ContentUpdateManager.DB_FILE_NAME));
    }

    /**
     * Opens the plaintext file, attaches a new database keyed by device id plus package name,
     * copies everything into it with sqlcipher_export and detaches it. Returns the temporary
     * encrypted file; any failure becomes an IOException.
     */
    private File encryptedDatabaseContent(String unencryptedFile) throws IOException {
        SQLiteDatabase db = null;
        File file = new File(unencryptedFile);

        File encrptedFile = new File(getContentDirname() + TEMP_ENCRYPTED_DB + SQLITE_FILE_FORMAT);
        // Removes an earlier temporary file so the export writes into a fresh, empty database.
        if(encrptedFile.exists()){
            encrptedFile.delete();
        }
        try{
            // SQLCipher's native libraries must be loaded before any database call.
            SQLiteDatabase.loadLibs(context);
            db = SQLiteDatabase.openOrCreateDatabase(file, "", null);
            // The key is the device id with the package name appended; the replaced database can
            // only be opened with this same key.
            db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS '%s' KEY '%s'", encrptedFile.getAbsolutePath(), TEMP_ENCRYPTED_DB, DeviceUtil.getDeviceId(context)+context.getPackageName()));
            db.rawExecSQL(String.format("select sqlcipher_export('%s')", TEMP_ENCRYPTED_DB));
            db.rawExecSQL(String.format("DETACH DATABASE '%s'", TEMP_ENCRYPTED_DB));
        }catch (Exception e){
            Log.i(getClass().getSimpleName(), "Fail to encrypt database: "+ e.getMessage(), e);
            throw new IOException("Fail to encrypt database", e);
        }finally {
            if(db != null && db.isOpen()){
                db.close();
            }
            // The plaintext copy is deleted even when encryption failed, so a retry needs a fresh
            // download.
            file.delete();
        }

        return encrptedFile;
    }

    private void unzipTempFile(String contentDirName, String zipFileName, String sqliteFileName) throws IOException {
        FileUtil fu = new FileUtil();
        // Extracts into the .sqlite path next to the zip, then the zip is removed.
        fu.unzipFile(contentDirName + zipFileName, contentDirName + sqliteFileName);
        new File(contentDirName + zipFileName).delete();
    }

    /*
     *   Retrieving Content Update Information
     */
    public ContentUpdateInfo fetchContentUpdateMetadata() throws IOException {

        StringBuilder request = new StringBuilder();

        // Rebuilds the pinned client on every metadata call, so later downloads use this client.
        if (configureSSL() == false) {
            throw new IOException();
        }

        // The request body carries the credentials of the selected server plus the version and
        // content set id the subclass supplies.
        request.append(String.format("{\n \"username\": \"%s\",\n \"password\": \"%s\",\n \"version\": \"%s\",\n \"contentsetid\": \"%s\"\n}\n",
                defaultUsername,
                defaultPassword,
                getMetadataVersion(),
                getMetadataContentSetId()
        ));
        Log.d("request", "contentUpdateMetadata");
        Log.i("request", "contentUpdateMetadata");


        // Cleared so an error left from an earlier download does not carry over.
        errorMessage = null;
        // A non-success HTTP status throws out of here before jsonResponse is replaced.
        httpPostMetaDataRequest(defaultServerUrl + SERVER_URL_POSTFIX_METADATA, request.toString());

        Log.i(getClass().getSimpleName(), "metaDaoJsonRequest " + jsonResponse);

        if (jsonResponse == null) {
            Log.i(getClass().getSimpleName(), "throw IOException");
            throw new IOException();
        }

        // This local shadows the static field; isContentUpdateAvialable is what stores the result
        // there.
        ContentUpdateInfo contentInfo = new ContentUpdateServiceMetadataParser().parseMetadata(jsonResponse);

        if (contentInfo != null) {
            Log.i(getClass().getSimpleName(), contentInfo.getContentId() + " " + contentInfo.getBundleId() + " " + contentInfo.getName() + " " + contentInfo.toString() + " ");
        }

        return contentInfo;
    }

    /*
     *   Retrieving Content File(s)
     */
    public boolean fetchContent(String contentBundleIdToDownload, File file) {
        StringBuilder request = new StringBuilder();
        // Same body as the metadata request plus the bundle id to download.
        request.append(String.format("{\n \"username\": \"%s\",\n \"password\": \"%s\",\n \"version\": \"%s\",\n \"contentsetid\": \"%s\",\n \"bundleToDownloadId\": \"%s\"\n}\n",
                defaultUsername,
                defaultPassword,
                getMetadataVersion(),
                getMetadataContentSetId(),
                contentBundleIdToDownload
        ));

        Log.d("request", "fetchContent");
        Log.i("request", "fetchContent");
        boolean isFetched = false;
        try {
            isFetched = httpPostDownloadRequest(defaultServerUrl + SERVER_URL_POSTFIX_CONTENT, request.toString(), file);
            // A JSON body means the server answered instead of sending the file: parseForError
            // throws on a non-SUCCESS status, caught below, and a SUCCESS status still yields
            // false because nothing was written.
            if (jsonResponse != null) {
                new ContentUpdateServiceMetadataParser().parseForError(jsonResponse);
                isFetched = false;
            }
        } catch (IOException e) {
            // Keeps the failure message; the result stays false.
            errorMessage = e.getMessage();
        }
        return isFetched;
    }

    private void httpPostMetaDataRequest(String url, String requestString) throws IOException {
        Log.i(getClass().getSimpleName(), "url= " + url);
        RequestBody body = RequestBody.create(JSON, requestString);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // try-with-resources closes the response and its body after reading.
        try (Response response = okHttpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Failed to download file: " + response);
            }

            jsonResponse = response.body().string();
        }
    }

    private boolean httpPostDownloadRequest(String url, String requestString, File file) throws IOException {

        Log.i(getClass().getSimpleName(), "url= " + url + ", file= " + file);

        return post(url, requestString, file);

    }


    /**
     * Returns true only when the body was streamed to the file and the writer reported success. On
     * a non-success HTTP status it returns false and leaves jsonResponse as the previous request
     * stored it.
     */
    public boolean post(String url, String requestString, File file) throws IOException {

        boolean isSuccess = false;
        RequestBody body = RequestBody.create(JSON, requestString);

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        try (Response response = okHttpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return isSuccess;
            }

            // A content type other than application/json, with or without parameters such as a
            // charset, is treated as the file stream. If the header is missing, the resulting
            // exception is caught below and returns false.
            if (file != null && !response.header("content-type").startsWith("application/json")) {
                // Cleared so fetchContent can tell that a file, not a JSON reply, arrived.
                jsonResponse = null;
                isSuccess = streamWriter.writeWithIndicator(response.body().byteStream(), file);
            } else {
                jsonResponse = response.body().string();
            }
        } catch (Exception e) {
            // any failure counts as an unsuccessful download
        }
        return isSuccess;
    }

    /**
     * Supplied by subclasses; sent as "version" in both request bodies.
     */
    public abstract String getMetadataVersion();

    /**
     * Supplied by subclasses; sent as "contentsetid" in both request bodies.
     */
    public abstract String getMetadataContentSetId();

    /**
     * Same directory that isContentDownload builds as contentDirName.
     */
    private String getContentDirname() {
        return String.format(getDbFilePath(), context.getPackageName());
    }

    private void setServer() {
        // The server keys match the values DebugCommandProcessor writes. Any other value,
        // including an unset key, selects production.
        switch (PrefUtil.getIntValue(context, PrefUtil.SERVER_URL_KEY)) {
            case PrefUtil.PROD_SERVER_KEY:
                useProdServer();
                break;
            case PrefUtil.PRE_SERVER_KEY:
                usePreServer();
                break;
            case PrefUtil.INT_SERVER_KEY:
                useTestServer();
                break;
            case PrefUtil.QA_SERVER_KEY:
                useQaServer();
                break;
            case PrefUtil.MAINT_SERVER_KEY:
                useMaintServer();
                break;
            default:
                useDefaultServer();
        }
        // A content server set in the preferences takes the place of the chosen server's URL.
        String contentServerUrl = PrefUtil.getStringValue(context, "content_server_url_key");
        if (contentServerUrl != null) {
            defaultServerUrl = contentServerUrl;
        }
        // Records the URL actually in use under the "Url" preference key.
        PrefUtil.setValue(context, "Url", defaultServerUrl);
    }

    /**
     * Production is the fallback for any unknown or unset server key.
     */
    private void useDefaultServer() {
        useProdServer();
    }

    private void useProdServer() {
        defaultServerUrl = PROD_SERVER_URL;
        defaultUsername = PROD_USERNAME;
        defaultPassword = PROD_PASSWORD;
    }

    private void useTestServer() {
        defaultServerUrl = INT_SERVER_URL;
        defaultUsername = TEST_USERNAME;
        defaultPassword = TEST_PASSWORD;
    }

    private void useQaServer() {
        defaultServerUrl = QA_SERVER_URL;
        defaultUsername = QA_USERNAME;
        defaultPassword = QA_PASSWORD;
    }

    private void usePreServer() {
        defaultServerUrl = PRE_SERVER_URL;
        defaultUsername = PRE_USERNAME;
        defaultPassword = PRE_PASSWORD;
    }

    private void useMaintServer() {
        defaultServerUrl = MAINT_SERVER_URL;
        defaultUsername = MAINT_USERNAME;
        defaultPassword = MAINT_PASSWORD;
    }

    private String getDbFileName() {
        return DB_ZIP_FILE_NAME;
    }

    private String getDbFilePath() {
        return DB_FILE_PATH;
    }

}
