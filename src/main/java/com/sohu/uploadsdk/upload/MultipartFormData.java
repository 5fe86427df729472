/*
 * Builds a multipart/form-data request body in memory. setPostData and setfileData collect the
 * parts, getContentType names the boundary, and buildMultipartFormDataPostBody writes each part
 * after a boundary line and ends with the closing one. The boundary is fixed per instance, so the
 * content type and the body must come from the same object.
 */
package com.sohu.uploadsdk.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A multipart/form-data body: the text fields in the order set, then one file part named "file".
 */
public class MultipartFormData {

    private static final String CRLF = "\r\n";
    private static final String CHARSET = "UTF-8";
    public static final String FILE_FIELD = "file";

    /**
     * A random UUID with its hyphens removed makes it unlikely that the boundary text appears
     * inside the file bytes.
     */
    private final String boundary = "----SUUploadBoundary" + UUID.randomUUID().toString().replace("-", "");
    private final Map<String, String> postData = new LinkedHashMap<String, String>();
    private String fileName;
    private byte[] fileData;

    /**
     * Calling it again replaces the file; a null data array leaves the file part out of the body.
     */
    public void setfileData(String fileName, byte[] data) {
        this.fileName = fileName;
        this.fileData = data;
    }

    /** A repeated name replaces the earlier value. */
    public void setPostData(String name, String value) {
        postData.put(name, value == null ? "" : value);
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public byte[] buildMultipartFormDataPostBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> field : postData.entrySet()) {
                // For the name "vid" and the value "12", this writes the boundary line, the
                // disposition line, the text type line, an empty line, then "12" and a line end.
                write(body, "--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + CRLF
                        + "Content-Type: text/plain; charset=" + CHARSET + CRLF + CRLF
                        + field.getValue() + CRLF);
            }
            if (fileData != null) {
                write(body, "--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + FILE_FIELD + "\"; filename=\""
                        + fileName + "\"" + CRLF
                        + "Content-Type: application/octet-stream" + CRLF + CRLF);
                body.write(fileData);
                // The line end after the file bytes is needed before the closing boundary line.
                write(body, CRLF);
            }
            write(body, "--" + boundary + "--" + CRLF);
        } catch (IOException e) {
            // ByteArrayOutputStream does not fail
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes(CHARSET);
        out.write(bytes, 0, bytes.length);
    }
}
