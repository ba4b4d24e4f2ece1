package net.dornetro.vl;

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
    
    public static JsonValue parse(String string) {
        return parse(new StringReader(string));
    }
    
    /**
     * Parse, number and I/O errors become unchecked exceptions. Except for an iiIIIi result, any
     * token left after the first value is an error.
     */
    public static JsonValue parse(Reader reader) {
        try {
            IiIiII jsonReader = new IiIiII(reader);
            JsonValue value = readValue(jsonReader);
            if (!(value instanceof iiIIIi) && jsonReader.___4() != IiiiiI.END_DOCUMENT) {
                throw new iiIiI("Did not consume the entire document.");
            }
            return value;
        } catch (ParseException e) {
            throw new iiIiI(e);
        } catch (IOException e) {
            throw new IiIIIi(e);
        } catch (NumberFormatException e) {
            throw new iiIiI(e);
        }
    }
    
    /**
     * Forces lenient reading and restores the caller's setting in finally, even on failure. Stack
     * or memory exhaustion surfaces as IiI.
     */
    private static JsonValue readValue(IiIiII reader) {
        boolean lenient = reader.___2();
        reader.__(true);
        try {
            return iIIii.___13(reader);
        } catch (StackOverflowError e) {
            throw new IiI("Failed parsing JSON source: " + reader + " to Json", e);
        } catch (OutOfMemoryError e) {
            throw new IiI("Failed parsing JSON source: " + reader + " to Json", e);
        } finally {
            reader.__(lenient);
        }
    }
    
    /**
     * Runs r on the JavaFX thread and blocks until it finishes. On that thread it runs inline,
     * because waiting there for runLater would deadlock. Exceptions from r are logged, and an
     * interrupt ends the wait.
     */
    public static void runOnFxThread(Runnable r) {
        if (Platform.isFxApplicationThread()) {
            r.run();
        } else {
            CountDownLatch latch = new CountDownLatch(1);
            Platform.runLater(() -> {
                try {
                    r.run();
                } catch (Throwable t) {
                    IiIiIi.___8(t);
                } finally {
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException ex) {
                // ignore
            }
        }
    }
    
    public Response() {
    }
    
    public Response(Exception error) {
        this.error = error;
    }
    
    /**
     * Any 2xx counts, e.g. 204 / 100 == 2, and only while no error was recorded.
     */
    public boolean isSuccess() {
        return statusCode / 100 == 2 && error == null;
    }
    
    public boolean isCloudflareBlocked() {
        return body != null && body.contains("Cloudflare Ray ID: <strong>");
    }
    
    public boolean isRateLimited() {
        return statusCode == 429;
    }
}
