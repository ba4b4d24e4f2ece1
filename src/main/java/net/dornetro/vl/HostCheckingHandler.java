/*
 * Wraps the JDK's http and https URLStreamHandlers so that every connection opened through them
 * must first pass a host allowlist; otherwise openConnection throws ConnectException. install
 * swaps the wrappers into URL's static handler table by reflection, and uninstall puts the wrapped
 * delegates back. getDefaultPort and openConnection forward to the delegate through
 * Reflection.callInherited because those methods are protected. isAllowedLink applies a separate,
 * different allowlist to link strings and also requires the URL pattern to match.
 */
package net.dornetro.vl;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Hashtable;
import java.util.regex.Pattern;

public final class HostCheckingHandler extends URLStreamHandler {
    
    // Matches http and https URLs
    private static final Pattern URL_PATTERN = Pattern.compile(
            "https?://(www\\.)?[-a-zA-Z0-9@:%._+~#=]{1,256}\\.[a-zA-Z0-9()]{1,6}\\b([-a-zA-Z0-9()@:%_+.~#?&/=]*)"
    );
    /**
     * The handler that was in the table before install; uninstall puts it back.
     */
    private final URLStreamHandler delegate;
    
    private HostCheckingHandler(URLStreamHandler delegate) {
        this.delegate = delegate;
    }
    
    @Override
    protected final int getDefaultPort() {
        // This method is protected in URLStreamHandler, so it can't be called on the delegate
        // directly from this package.
        return (int) Reflection.callInherited(delegate, "getDefaultPort");
    }

    @Override
    protected final URLConnection openConnection(URL u) throws ConnectException {
        // The check runs before any connection object exists, so a refused host never reaches the
        // delegate.
        checkHost(u);
        return (URLConnection) Reflection.callInherited(delegate, "openConnection",u);
    }

    @Override
    protected final URLConnection openConnection(URL u, Proxy proxy) throws ConnectException {
        checkHost(u);
        return (URLConnection) Reflection.callInherited(delegate, "openConnection", u, proxy);
    }

    private static void checkHost(URL u) throws ConnectException {
        String host = u.getHost();
        // A host passes if it equals an allowed domain or is a subdomain of it; the leading dot in
        // endsWith stops a name that merely ends with the same letters from matching.
        if (host.equals("alpha.example") || host.endsWith(".alpha.example")) {
            return;
        }
        if (host.equals("beta.example") || host.endsWith(".beta.example")) {
            return;
        }
        if (host.equals("gamma.example") || host.endsWith(".gamma.example")) {
            return;
        }
        if (host.equals("delta.example") || host.endsWith(".delta.example")) {
            return;
        }
        if (host.equals("epsilon.example") || host.endsWith(".epsilon.example")) {
            return;
        }
        if (host.equals("zeta.example") || host.endsWith(".zeta.example")) {
            return;
        }
        if (host.equals("launcher.example") || host.endsWith(".launcher.example")) {
            return;
        }
        if (host.equals("vimeworld.com") || host.endsWith(".vimeworld.com")) {
            return;
        }

        // This host is allowed only for paths under the given prefix; any other path on it falls
        // through to the refusal.
        if (host.equals("cdn.jsdelivr.net") && u.getPath().startsWith("/gh/twitter/twemoji")) {
            return;
        }
        
        // Local addresses are allowed only while VimeWorld.runningFromDir is set.
        if (VimeWorld.runningFromDir && (host.equals("localhost") || host.equals("127.0.0.1"))) {
            return;
        }

        // Each refusal is logged with the full URL before the exception is thrown.
        Log.warning("Request to "+u+" was cancelled due to host is not whitelisted");
        throw new ConnectException("Access to "+host+" is not allowed");
    }
    
    public static void install() throws MalformedURLException {
        // Replaces entries in URL's internal handler table. URL objects built earlier keep the
        // handler they already hold. The table is filled on first use, so http is looked up first.
        new URL("http://localhost/");
        Hashtable handlers = ((Hashtable) Reflection.getStatic(URL.class, "handlers"));
        // Each wrapper takes the handler currently in the table as its delegate.
        handlers.put("http", new HostCheckingHandler((URLStreamHandler) handlers.get("http")));
        handlers.put("https", new HostCheckingHandler((URLStreamHandler) handlers.get("https")));
    }
    
    public static void uninstall() {
        Hashtable handlers = (Hashtable) Reflection.getStatic(URL.class, "handlers");
        URLStreamHandler handler;
        handler = (URLStreamHandler) handlers.get("http");
        // Only a HostCheckingHandler is replaced, so calling uninstall without install, or twice,
        // leaves the table unchanged.
        if (handler instanceof HostCheckingHandler)
            handlers.put("http", ((HostCheckingHandler)handler).delegate);
        handler = (URLStreamHandler) handlers.get("https");
        if (handler instanceof HostCheckingHandler)
            handlers.put("https", ((HostCheckingHandler)handler).delegate);
    }
    
    public static boolean isAllowedLink(String s) throws MalformedURLException {
        // The whole string must match the pattern, so a bare host or a link with another scheme is
        // rejected before any URL is built.
        if (!URL_PATTERN.matcher(s).matches())
            return false;
        URL url = new URL(s);
        
        String host = url.getHost();
        if (host.equals("alpha.example") || host.endsWith(".alpha.example")) {
            return true;
        }
        
        if (host.equals("gamma.example") || host.endsWith(".gamma.example")) {
            return true;
        }
        
        if (host.equals("epsilon.example") || host.endsWith(".epsilon.example")) {
            return true;
        }
        
        if (host.equals("eta.example") || host.endsWith(".eta.example")) {
            return true;
        }
        
        // These hosts and the ones below are matched exactly, so their subdomains are refused
        // unless a www form is listed.
        if (host.equals("theta.example") || host.equals("iota.example")) {
            return true;
        }
        
        if (host.equals("vk.com")) {
            return true;
        }
        
        if (host.equals("youtu.be") || host.equals("youtube.com") || host.equals("www.youtube.com")) {
            return true;
        }
        
        if (host.equals("www.curseforge.com") || host.equals("curseforge.com")) {
            return true;
        }
        
        if (host.equals("optifine.net")) {
            return true;
        }
        
        if (host.equals("www.minecraftforum.net") || host.equals("minecraftforum.net")) {
            return true;
        }
        
        if (host.equals("github.com")) {
            return true;
        }
        
        if (host.equals("t.me")) {
            return true;
        }
        
        // Any host not listed falls through to false; unlike checkHost, nothing is logged.
        return false;
    }
    
}
