/*
 * Performs a blocking HTTP GET and returns the body as one string, or null if anything fails. The
 * connection, stream and reader are released in finally whatever the outcome.
 */
package com.tortevik.tadoctor.AppUpdate;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *功能描述:发送http请求工具类
 */
public class HttpUtils {
    /**
     * 发送HTTP GET请求，并返回响应字符串
     *
     * @param url 请求地址
     * @return 响应字符串
     */
    public static String get(String url) {
        String result = null;
        HttpURLConnection http = null;
        InputStream stream = null;
        BufferedReader reader = null;
        try {
            URL urlObj = new URL(url);
            http = (HttpURLConnection) urlObj.openConnection();
            http.setRequestMethod("GET");
            stream = http.getInputStream();
            // No charset is given, so the platform default decodes the bytes.
            reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators and none are added back, so a body of "a\nb"
                // comes back as "ab".
                builder.append(line);
            }
            result = builder.toString();
        }
        catch(Exception ex) {
            // Errors are only logged and leave result null. These include status codes for which
            // HttpURLConnection.getInputStream throws.
            Log.e("UpdateChecker", "http get error", ex);
        }
        finally {
            if(reader != null)
                try {reader.close(); } catch(IOException ex){}
            if(stream != null)
                try { stream.close(); } catch(IOException ex){}
            if(http != null)
                http.disconnect();
        }
        return result;
    }
}
