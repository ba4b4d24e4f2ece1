/*
 * Collects static helpers for HTTP GET and POST with limited redirect following, Gson JSON
 * parsing, a splash window, hashing and a reversible XOR text encoding, next to an instance
 * builder that links nodes into a balanced binary tree. The builder is driven by reset with the
 * node count, insert for each node in order, then root; its four fields carry the partial state
 * between those calls. Both HTTP methods share applyHeaders and readResponse and return a Response
 * filled with status and body, or with the IOException on failure.
 */
package net.dornetro.vl;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class Net {
    /**
     * Top of a stack of finished subtrees and single nodes, linked upward through their parent
     * fields; root expects it to have become one tree.
     */
    private MapNode current;
    /**
     * Leaf slots still to be skipped so the tree comes out balanced.
     */
    private int remaining;
    /**
     * Slots skipped since the last merge; 1 means the next merge has no left child, 2 means there
     * is nothing to join.
     */
    private int pending;
    /**
     * Positions filled so far, counting inserted nodes and skipped slots alike.
     */
    private int count;
    /**
     * One shared splash window, null while none is shown.
     */
    private static JFrame splash;

    Net() {}

    final void reset(final int capacity) {
        // The gap from capacity up to the next size of form 2^k-1: capacity 5 gives 8 - 1 - 5 = 2
        // slots to skip, while 3 gives 4 - 1 - 3 = 0.
        this.remaining = (Integer.highestOneBit(capacity) << 1) - 1 - capacity;
        this.count = 0;
        this.pending = 0;
        this.current = null;
    }

    /**
     * Earlier nodes end up to the left of later ones, so nodes must arrive in the in-order
     * sequence the tree should have.
     */
    final void insert(final MapNode newNode) {
        // Clears links and height so the node carries nothing from before into this tree.
        newNode.right = null;
        newNode.parent = null;
        newNode.left = null;
        newNode.height = 1;
        // A slot is skipped before the node whenever count is even, so the node lands on an odd
        // position; with capacity 2 the first insert skips slot one, leaving the first node
        // without a left child.
        if (this.remaining > 0 && (this.count & 0x1) == 0x0) {
            ++this.count;
            --this.remaining;
            ++this.pending;
        }
        newNode.parent = this.current;
        ++this.count;
        this.current = newNode;
        // Skipping again after the node keeps the even-count rule for the next insert.
        if (this.remaining > 0 && (this.count & 0x1) == 0x0) {
            ++this.count;
            --this.remaining;
            ++this.pending;
        }
        // Each time the count fills a power of two, the stacked nodes are joined into one subtree
        for (int bit = 4; (this.count & bit - 1) == bit - 1; bit <<= 1) {
            // No skips: the top three stack entries become left, center and right, and center
            // takes over left's old parent so it stays linked to the stack below.
            if (this.pending == 0) {
                final MapNode right = this.current;
                final MapNode center = right.parent;
                final MapNode left = center.parent;
                center.parent = left.parent;
                this.current = center;
                center.left = left;
                center.right = right;
                center.height = right.height + 1;
                left.parent = center;
                right.parent = center;
            }
            else if (this.pending == 1) {
                // One skip: the skipped slot stands for the left child, so only center and right
                // are joined; with capacity 2 the second insert reaches count 3 and makes the
                // first node the parent of the second.
                final MapNode right = this.current;
                final MapNode center = right.parent;
                this.current = center;
                center.right = right;
                center.height = right.height + 1;
                right.parent = center;
                this.pending = 0;
            }
            else if (this.pending == 2) {
                // Two skips leave nothing to join at this level, so only the counter is cleared.
                this.pending = 0;
            }
        }
    }

    /**
     * Throws IllegalStateException when the top node still has a parent, meaning the stacked parts
     * were not merged into a single tree.
     */
    final MapNode root() {
        final MapNode a = this.current;
        if (a.parent != null) {
            throw new IllegalStateException();
        }
        return a;
    }

    /**
     * Returns its argument so it can wrap an expression; null throws NullPointerException without
     * a message.
     */
    public static Object requireNonNull(final Object obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

    /**
     * Opens at most three connections, following 301 and 302 responses; a relative Location is
     * resolved against the URL that returned it.
     */
    public static Response get(String url) {
        Response response = new Response();
        HttpURLConnection con = null;

        try {
            for (int redirects = 0; redirects < 3; redirects++) {
                con = (HttpURLConnection) new URL(url).openConnection();
                con.setConnectTimeout(15000);
                con.setReadTimeout(15000);
                applyHeaders(con);
                // getResponseCode sends the request; only the two redirect codes continue the
                // loop, and any other code breaks out to be read.
                switch (con.getResponseCode()) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                        URL redirectTo = new URL(new URL(url), con.getHeaderField("Location"));
                        url = redirectTo.toExternalForm();
                        // Each redirect closes the old connection before a new one replaces it.
                        con.disconnect();
                        continue;
                }
                break;
            }
            readResponse(response, con);
        } catch (IOException e) {
            response.error = e;
            Log.severe(e, "URL: " + url);
        } finally {
            // Runs on success and failure alike and releases whichever connection was opened last.
            if (con != null) {
                con.disconnect();
            }
        }

        return response;
    }

    /**
     * Same redirect handling as get, but each attempt re-sends the POST method, the caller's
     * headers and the body.
     */
    public static Response post(String url, String content, Map<String, String> headers) {
        if (url == null) {
            // A null url yields a Response carrying IllegalArgumentException with no connection
            // attempted.
            return new Response(new IllegalArgumentException("url is null"));
        }

        Response response = new Response();
        HttpURLConnection con = null;

        try {
            for (int redirects = 0; redirects < 3; redirects++) {
                con = (HttpURLConnection) new URL(url).openConnection();
                con.setConnectTimeout(15_000);
                con.setReadTimeout(15_000);
                applyHeaders(con);
                // Caller headers are set after applyHeaders, so one with the same name replaces
                // the default.
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        con.setRequestProperty(header.getKey(), header.getValue());
                    }
                }

                con.setRequestMethod("POST");
                con.setUseCaches(false);

                // Output is enabled and the body written as UTF-8 only when content is non-null.
                if (content != null) {
                    con.setDoOutput(true);
                    OutputStreamWriter writer = new OutputStreamWriter(con.getOutputStream(), StandardCharsets.UTF_8);
                    writer.write(content);
                    writer.flush();
                }

                switch (con.getResponseCode()) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                        URL redirectTo = new URL(new URL(url), con.getHeaderField("Location"));
                        url = redirectTo.toExternalForm();
                        con.disconnect();
                        continue;
                }
                break;
            }
            readResponse(response, con);
        } catch (IOException e) {
            response.error = e;
            Log.severe(e, "URL: " + url);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return response;
    }

    /**
     * Default headers set on every request from get and post.
     */
    private static void applyHeaders(HttpURLConnection connection) {
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("User-Agent", "VimeWorld Launcher");
        connection.setRequestProperty("Cache-Control", "max-age=0");
    }

    /**
     * A status of 400 or above reads the error stream and logs URL, status and body as a warning;
     * lower statuses read the normal input stream.
     */
    private static void readResponse(Response response, HttpURLConnection connection) throws IOException {
        response.statusCode = connection.getResponseCode();
        if (response.statusCode >= 400) {
            response.body = readStream(connection.getErrorStream(), true);
            Log.warning(connection.getURL().toExternalForm() + " (" + response.statusCode + "):" + Settings.LINE_SEPARATOR + response.body);
        } else {
            response.body = readStream(connection.getInputStream(), true);
        }
    }
    
    /**
     * Reads UTF-8 text and rejoins the lines with the system line separator, so both \r\n and \n
     * endings become LINE_SEPARATOR and a trailing break is dropped: "a\nb\n" yields a, separator,
     * b.
     */
    private static String readStream(InputStream stream, boolean close) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder();
        
        String line;
        while ((line = reader.readLine()) != null) {
            if (builder.length() > 0) {
                builder.append(Settings.LINE_SEPARATOR);
            }
            
            builder.append(line);
        }
    
        return builder.toString();
    }

    /**
     * Peeking first means input with no tokens at all returns JsonNull, while running out of input
     * partway through a value becomes JsonSyntaxException.
     */
    public static JsonElement parse(JsonReader reader) {
        boolean isEmpty = true;
        try {
            reader.peek();
            isEmpty = false;
            return TypeAdapters.JSON_ELEMENT.read(reader);
        } catch (EOFException e) {
            if (isEmpty) {
                return JsonNull.INSTANCE;
            } else {
                throw new JsonSyntaxException(e);
            }
        } catch (MalformedJsonException e) {
            // Malformed text and unparsable numbers become JsonSyntaxException; other read
            // failures become JsonIOException.
            throw new JsonSyntaxException(e);
        } catch (IOException e) {
            throw new JsonIOException(e);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    /**
     * Builds the window once and reuses it on later calls; it is undecorated, 400 by 300, centred
     * on screen, and closing it exits the JVM.
     */
    public static void showSplash() {
        if (splash == null) {
            splash = new JFrame("VimeWorld");
            splash.setIconImage(Images.image("favicon.png"));
            splash.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            splash.setSize(400, 300);
            splash.setLocationRelativeTo(null);
            splash.setUndecorated(true);

            splash.setLayout(new BorderLayout());
            splash.getContentPane().add(new JLabel(Images.icon("splash.png")));
        }

        splash.setVisible(true);
    }

    /**
     * Disposes the window and clears the field so a later showSplash builds a new one; does
     * nothing when no splash exists.
     */
    public static void hideSplash() {
        if (splash != null) {
            splash.setVisible(false);
            splash.dispose();
            splash = null;
        }
    }

    /**
     * Returns the hex digest from Md5, or an empty string on any exception.
     */
    public static String hashFile(File file) {
        try {
            return Md5.toHex(Md5.hashFile(file));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Hashes the UTF-8 bytes of data with Md5 and returns hex; Settings uses it to turn the
     * machine UUID into the XOR key.
     */
    public static String hashString(final String data) {
        final Md5 digest = new Md5();
        final byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        digest.update(bytes, 0, bytes.length);
        return Md5.toHex(digest.digest());
    }

    /**
     * XORs each char with the key char at the same index modulo key length and writes each result
     * as a decimal number followed by a dot; with key "a", "AB" gives 65^97 = 32 and 66^97 = 35,
     * so "32.35".
     */
    public static String xorEncode(String text, String key) {
        if (text.length() == 0) {
            return "";
        }
        char[] chars = text.toCharArray();
        char[] keyChars = key.toCharArray();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            result.append(chars[i] ^ keyChars[i % keyChars.length]).append('.');
        }
        // Drops the dot after the last number; the empty-text return above guarantees one exists.
        result.deleteCharAt(result.length() - 1);
        return result.toString();
    }

    /**
     * Reverses xorEncode by splitting on dots, parsing each decimal and XORing with the same
     * cycling key, so "32.35" with key "a" gives "AB"; an empty segment makes parseInt throw
     * NumberFormatException.
     */
    public static String xorDecode(String text, String key) {
        char[] keyChars = key.toCharArray();
        String[] chars = text.split("\\.");
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            result.append((char)(Integer.parseInt(chars[i]) ^ keyChars[i % keyChars.length]));
        }
        return result.toString();
    }
}
