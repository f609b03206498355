/*
 * Reads google-services.json from the app assets and pulls five settings into a static map. It
 * then uses them to initialize the default FirebaseApp by hand. init() has to run before
 * unRegister() or getToken(), because both use the default app and unRegister() also needs the
 * project id that init() saves. If reading or parsing fails, the map is emptied and init() leaves
 * Firebase alone.
 */
package com.google;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FcmPush {

    /**
     * One static map is reused across calls; resolve() overwrites its entries and returns this
     * same object.
     */
    private static HashMap<String, String> m_hashMap = new HashMap<>();
    private static String authorizedEntity;
    public static Context context;

    public FcmPush() {
    }

    private static void createHashMap(final String response) throws Exception {
        JSONObject root = new JSONObject(response);
        JSONObject projectInfo = root.getJSONObject("project_info");
        JSONArray client = root.getJSONArray("client");
        // Only the first client entry and its first api_key entry are used.
        JSONObject object = client.getJSONObject(0);
        JSONArray array = object.getJSONArray("api_key");
        JSONObject apiKey = array.getJSONObject(0);
        JSONObject clientInfo = object.getJSONObject("client_info");

        m_hashMap.put("ProjectId", projectInfo.getString("project_id"));
        m_hashMap.put("ApiKey", apiKey.getString("current_key"));
        m_hashMap.put("ApplicationId", clientInfo.getString("mobilesdk_app_id"));
        m_hashMap.put("DatabaseUrl", projectInfo.getString("firebase_url"));
        m_hashMap.put("GcmSenderId", projectInfo.getString("project_number"));
    }

    protected static HashMap<String, String> resolve(final Context context) {

        try {
            InputStream in = context.getResources().getAssets().open("google-services.json");

            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;

            while ((len = in.read(buffer)) != -1) {
                bytestream.write(buffer, 0, len);
            }

            bytestream.flush();

            bytestream.close();
            in.close();

            // The file bytes are decoded as ISO-8859-1 before JSON parsing.
            createHashMap(new String(bytestream.toByteArray(), "ISO-8859-1"));

        } catch (Exception e) {

            e.printStackTrace();
            // a config missing a field is no config: init then leaves Firebase alone
            m_hashMap.clear();
        }

        return m_hashMap;
    }

    public static void init(final Context context) {

        HashMap<String, String> configuration = resolve(context);

        if (context == null || configuration.isEmpty()) {
            return;
        } else {
            // The static context is set only after a usable configuration has been found.
            FcmPush.context = context;
        }

        // The project id is kept for unRegister(), which passes it to deleteToken().
        authorizedEntity = configuration.get("ProjectId");

        FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
        builder.setApiKey(configuration.get("ApiKey"));
        builder.setApplicationId(configuration.get("ApplicationId"));
        builder.setDatabaseUrl(configuration.get("DatabaseUrl"));
        builder.setGcmSenderId(configuration.get("GcmSenderId"));

        // Registers the default app, which FirebaseApp.getInstance() and
        // FirebaseInstanceId.getInstance() rely on later; Firebase rejects a second default app
        // with the same name.
        FirebaseApp.initializeApp(context, builder.build());
    }

    public static void unRegister() {
        // deleteInstanceId() and deleteToken() block on network I/O, so they run on a new thread;
        // an IOException is only printed and the caller gets no result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseApp app =  FirebaseApp.getInstance();
                    FirebaseInstanceId.getInstance(app).deleteInstanceId();
                    FirebaseInstanceId.getInstance(app).deleteToken(authorizedEntity, "GCM");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static String getToken() {
        String strResult;
        // The token can be null before Firebase has issued one; that case is returned as an empty
        // string.
        String strToken = FirebaseInstanceId.getInstance().getToken();

        if (strToken != null) {
            strResult = strToken;
        } else {
            strResult = "";
        }

        return strResult;
    }

}
