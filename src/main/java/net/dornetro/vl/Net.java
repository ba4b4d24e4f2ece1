package net.dornetro.vl;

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
    private IIIiIi current;
    private int remaining;
    private int pending;
    private int count;
    private static JFrame splash;

    Net() {}

    final void reset(final int capacity) {
        this.remaining = (Integer.highestOneBit(capacity) << 1) - 1 - capacity;
        this.count = 0;
        this.pending = 0;
        this.current = null;
    }

    final void insert(final IIIiIi newNode) {
        newNode.___ = null;
        newNode.__ = null;
        newNode.___6 = null;
        newNode.___9 = 1;
        if (this.remaining > 0 && (this.count & 0x1) == 0x0) {
            ++this.count;
            --this.remaining;
            ++this.pending;
        }
        newNode.__ = this.current;
        ++this.count;
        this.current = newNode;
        if (this.remaining > 0 && (this.count & 0x1) == 0x0) {
            ++this.count;
            --this.remaining;
            ++this.pending;
        }
        // Each time the count fills a power of two, the stacked nodes are joined into one subtree
        for (int bit = 4; (this.count & bit - 1) == bit - 1; bit <<= 1) {
            if (this.pending == 0) {
                final IIIiIi right = this.current;
                final IIIiIi center = right.__;
                final IIIiIi left = center.__;
                center.__ = left.__;
                this.current = center;
                center.___6 = left;
                center.___ = right;
                center.___9 = right.___9 + 1;
                left.__ = center;
                right.__ = center;
            }
            else if (this.pending == 1) {
                final IIIiIi right = this.current;
                final IIIiIi center = right.__;
                this.current = center;
                center.___ = right;
                center.___9 = right.___9 + 1;
                right.__ = center;
                this.pending = 0;
            }
            else if (this.pending == 2) {
                this.pending = 0;
            }
        }
    }

    final IIIiIi root() {
        final IIIiIi a = this.current;
        if (a.__ != null) {
            throw new IllegalStateException();
        }
        return a;
    }

    public static Object requireNonNull(final Object obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

    public static IIi get(String url) {
        IIi response = new IIi();
        HttpURLConnection con = null;

        try {
            for (int redirects = 0; redirects < 3; redirects++) {
                con = (HttpURLConnection) new URL(url).openConnection();
                con.setConnectTimeout(15000);
                con.setReadTimeout(15000);
                applyHeaders(con);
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
            response.___3 = e;
            IiIiIi.___9(e, "URL: " + url);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return response;
    }

    public static IIi post(String url, String content, Map<String, String> headers) {
        if (url == null) {
            return new IIi(new IllegalArgumentException("url is null"));
        }

        IIi response = new IIi();
        HttpURLConnection con = null;

        try {
            for (int redirects = 0; redirects < 3; redirects++) {
                con = (HttpURLConnection) new URL(url).openConnection();
                con.setConnectTimeout(15_000);
                con.setReadTimeout(15_000);
                applyHeaders(con);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        con.setRequestProperty(header.getKey(), header.getValue());
                    }
                }

                con.setRequestMethod("POST");
                con.setUseCaches(false);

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
            response.___3 = e;
            IiIiIi.___9(e, "URL: " + url);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return response;
    }

    private static void applyHeaders(HttpURLConnection connection) {
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("User-Agent", "VimeWorld Launcher");
        connection.setRequestProperty("Cache-Control", "max-age=0");
    }

    private static void readResponse(IIi response, HttpURLConnection connection) throws IOException {
        response.__ = connection.getResponseCode();
        if (response.__ >= 400) {
            response.___2 = readStream(connection.getErrorStream(), true);
            IiIiIi.___6(connection.getURL().toExternalForm() + " (" + response.__ + "):" + Settings.LINE_SEPARATOR + response.___2);
        } else {
            response.___2 = readStream(connection.getInputStream(), true);
        }
    }
    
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

    public static IIIiii parse(IiIiII reader) {
        boolean isEmpty = true;
        try {
            reader.___4();
            isEmpty = false;
            return (IIIiii) iIiI.__.___2(reader);
        } catch (EOFException e) {
            if (isEmpty) {
                return iiIIIi.__;
            } else {
                throw new iiIiI(e);
            }
        } catch (IIiIiI e) {
            throw new iiIiI(e);
        } catch (IOException e) {
            throw new IiIIIi(e);
        } catch (NumberFormatException e) {
            throw new iiIiI(e);
        }
    }

    public static void showSplash() {
        if (splash == null) {
            splash = new JFrame("VimeWorld");
            splash.setIconImage(iiIIii.__("favicon.png"));
            splash.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            splash.setSize(400, 300);
            splash.setLocationRelativeTo(null);
            splash.setUndecorated(true);

            splash.setLayout(new BorderLayout());
            splash.getContentPane().add(new JLabel(iiIIii.___2("splash.png")));
        }

        splash.setVisible(true);
    }

    public static void hideSplash() {
        if (splash != null) {
            splash.setVisible(false);
            splash.dispose();
            splash = null;
        }
    }

    public static String hashFile(File file) {
        try {
            return iIIi.___11(iIIi.___12(file));
        } catch (Exception e) {
            return "";
        }
    }

    public static String hashString(final String data) {
        final iIIi digest = new iIIi();
        final byte[] str = data.getBytes(StandardCharsets.UTF_8);
        digest.___4(str, 0, str.length);
        return iIIi.___11(digest.___10());
    }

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
        result.deleteCharAt(result.length() - 1);
        return result.toString();
    }

    public static String xorDecode(String text, String key) {
        char[] keyChars = key.toCharArray();
        String[] chars = text.split("");
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            result.append((char)(Integer.parseInt(chars[i]) ^ (int)keyChars[i % keyChars.length]));
        }
        return result.toString();
    }
}
