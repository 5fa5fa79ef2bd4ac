/*
 * Runs ApiRequest against real HTTP servers: a JSON body sent to the server AppTestCase provides,
 * failures that come back as null, and a multipart body captured byte for byte by a throwaway
 * local server.
 */
package trial.mobile.trial.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.AppTestCase;

public class ApiRequestTest extends AppTestCase {

    /**
     * Callers cast the result of execute to JSONObject, so a successful reply comes back already
     * parsed.
     */
    private Object send(RequestBody body) {
        return new ApiRequest.Builder(app).setUrl("https://api.example/action").setBody(body).build().execute();
    }

    @Test
    public void jsonBodyReachesTheBackendAndItsReplyComesBackParsed() throws Exception {
        JSONObject reply = (JSONObject) send(new RequestBody()
                .withJson(new JSONObject().put("r", "gttprp").put("institution", 1)));
        // The expected message and count come from the data the backend is seeded with for
        // institution 1.
        assertEquals("E", reply.getString("message"));
        assertEquals(3, reply.getInt("total_properties"));
    }

    @Test
    public void aFailedRequestReturnsNull() throws Exception {
        // An unknown action makes the backend answer 400; once the shared server is stopped, even
        // a valid action yields null.
        assertNull("non-200 reply", send(new RequestBody().withJson(new JSONObject().put("r", "nada"))));
        server.stop();
        assertNull("server down", send(new RequestBody().withJson(new JSONObject().put("r", "gttprp"))));
    }

    /** A multipart/form-data server reads text parts as UTF-8; this is how their bytes look here. */
    private static String utf8(String text) {
        // Matches how the captured body is decoded at the handler: "ç" becomes its two UTF-8
        // bytes, read as two Latin-1 characters.
        return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void multipartBodyCarriesFieldsArraysAndFilesBetweenTheAnnouncedBoundary() throws Exception {
        // Port 0 lets the system pick a free port, read back when building the URL.
        HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // An array, because the handler lambda can only capture effectively final locals.
        String[] received = new String[2];
        local.createContext("/", exchange -> {
            received[0] = exchange.getRequestHeaders().getFirst("Content-Type");
            // ISO-8859-1 maps each byte to one char, so binary file bytes compare exactly.
            received[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            // The length 2 matches the "{}" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        local.start();
        System.setProperty("api.url", "http://127.0.0.1:" + local.getAddress().getPort());
        File photo = File.createTempFile("foto", ".jpg");
        // The file holds non-ASCII bytes and an embedded CRLF, which must survive inside its part.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 'x', '\r', '\n', 'y'});
        // Mixes an int, an Object[] array, a double, a long past int range, a boolean and a
        // JSONArray.
        RequestBody body = new RequestBody().withFields(new JSONObject()
                .put("title", "Cadeira de balanço").put("amount", 2).put("tags", new Object[]{"azul", "madeira"})
                .put("price", 1.5).put("stock", 9000000000L).put("sold", true).put("rooms", new JSONArray().put("Salão")));
        body.fileParts.add(new FormPart<>("photo", photo));
        try {
            // The local server answers {}, so the parsed reply has no keys.
            assertEquals(0, ((JSONObject) send(body)).length());
        } finally {
            local.stop(0);
        }

        String prefix = "multipart/form-data; boundary=";
        assertEquals(prefix, received[0].substring(0, prefix.length()));
        String boundary = received[0].substring(prefix.length());
        // Prefixing CRLF makes the first delimiter look like the rest, so index 0 is the empty
        // preamble and the last piece is the closing "--\r\n"; limit -1 keeps trailing empty
        // pieces.
        String[] parts = ("\r\n" + received[1]).split("\r\n--" + boundary, -1);
        assertEquals("--\r\n", parts[parts.length - 1]);
        // Drops preamble and epilogue, then sorts so the order in which the fields are sent does
        // not matter.
        List<String> found = new ArrayList<>(Arrays.asList(parts).subList(1, parts.length - 1));
        found.sort(null);
        String head = "\r\nContent-Disposition: form-data; name=";
        // The Object[] becomes one "tags[]" part per item, the JSONArray is sent as its JSON text,
        // and the long keeps every digit.
        assertEquals(Arrays.asList(
                head + "\"amount\"\r\n\r\n2",
                head + "\"photo\"; filename=\"" + photo.getName() + "\"\r\n\r\n\u00FF\u00D8x\r\ny",
                head + "\"price\"\r\n\r\n1.5",
                head + "\"rooms\"\r\n\r\n" + utf8("[\"Salão\"]"),
                head + "\"sold\"\r\n\r\ntrue",
                head + "\"stock\"\r\n\r\n9000000000",
                head + "\"tags[]\"\r\n\r\nazul",
                head + "\"tags[]\"\r\n\r\nmadeira",
                head + "\"title\"\r\n\r\n" + utf8("Cadeira de balanço")), found);
    }
}
