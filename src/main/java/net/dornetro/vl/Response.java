/*
 * Holds the result of an HTTP request as a status code, a body and an error, with checks on them.
 * It also has two static helpers. parse reads JSON text into a Gson JsonElement through Net.parse
 * and turns failures into unchecked Gson exceptions. runOnFxThread runs a task on the JavaFX
 * application thread and blocks until it has finished.
 */
package net.dornetro.vl;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;

public class Response {
    public int statusCode;
    public String body;
    public Exception error;
    
    // from JSON
    
    public static JsonElement parse(String string) {
        return parse(new StringReader(string));
    }
    
    /**
     * Parse, number and I/O errors become unchecked exceptions. Except for a JsonNull result, any
     * token left after the first value is an error.
     */
    public static JsonElement parse(Reader reader) {
        try {
            JsonReader jsonReader = new JsonReader(reader);
            JsonElement value = readValue(jsonReader);
            // A JsonNull result skips the trailing-token check, so text after a top-level null is
            // not reported.
            if (!(value instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonSyntaxException("Did not consume the entire document.");
            }
            return value;
        } catch (MalformedJsonException e) {
            throw new JsonSyntaxException(e);
        } catch (IOException e) {
            throw new JsonIOException(e);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }
    
    /**
     * Forces lenient reading and restores the caller's setting in finally, even on failure. Stack
     * or memory exhaustion surfaces as JsonParseException.
     */
    private static JsonElement readValue(JsonReader reader) {
        boolean lenient = reader.isLenient();
        // Lenient mode lets Net.parse accept non-standard JSON such as unquoted names or
        // single-quoted strings.
        reader.setLenient(true);
        try {
            return Net.parse(reader);
        } catch (StackOverflowError e) {
            throw new JsonParseException("Failed parsing JSON source: " + reader + " to Json", e);
        } catch (OutOfMemoryError e) {
            throw new JsonParseException("Failed parsing JSON source: " + reader + " to Json", e);
        } finally {
            reader.setLenient(lenient);
        }
    }
    
    public static void runOnFxThread(Runnable r) {
        // Runs inline when already on the FX thread; waiting there would deadlock, because
        // runLater tasks run on that same thread.
        if (Platform.isFxApplicationThread()) {
            r.run();
        } else {
            CountDownLatch latch = new CountDownLatch(1);
            Platform.runLater(() -> {
                try {
                    r.run();
                } catch (Throwable t) {
                    // Exceptions from r are logged and never reach the caller. countDown in
                    // finally releases the waiting caller even then.
                    Log.severe(t);
                } finally {
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException ex) {
                // On interrupt the flag is restored and the method returns, possibly before r has
                // run.
                Thread.currentThread().interrupt();
            }
        }
    }
    
    public Response() {
    }
    
    public Response(Exception error) {
        this.error = error;
    }
    
    public boolean isSuccess() {
        // Integer division maps 200–299 to 2; for example 204/100 is 2 and 302/100 is 3. An error
        // also makes the response fail even with a 2xx code.
        return statusCode / 100 == 2 && error == null;
    }
    
    public boolean isCloudflareBlocked() {
        // A plain substring search of the body; a null body counts as not blocked.
        return body != null && body.contains("Cloudflare Ray ID: <strong>");
    }
    
    public boolean isRateLimited() {
        return statusCode == 429;
    }
}
