// Part of the stand-in for the app's backend (see StandInServer).
package com.quavizo.btgame.server;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Reads a multipart/form-data body (as UploadApiClient sends it): text parts go to the params,
 * file parts (those with a filename) to the files, by part name.
 */
final class Multipart {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private Multipart() {
    }

    static void parse(byte[] body, String contentType, Map<String, String> params,
            Map<String, byte[]> files) {
        String boundary = null;
        for (String item : contentType.split(";")) {
            item = item.trim();
            if (item.startsWith("boundary=")) {
                boundary = item.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(UTF_8);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            // "--" after the delimiter ends the body
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                return;
            }
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                return;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(UTF_8), partStart);
            if (headersEnd < 0 || headersEnd > next) {
                return;
            }
            String headers = new String(body, partStart, headersEnd - partStart, UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = next - 2; // CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);

            String name = attribute(headers, "name");
            if (name != null) {
                if (attribute(headers, "filename") != null) {
                    files.put(name, content);
                } else {
                    params.put(name, new String(content, UTF_8));
                }
            }
            start = next;
        }
    }

    /** The value of {@code key="..."} in the Content-Disposition header, or null. */
    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int from = at + marker.length();
        int to = headers.indexOf('"', from);
        return to < 0 ? null : headers.substring(from, to);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
