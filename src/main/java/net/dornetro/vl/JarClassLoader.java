package net.dornetro.vl;

import java.io.Closeable;
import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.SocketPermission;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.jar.Attributes;
import java.util.jar.Attributes.Name;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import sun.net.www.ParseUtil;
import sun.net.www.protocol.file.FileURLConnection;

/**
 * A URLClassLoader whose class path lives in urlClassPath rather than in the superclass, so class
 * and resource lookups, addURL and getURLs all go through that object. Streams and jar files
 * handed out by getResourceAsStream are tracked so that close can release them.
 */
public final class JarClassLoader extends URLClassLoader implements Closeable {
    static {
        ClassPathAccess object = holder -> holder.urlClassPath;
        // This must stay in the static initializer, since registration only affects instances
        // created after it. Once registered, getClassLoadingLock returns a lock per class name, so
        // loadClass locks per name rather than on the whole loader.
        ClassLoader.registerAsParallelCapable();
    }

    private List transformers = new ArrayList<>();
    /**
     * Only the keys are used and every value is null. Every access synchronizes on the map because
     * WeakHashMap is not thread safe.
     */
    private WeakHashMap closeables = new WeakHashMap<>();
    public final ClassPath urlClassPath;
    private static final String CLASS_SUFFIX = ".class".intern();
    private static final String FIND_BOOTSTRAP_CLASS = "findBootstrapClass".intern();
    private static final String PARENT = "parent".intern();
    private static final String TRUE = "true".intern();

    public JarClassLoader(URL[] url, ClassLoader classLoader) {
        this(url, classLoader, (byte) 0);
        AccessController.getContext();
    }

    /**
     * Throws SecurityException when an installed security manager refuses to allow class loader
     * creation.
     */
    private JarClassLoader(URL[] url, ClassLoader classLoader, byte b) {
        super(url, classLoader);
        SecurityManager securityManager;
        if ((securityManager = System.getSecurityManager()) != null) {
            securityManager.checkCreateClassLoader();
        }
        this.urlClassPath = new ClassPath(url);
    }

    @Override
    public final InputStream getResourceAsStream(String str) {
        URL url = getResource(str);
        if (url == null) {
            return null;
        }
        try {
            URLConnection openConnection = url.openConnection();
            InputStream inputStream = openConnection.getInputStream();
            if (openConnection instanceof JarURLConnection) {
                JarURLConnection jarURLConnection = (JarURLConnection) openConnection;
                JarFile jarFile = jarURLConnection.getJarFile();
                synchronized (this.closeables) {
                    if (!this.closeables.containsKey(jarFile)) {
                        this.closeables.put(jarFile, null);
                    }
                }
            } else if (openConnection instanceof FileURLConnection) {
                synchronized (this.closeables) {
                    this.closeables.put(inputStream, null);
                }
            }
            return inputStream;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public final void close() {
        try {
            SecurityManager securityManager;
            if ((securityManager = System.getSecurityManager()) != null) {
                securityManager.checkPermission(new RuntimePermission("closeClassLoader"));
            }
            // The list returned here is also the error accumulator, so class path errors come
            // first.
            List errors = this.urlClassPath.closeLoaders();
            synchronized (this.closeables) {
                Set<Closeable> keySet = this.closeables.keySet();
                for (Closeable closeable : keySet) {
                    try {
                        closeable.close();
                    } catch (IOException e) {
                        errors.add(e);
                    }
                }
                this.closeables.clear();
            }
            if (errors.isEmpty()) {
                return;
            }
            IOException iOException = (IOException) errors.remove(0);
            for (IOException suppressed : (List<IOException>) errors) {
                iOException.addSuppressed(suppressed);
            }
            throw iOException;
        } catch (Throwable t) {
            // The collected IOException is rethrown without being declared
            throw rethrow(t);
        }
    }

    @Override
    public final void addURL(URL url) {
        this.urlClassPath.addUrl(url);
    }

    public final void addFile(File file) throws MalformedURLException {
        this.urlClassPath.addUrl(file.toURI().toURL());
    }

    @Override
    public final URL[] getURLs() {
        return this.urlClassPath.getUrls();
    }

    @Override
    protected final Class findClass(String str) throws ClassNotFoundException {
        ClassResource resource;
        if ((resource = this.urlClassPath.getResource(str.replace('.', '/').concat(CLASS_SUFFIX), false)) != null) {
            try {
                return defineFromResource(str, resource);
            } catch (IOException e) {
                throw new ClassNotFoundException(str, e);
            }
        }
        throw new ClassNotFoundException(str);
    }

    /**
     * Returns the package already defined under this name, or null if none exists. A sealed
     * package accepts classes only from its seal URL. An existing unsealed package must not be
     * declared sealed by this manifest, where the per-package entry takes precedence over the main
     * section. Either violation throws SecurityException.
     */
    private Package checkSealed(String str, Manifest manifest, URL url) {
        Package pkg;
        if ((pkg = getPackage(str)) != null) {
            if (pkg.isSealed()) {
                if (!pkg.isSealed(url)) {
                    throw new SecurityException(new StringBuilder("sealing violation: package ").append(str)
                            .append(" is sealed").toString());
                }
            } else if (manifest != null) {
                Manifest manifest2 = manifest;
                String str2 = str;
                Attributes attributes = manifest2.getAttributes(str.replace('.', '/').concat("/"));
                String str3 = null;
                if (attributes != null) {
                    str3 = attributes.getValue(Name.SEALED);
                }
                Attributes attributes2;
                if (str3 == null && (attributes2 = manifest2.getMainAttributes()) != null) {
                    str3 = attributes2.getValue(Name.SEALED);
                }
                if (TRUE.equalsIgnoreCase(str3)) {
                    throw new SecurityException(
                            new StringBuilder("sealing violation: can't seal package ").append(str).append(": already loaded").toString());
                }
            }
        }
        return pkg;
    }

    @Override
    protected final Class loadClass(String str, boolean z) throws ClassNotFoundException {
        Class findClass;
        synchronized (getClassLoadingLock(str)) {
            if ((findClass = findLoadedClass(str)) == null) {
                try {
                    // Parent-first: the parent is read reflectively, without one the bootstrap loader is asked
                    ClassLoader classLoader;
                    if ((classLoader = (ClassLoader) Reflection.getField(ClassLoader.class, this, PARENT)) != null) {
                        findClass = classLoader.loadClass(str);
                    } else {
                        findClass = (Class) Reflection.call(ClassLoader.class, this, FIND_BOOTSTRAP_CLASS, str);
                    }
                } catch (ClassNotFoundException e) {
                }
                // A null result, like a ClassNotFoundException, falls through to this loader's own
                // findClass.
                if (findClass == null) {
                    findClass = findClass(str);
                }
            }
            if (z) {
                resolveClass(findClass);
            }
        }
        return findClass;
    }

    /**
     * For a class in a named package, the package is defined first, from the manifest when there
     * is one, unless it already exists. A class in the default package skips this step.
     */
    private Class defineFromResource(String str, ClassResource resource) throws IOException {
        URL url;
        String str2;
        Manifest manifest;
        CodeSource codeSource;
        int lastIndexOf = str.lastIndexOf('.');
        URL url2 = resource.url();
        if (lastIndexOf != -1) {
            url = url2;
            str2 = str.substring(0, lastIndexOf);
            manifest = resource.manifest();
            if (checkSealed(str2, manifest, url) == null) {
                try {
                    if (manifest != null) {
                        definePackage(str2, manifest, url);
                    } else {
                        definePackage(str2, null, null, null, null, null, null, null);
                    }
                } catch (IllegalArgumentException e) {
                    if (checkSealed(str2, manifest, url) == null) {
                        throw new AssertionError(new StringBuilder("Cannot find package ").append(str2).toString());
                    }
                }
            }
        }
        // Signers are null unless a ClassResource subclass overrides codeSigners.
        codeSource = new CodeSource(url2, resource.codeSigners());
        byte[] readBytes = resource.readBytes();
        for (ClassTransformer transformer : (List<ClassTransformer>) this.transformers) {
            readBytes = transformer.transform();
        }
        return defineClass(str, readBytes, 0, readBytes.length, codeSource);
    }

    /**
     * The unchecked cast lets a checked Throwable escape without a throws clause, and t is thrown
     * unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    @Override
    protected final Package definePackage(String str, Manifest manifest, URL url) {
        String replace = str.replace('.', '/').concat("/");
        String specificationTitle = null;
        String specificationVersion = null;
        String specificationVendor = null;
        String implementationTitle = null;
        String implementationVersion = null;
        String implementationVendor = null;
        String sealed = null;
        URL sealBase = null;
        Attributes attributes;
        if ((attributes = manifest.getAttributes(replace)) != null) {
            specificationTitle = attributes.getValue(Name.SPECIFICATION_TITLE);
            specificationVersion = attributes.getValue(Name.SPECIFICATION_VERSION);
            specificationVendor = attributes.getValue(Name.SPECIFICATION_VENDOR);
            implementationTitle = attributes.getValue(Name.IMPLEMENTATION_TITLE);
            implementationVersion = attributes.getValue(Name.IMPLEMENTATION_VERSION);
            implementationVendor = attributes.getValue(Name.IMPLEMENTATION_VENDOR);
            sealed = attributes.getValue(Name.SEALED);
        }
        if ((attributes = manifest.getMainAttributes()) != null) {
            if (specificationTitle == null) {
                specificationTitle = attributes.getValue(Name.SPECIFICATION_TITLE);
            }
            if (specificationVersion == null) {
                specificationVersion = attributes.getValue(Name.SPECIFICATION_VERSION);
            }
            if (specificationVendor == null) {
                specificationVendor = attributes.getValue(Name.SPECIFICATION_VENDOR);
            }
            if (implementationTitle == null) {
                implementationTitle = attributes.getValue(Name.IMPLEMENTATION_TITLE);
            }
            if (implementationVersion == null) {
                implementationVersion = attributes.getValue(Name.IMPLEMENTATION_VERSION);
            }
            if (implementationVendor == null) {
                implementationVendor = attributes.getValue(Name.IMPLEMENTATION_VENDOR);
            }
            if (sealed == null) {
                sealed = attributes.getValue(Name.SEALED);
            }
        }
        if (TRUE.equalsIgnoreCase(sealed)) {
            sealBase = url;
        }
        return definePackage(str, specificationTitle, specificationVersion, specificationVendor, implementationTitle, implementationVersion,
                implementationVendor, sealBase);
    }

    @Override
    public final URL findResource(String str) {
        URL url;
        if ((url = this.urlClassPath.findResource(str, true)) != null) {
            return ClassPath.permitted(url);
        }
        return null;
    }

    @Override
    public final Enumeration findResources(String str) {
        ClassPath classPath = this.urlClassPath;
        LoaderUrls resources = new LoaderUrls(classPath, str, true);
        return new PermittedUrls(this, resources);
    }

    @Override
    protected final PermissionCollection getPermissions(CodeSource codeSource) {
        PermissionCollection permissions = super.getPermissions(codeSource);
        URL location = codeSource.getLocation();
        String decoded;
        String replace;
        Permission permission = null;
        URLConnection connection = null;
        try {
            connection = location.openConnection();
            permission = connection.getPermission();
        } catch (IOException e) {
            connection = null;
        }
        if (permission instanceof FilePermission) {
            replace = permission.getName();
            // A directory name gains "-" so read access covers everything below it, for example
            // "/app/classes/" becomes "/app/classes/-". Other file permissions are kept as the
            // connection reported them.
            if (replace.endsWith(File.separator)) {
                decoded = replace + "-";
                replace = decoded;
                permission = new FilePermission(decoded, "read");
            }
        } else if (permission == null && location.getProtocol().equals("file")) {
            String file = location.getFile();
            decoded = file.replace('/', File.separatorChar);
            decoded = ParseUtil.decode(decoded);
            if (decoded.endsWith(File.separator)) {
                decoded = decoded + "-";
            }
            permission = new FilePermission(decoded, "read");
        } else {
            URL location2 = location;
            // For jar: URLs the host comes from the inner jar file URL. When there is no host,
            // nothing is added.
            if (connection instanceof JarURLConnection) {
                location2 = ((JarURLConnection) connection).getJarFileURL();
            }
            String host = location2.getHost();
            if (host != null && host.length() > 0) {
                permission = new SocketPermission(host, "connect,accept");
            }
        }
        if (permission != null) {
            permissions.add(permission);
        }
        return permissions;
    }
}
