/*
 * Sends one HTTP POST from an Android app and returns the parsed reply or null. Builder fills in a
 * URL and a RequestBody. execute checks connectivity, opens and configures the connection, has the
 * body write itself, and reads and parses the reply only on a 200. The body's contentType decides
 * the request headers, while this class's own fixed contentType decides how the reply is parsed.
 * An IOException, a non-200 code or an unparsable reply yields null rather than an exception, and
 * responseStatus ends as "RE".
 */
package trial.mobile.trial.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiRequest {

    /**
     * Set through Builder; openConnection may swap its scheme, host and port for the "api.url"
     * system property.
     */
    String url;
    /**
     * Must be set before execute, since openConnection and execute read it without a null check.
     */
    RequestBody body;
    private String method;
    /**
     * Governs only how the reply is parsed; the outgoing Content-Type comes from body.contentType.
     */
    private String contentType;
    /**
     * Becomes "RO" once a reply parses into a JSONObject and "RE" on any null outcome after a
     * request was sent.
     */
    private String responseStatus;
    private Context context;
    private HttpURLConnection connection;

    /**
     * Private, so Builder is the only way to obtain an instance.
     */
    private ApiRequest(Context context) {
        this.method = "POST";
        this.contentType = "application/json";
        this.context = context;
    }

    /**
     * The catch has no return or break, so a JSONException falls into default and reaches the "RE"
     * and null path. For example, the reply "ok\n" throws there and yields null.
     */
    private Object parseResponse(String response){
        switch (contentType){
            case "application/json":
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    Log.e("JSONObject conversion", "Finished JSONObject conversion");
                    Log.e("Complete", "\n" + jsonObject.toString());
                    responseStatus = "RO";
                    return jsonObject;
                } catch (JSONException e) {
                    Log.e("JSONObject conversion", "Error to finish JSONObject conversion");
                    e.printStackTrace();
                }
            default:
                break;
        }

        responseStatus = "RE";

        return null;
    }

    /**
     * Gives false when there is no active network at all, because getActiveNetworkInfo then
     * returns null.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Appends "\n" after every line read, so CRLF endings become LF and the text gains a trailing
     * newline before parsing.
     */
    private Object readResponse() throws IOException {
        StringBuilder response = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                response.append(line).append("\n");
            }
        } finally {
            reader.close();
        }

        Log.e("Complete request", "Response: " + response);

        return parseResponse(response.toString());
    }

    private HttpURLConnection openConnection() throws IOException{
        // Cria a conexão HTTP com o endereço
        URL url = new URL(this.url);
        // The system property "api.url" points every request at another server, keeping the path.
        if (System.getProperty("api.url") != null) url = new URL(System.getProperty("api.url") + url.getPath());
        HttpURLConnection con = (HttpURLConnection) url.openConnection();

        // 15 segundos de limite para conectar com o servidor
        con.setConnectTimeout(15000);
        // 10 segundos de limite para ler a resposta do servidor
        con.setReadTimeout(10000);

        // Define o método de consumo para POST
        con.setRequestMethod(method);

        // The check is an exact string match, so a content type carrying parameters would take the
        // JSON branch.
        boolean isMultipart = this.body.contentType.equals("multipart/form-data");

        Log.e("Header", isMultipart ? "Multipart" : "JSON");

        if (isMultipart){

            con.setRequestProperty("Enctype", this.body.contentType);

            for (FormPart<File> part : this.body.fileParts){
                File value = part.value;
                // Each file part also adds a request header named after the part, with the file
                // name as its value.
                con.setRequestProperty(part.name, value.getName());
            }

        }

        Log.e("Header", this.body.contentType);
        // In multipart mode the header reads "multipart/form-data; boundary=" plus
        // RequestBody.boundary, which is the same delimiter that writeTo puts between parts.
        con.setRequestProperty("Content-Type", this.body.contentType + (isMultipart ? "; boundary=" + this.body.boundary : ""));
        con.setDoInput(true);
        con.setUseCaches(false);

        return con;
    }

    /**
     * Blocks on network I/O, so on Android it has to run off the main thread.
     */
    public final Object execute(){

            if (isNetworkAvailable(context)) {

                Log.e("Network", "Is connected!");

                try {

                    Log.e("Network", "Start verification");

                    Log.e(getClass().getSimpleName(), "start requesting db");

                    Log.e("Complete request", "Values : \n" + this.body.json);

                    Object response = null;

                    connection = openConnection();
                    // Must come before writeTo, since HttpURLConnection refuses getOutputStream
                    // unless output is enabled.
                    connection.setDoOutput(true);

                    // A body that failed to write (null) is not sent half-written.
                    if (body.writeTo(connection) == null) return null;

                    // Reading the status here sends the request, which is why the body is written
                    // first.
                    Log.e("HTTP Response", connection.getResponseMessage());

                    // Only 200 is read; 201, 204 and any error code leave response null.
                    switch (connection.getResponseCode()) {
                        case HttpURLConnection.HTTP_OK:
                            response = readResponse();
                            break;
                        default:
                            break;
                    }

                    if (response == null) responseStatus = "RE";
                    return response;

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("error", e.getMessage());
                }

            } else {
                Log.e("Network", "Isn't connected!");
            }

        return null;
    }

    /**
     * build returns the same instance the setters mutate, so each Builder yields one request
     * object.
     */
    public static final class Builder {

        public ApiRequest request;

        public Builder(Context context) {
            this.request = new ApiRequest(context);
        }

        public final Builder setUrl(String value){
            this.request.url = value;
            return this;
        }

        public final Builder setBody(RequestBody body){
            this.request.body = body;
            return this;
        }

        public final ApiRequest build(){
            return request;
        }
    }
}
