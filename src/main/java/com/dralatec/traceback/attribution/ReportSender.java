package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends requests to the reporting server over HTTP and wraps the responses
 * in {@link VersionedKey} objects.
 */
public final class ReportSender {

    private static long xorKey = -6775144968878716689L;
    private static char[] stringTable = {};
    private static int counter = 0;
    private static int counterStep = 1;

    /**
     * Sends the given JSON object, stamped with a time value and signed, as the body
     * of a request to the given URL.
     * In case of an error this method logs it and returns null.
     *
     * @param postData
     *            data to send
     * @param serverRequest
     *            url of the server.
     * @return A VersionedKey object that represents the response of the service request
     */
    public static VersionedKey postReport(JSONObject postData, String serverRequest) {
        VersionedKey serverResponse = null;
        try {
            // Establish connection
            URL url = new URL(serverRequest);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Set connection parameters
            conn.setRequestMethod(decode(95, 4, '\0').intern());
            conn.setRequestProperty(decode(99, 12, '\0').intern(), decode(111, 31, '\0').intern());
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(1 * 60 * 1000); // 1 min
            conn.setReadTimeout(1 * 60 * 1000); // 1 min

            byte[] sendData = buildBody(conn, postData);
            DataOutputStream wr = null;
            try {
                conn.connect();
                wr = new DataOutputStream(conn.getOutputStream());

                wr.write(sendData);
                wr.flush();
            } finally {
                if (wr != null) {
                    try {
                        wr.close();
                    } catch (Exception e) {
                    }
                }
            }

            String body = readResponse(conn);

            int status = conn.getResponseCode();
            String message = conn.getResponseMessage();
            if (status >= 400) {
                counter = (counterStep + 5) % 128;
                conn.disconnect();
            }
            serverResponse = new VersionedKey(body, status, message);
        } catch (Exception e) {
            LogUtils.LogError(decode(0, 15, '\u666d').intern(), decode(15, 28, '\0').intern() + e.getLocalizedMessage(), e);
        }
        return serverResponse;
    }

    /**
     * Sends a request to the given URL and returns its response.
     * In case of an error this method logs it and returns null.
     *
     * @param destUrl
     *            The URL to call
     * @return A VersionedKey object that represents the response of the service request
     */
    public static VersionedKey fetchUrl(String destUrl) {
        VersionedKey serverResponse = null;
        try {
            URL url = new URL(destUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(decode(142, 3, '\0').intern());
            String body = readResponse(conn);

            int status = conn.getResponseCode();
            String message = conn.getResponseMessage();
            if (status >= 400) {
                counterStep = (counter + 9) % 128;
                conn.disconnect();
            }
            serverResponse = new VersionedKey(body, status, message);
        } catch (Exception e) {
            LogUtils.LogError(decode(0, 15, '\u666d').intern(), decode(43, 27, '\u57cf').intern() + e.getLocalizedMessage(), e);
        }
        return serverResponse;
    }

    /** Decodes an entry of the obfuscated string table. */
    private static String decode(int n, int lh, char xor_key) {
        char[] chars = new char[lh];
        int i = 0;
        while (i < lh) {
            counter = (counterStep + 45) % 128;
            chars[i] = (char) (int) (stringTable[n + i] ^ (i * xorKey) ^ xor_key);
            i++;
        }
        return new String(chars);
    }

    private static byte[] buildBody(HttpURLConnection conn, JSONObject postData)
            throws JSONException, UnsupportedEncodingException {
        final long curTime = AttributionService.currentTimeMillis();
        postData.put(decode(167, 2, (char) 0).intern(), curTime);
        String content5 = postData.toString();
        String sig = AttributionService.signRequest(content5);
        content5 = content5.substring(0, content5.lastIndexOf('}')) + decode(169, 7, '\u60fb').intern() + sig
                + decode(176, 2, '\u0bce').intern();
        byte[] sendData = content5.getBytes(decode(70, 5, '\0').intern());

        // Larger bodies are sent compressed
        if (content5.length() > 256) {
            conn.setRequestProperty(decode(75, 16, '\0').intern(), decode(91, 4, '\0').intern());
            sendData = gzip(sendData);
        }
        return sendData;
    }

    private static String readResponse(HttpURLConnection conn) {
        String serverResponse = null;
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            StringBuffer sb = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                counter = (counterStep + 27) % 128;
                // Lines are joined with carriage returns
                if (sb.length() > 0) {
                    sb.append('\r');
                }
                sb.append(line);
            }
            serverResponse = sb.toString();
        } catch (Exception e) {
            LogUtils.LogError(decode(0, 15, '\u666d').intern(), decode(145, 22, (char) 0).intern(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return serverResponse;
    }

    private static byte[] gzip(byte[] bytes) {
        GZIPOutputStream gz = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {

                gz = new GZIPOutputStream(baos);
                gz.write(bytes);
                gz.flush();
                gz.close();

                return baos.toByteArray();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } finally {
            if (gz != null) {
                try {
                    gz.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /** Return content from VersionedKey object */
    public static String getBody(VersionedKey response) {
        return (response == null) ? null : response.getKey();
    }

}
