/*
 * Holds a request payload and writes it into an HttpURLConnection, either as UTF-8 JSON text or as
 * multipart/form-data. withJson and withFields each switch contentType, so the last call decides
 * the format. Fields added earlier stay in fieldParts but are ignored in JSON mode. In multipart
 * mode writeTo sends every field part, then every file part, each opened by the shared boundary,
 * and finally the closing delimiter. ApiRequest reads contentType, fileParts and boundary to build
 * its headers, so the body must be complete before the connection is opened.
 */
package trial.mobile.trial.http;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestBody {

    /**
     * Computed once when the class loads, so every body in the process uses the same delimiter.
     */
    public static final String boundary = "TRL_M" + Long.toString(System.currentTimeMillis()) + "TRL_M";
    public String contentType;
    /**
     * No adder method exists here, so callers add to this list directly.
     */
    public List<FormPart<File>> fileParts;
    /**
     * Needed when contentType is "application/json", because writeTo serializes it without a null
     * check.
     */
    JSONObject json;
    private int contentLength;
    private List<FormPart<Object>> fieldParts;

    public RequestBody(){
        this.contentLength = 0;
        this.contentType = "application/json";
        this.fileParts = new ArrayList<>();
        this.fieldParts = new ArrayList<>();
    }

    /**
     * Every value goes out as UTF-8 text, ending with CRLF so the next delimiter starts
     * on its own line.
     */
    private static void writeValue(DataOutputStream sink, Object object) throws IOException{
        if (object instanceof String){
            sink.write(((String) object).getBytes("UTF-8"));
        } else if (object instanceof Integer){
            // Number and Boolean values are plain ASCII, so writeBytes is enough here; for
            // example, Integer 42 goes out as "42\r\n".
            sink.writeBytes(String.valueOf((int) object));
        } else if (object instanceof Long){
            sink.writeBytes(String.valueOf((long) object));
        } else if (object instanceof Short){
            sink.writeBytes(String.valueOf((short) object));
        } else if (object instanceof Float){
            sink.writeBytes(String.valueOf((float) object));
        } else if (object instanceof Double){
            sink.writeBytes(String.valueOf((double) object));
        } else if (object instanceof Boolean){
            sink.writeBytes(String.valueOf((boolean) object));
        } else {
            // Any other value, such as a nested JSONObject, is sent as its toString text.
            sink.write(object.toString().getBytes("UTF-8"));
        }

        sink.writeBytes("\r\n");
        Log.e("Build", "\r\n" + object.toString() + "\r\n--------------------Endline--------------------");
    }

    /**
     * For name "photo" and filename "a.jpg" this writes "--" plus the boundary, then
     * Content-Disposition: form-data; name="photo"; filename="a.jpg", then a blank line that ends
     * the part headers.
     */
    private static void writeHeader(DataOutputStream sink, String name, String filename) throws IOException{

        StringBuilder contents = new StringBuilder("Content-Disposition: form-data");
        contents.append("; name=\"").append(name).append("\"");
        if (filename != null && !filename.equals("")) contents.append("; filename=\"").append(filename).append("\"");
        contents.append("\r\n");

        sink.writeBytes("--" + boundary + "\r\n");
        sink.writeBytes(contents.toString());

        sink.writeBytes("\r\n");

        Log.e("Build", "--" + boundary + "\r\n" + contents.toString() + "\r\n\r\n");
    }

    private static void writeField(DataOutputStream sink, FormPart<Object> field) throws IOException {

        Object value = field.value;

        // An array becomes one "name[]" part per element; an empty array writes no part.
        if (!(value instanceof Object[])){
            // Normal header
            writeHeader(sink, field.name, null);
            writeValue(sink, value);
        } else {
            // Multiple values
            // name[] header for each value
            for (Object object :
                    (Object[])value) {
                writeHeader(sink, field.name + "[]", null);
                writeValue(sink, object);
            }

        }
    }

    private static void writeFile(DataOutputStream sink, FormPart<File> part) throws IOException{

        File file = part.value;

        writeHeader(sink, part.name, file.getName());

        int BUFFER = 8192;

        FileInputStream source = new FileInputStream(file);

        try {
            // For a file, available() gives the bytes still unread, so a 20000-byte file is copied
            // in chunks of 8192, 8192 and 3616. An empty file gets a zero-length buffer and ends
            // the loop at once.
            byte buffer[] = new byte[Math.min(source.available(), BUFFER)];
            int bytesRead = 0;

            while ((bytesRead = source.read(buffer, 0, Math.min(source.available(), BUFFER))) > 0)
            {
                sink.write(buffer, 0, bytesRead);
                Log.e("Build", String.valueOf(bytesRead) + "\r\n");
            }
        } finally {
            source.close();
        }

        // Ends the file content so that the next delimiter starts on its own line.
        sink.writeBytes("\r\n");

        Log.e("Build", "--------------------Endline--------------------");

    }

    /**
     * Returns the already closed stream on success and null on an IOException; ApiRequest treats
     * null as a signal to abort. Closing the stream finishes the body before the response is read.
     */
    public final DataOutputStream writeTo(HttpURLConnection sink){

        try {

            DataOutputStream destination = new DataOutputStream(sink.getOutputStream());

            if (this.contentType.equals("application/json")){
                // Holds a character count, which is smaller than the UTF-8 byte count when the
                // text is not ASCII.
                contentLength = this.json.toString().length();
                destination.write(this.json.toString().getBytes("UTF-8"));
            } else {

                for (FormPart<Object> part : fieldParts){
                    writeField(destination, part);
                }

                for (FormPart<File> file :
                        fileParts) {
                    writeFile(destination, file);
                }

                // The trailing "--" after the boundary marks the last part.
                destination.writeBytes("--" + boundary + "--" + "\r\n");
            }

            destination.flush();
            destination.close();

            return destination;

        } catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls add rather than replace, so the same key given twice becomes two parts. An empty
     * object adds nothing and leaves contentType unchanged.
     */
    public final RequestBody withFields(JSONObject value){

        Iterator<String> keys = value.keys();

        while (keys.hasNext()){
            try {
                String key = keys.next();
                this.fieldParts.add(new FormPart<>(key, value.get(key)));
                if (!this.contentType.equals("multipart/form-data")) this.contentType = "multipart/form-data";
            } catch (JSONException e){
                e.printStackTrace();
            }
        }

        return this;
    }

    public final RequestBody withJson(JSONObject value){
        this.json = value;
        if (!this.contentType.equals("application/json")) this.contentType = "application/json";
        return this;
    }
}
