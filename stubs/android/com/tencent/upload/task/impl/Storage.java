// Part of the cloud upload SDK's stand-in: one signed request to the stand-in server's storage
// (POST <storage>cos/<bucket><path>, the path URL-encoded, the sign in Authorization), answering its JSON.
package com.tencent.upload.task.impl;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

final class Storage {
    static JSONObject post(String storageUrl, String bucket, String path, String query, String sign, byte[] body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(storageUrl + new URI(null, null, "cos/" + bucket + path, null).toASCIIString() + query).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Authorization", sign);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            in.transferTo(answer);
        }
        return new JSONObject(answer.toString("UTF-8"));
    }
}
