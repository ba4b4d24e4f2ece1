/*
 * Loads classes and resources from URLs kept in its own ClassPath, which this loader uses for
 * lookup, adding URLs and listing them. loadClass asks the parent, or the bootstrap loader, first,
 * and only then calls findClass. findClass turns the class name into a .class resource, checks
 * package sealing, defines the package from the resource's manifest, passes the bytes through
 * registered transformers and defines the class under a CodeSource whose permissions
 * getPermissions extends. Jar files and streams handed out by getResourceAsStream are tracked
 * weakly, so close() can shut them together with the path's loaders and report every failure in
 * one IOException.
 */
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

public final class JarClassLoader extends URLClassLoader implements Closeable {
    static {
        // Registering as parallel capable makes getClassLoadingLock return a separate lock per
        // class name, so loadClass locks per class instead of on the whole loader; the call only
        // takes effect from this class's static initializer.
        ClassLoader.registerAsParallelCapable();
    }

    /**
     * Transformers run in list order on each class's bytes in defineFromResource, and each result
     * replaces the array later passed to defineClass.
     */
    private List transformers = new ArrayList<>();
    /**
     * Used as a weak set: the keys are the jar files and file streams opened by
     * getResourceAsStream, and the values are always null.
     */
    private WeakHashMap closeables = new WeakHashMap<>();
    /**
     * This path, not the URL list given to the superclass, is consulted by findClass,
     * findResource, findResources, addURL and getURLs.
     */
    public final ClassPath urlClassPath;
    private static final String CLASS_SUFFIX = ".class";
    private static final String FIND_BOOTSTRAP_CLASS = "findBootstrapClass";
    private static final String PARENT = "parent";
    private static final String TRUE = "true";

    /**
     * Delegates to the private constructor; the byte argument only selects that overload.
     */
    public JarClassLoader(URL[] url, ClassLoader classLoader) {
        this(url, classLoader, (byte) 0);
        AccessController.getContext();
    }

    private JarClassLoader(URL[] url, ClassLoader classLoader, byte b) {
        super(url, classLoader);
        SecurityManager securityManager;
        // With a security manager installed, creating the loader requires createClassLoader
        // permission, checked before the path is built.
        if ((securityManager = System.getSecurityManager()) != null) {
            securityManager.checkCreateClassLoader();
        }
        this.urlClassPath = new ClassPath(url);
    }

    @Override
    public final InputStream getResourceAsStream(String name) {
        URL url = getResource(name);
        if (url == null) {
            return null;
        }
        try {
            // Jar connections register their JarFile once, with containsKey preventing a second
            // entry. File connections register the stream itself, and other connection types are
            // not tracked. An IOException while opening yields null, just like a missing resource.
            URLConnection connection = url.openConnection();
            InputStream inputStream = connection.getInputStream();
            if (connection instanceof JarURLConnection) {
                JarFile jarFile = ((JarURLConnection) connection).getJarFile();
                synchronized (this.closeables) {
                    if (!this.closeables.containsKey(jarFile)) {
                        this.closeables.put(jarFile, null);
                    }
                }
            } else if (connection instanceof FileURLConnection) {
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
        // A SecurityException from the permission check passes through the same catch and is
        // rethrown unchanged.
        try {
            SecurityManager securityManager;
            if ((securityManager = System.getSecurityManager()) != null) {
                securityManager.checkPermission(new RuntimePermission("closeClassLoader"));
            }
            // The list starts with errors from the path's loaders, and each closeable's
            // IOException is appended, so one failure does not stop the others from being closed.
            List errors = this.urlClassPath.closeLoaders();
            synchronized (this.closeables) {
                for (Closeable closeable : (Set<Closeable>) this.closeables.keySet()) {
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
            // The first error is thrown with the others attached as suppressed; for example, three
            // failures produce one IOException carrying two suppressed ones.
            IOException first = (IOException) errors.remove(0);
            for (IOException suppressed : (List<IOException>) errors) {
                first.addSuppressed(suppressed);
            }
            throw first;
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
    protected final Class findClass(String name) throws ClassNotFoundException {
        ClassResource resource;
        // A binary name such as a.b.C is looked up as a/b/C.class. An I/O failure while defining
        // is wrapped so its cause stays attached, and a missing resource gives a plain
        // ClassNotFoundException.
        if ((resource = this.urlClassPath.getResource(name.replace('.', '/').concat(CLASS_SUFFIX), false)) != null) {
            try {
                return defineFromResource(name, resource);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
        throw new ClassNotFoundException(name);
    }

    /**
     * Returns the package already defined, or null if there is none. An existing sealed package
     * accepts only classes whose URL is its seal base. An existing unsealed package fails if the
     * manifest now declares it sealed, reading the package's own section (a/b/ for a.b) before the
     * main section, with true compared ignoring case.
     */
    private Package checkSealed(String packageName, Manifest manifest, URL url) {
        Package pkg;
        if ((pkg = getPackage(packageName)) != null) {
            if (pkg.isSealed()) {
                if (!pkg.isSealed(url)) {
                    throw new SecurityException("sealing violation: package " + packageName + " is sealed");
                }
            } else if (manifest != null) {
                Attributes attributes = manifest.getAttributes(packageName.replace('.', '/').concat("/"));
                String sealed = null;
                if (attributes != null) {
                    sealed = attributes.getValue(Name.SEALED);
                }
                Attributes mainAttributes;
                if (sealed == null && (mainAttributes = manifest.getMainAttributes()) != null) {
                    sealed = mainAttributes.getValue(Name.SEALED);
                }
                if (TRUE.equalsIgnoreCase(sealed)) {
                    throw new SecurityException(
                            "sealing violation: can't seal package " + packageName + ": already loaded");
                }
            }
        }
        return pkg;
    }

    @Override
    protected final Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class clazz;
        // All work for one name runs under that name's lock, so two threads cannot define the same
        // class twice.
        synchronized (getClassLoadingLock(name)) {
            if ((clazz = findLoadedClass(name)) == null) {
                try {
                    // Parent-first: the parent is read reflectively, without one the bootstrap loader is asked
                    ClassLoader parent;
                    if ((parent = (ClassLoader) Reflection.getField(ClassLoader.class, this, PARENT)) != null) {
                        clazz = parent.loadClass(name);
                    } else {
                        clazz = (Class) Reflection.call(ClassLoader.class, this, FIND_BOOTSTRAP_CLASS, name);
                    }
                } catch (ClassNotFoundException e) {
                }
                // Reached when neither the parent nor the bootstrap lookup produced a class; a
                // ClassNotFoundException from findClass then goes to the caller.
                if (clazz == null) {
                    clazz = findClass(name);
                }
            }
            // Resolution also applies when the class was already loaded.
            if (resolve) {
                resolveClass(clazz);
            }
        }
        return clazz;
    }

    /**
     * Classes in the unnamed package, whose names contain no dot, skip package handling. Otherwise
     * the package is defined only when checkSealed finds none: from the manifest if the resource
     * has one, or else with every attribute null, which leaves it unsealed.
     */
    private Class defineFromResource(String name, ClassResource resource) throws IOException {
        String packageName;
        Manifest manifest;
        CodeSource codeSource;
        int lastDot = name.lastIndexOf('.');
        URL url = resource.url();
        if (lastDot != -1) {
            packageName = name.substring(0, lastDot);
            manifest = resource.manifest();
            if (checkSealed(packageName, manifest, url) == null) {
                try {
                    if (manifest != null) {
                        definePackage(packageName, manifest, url);
                    } else {
                        definePackage(packageName, null, null, null, null, null, null, null);
                    }
                } catch (IllegalArgumentException e) {
                    // definePackage throws IllegalArgumentException when the package was defined
                    // in the meantime, for example by another thread loading a sibling class. The
                    // sealing check is then repeated against that package, and a package that is
                    // still absent is treated as impossible.
                    if (checkSealed(packageName, manifest, url) == null) {
                        throw new AssertionError("Cannot find package " + packageName);
                    }
                }
            }
        }
        // The code source carries the resource URL and its signers, and defineClass derives the
        // class's protection domain from it, which draws on getPermissions below.
        codeSource = new CodeSource(url, resource.codeSigners());
        byte[] readBytes = resource.readBytes();
        for (ClassTransformer transformer : (List<ClassTransformer>) this.transformers) {
            readBytes = transformer.transform();
        }
        return defineClass(name, readBytes, 0, readBytes.length, codeSource);
    }

    /**
     * The unchecked cast to T is erased, so the throwable is thrown unchanged while T is inferred
     * as RuntimeException at the call site. Callers write throw rethrow(t) only to satisfy the
     * compiler, since the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Each of the seven attributes comes from the package's own manifest section (a.b maps to
     * a/b/) and, where absent there, from the main section. For example, a section holding only
     * Specification-Title keeps that title and takes every other value from the main attributes. A
     * Sealed value of true, ignoring case, seals the package to url; otherwise sealBase stays
     * null. manifest must not be null, and defineFromResource calls this only when there is one.
     */
    @Override
    protected final Package definePackage(String name, Manifest manifest, URL url) {
        String path = name.replace('.', '/').concat("/");
        String specificationTitle = null;
        String specificationVersion = null;
        String specificationVendor = null;
        String implementationTitle = null;
        String implementationVersion = null;
        String implementationVendor = null;
        String sealed = null;
        URL sealBase = null;
        Attributes attributes;
        if ((attributes = manifest.getAttributes(path)) != null) {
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
        return definePackage(name, specificationTitle, specificationVersion, specificationVendor, implementationTitle, implementationVersion,
                implementationVendor, sealBase);
    }

    @Override
    public final URL findResource(String name) {
        URL url;
        // The path is searched with the flag set to true, and a hit is returned as passed through
        // ClassPath.permitted.
        if ((url = this.urlClassPath.findResource(name, true)) != null) {
            return ClassPath.permitted(url);
        }
        return null;
    }

    @Override
    public final Enumeration findResources(String name) {
        // The path's LoaderUrls enumeration for this name is wrapped in PermittedUrls, which also
        // receives this loader.
        return new PermittedUrls(this, new LoaderUrls(this.urlClassPath, name, true));
    }

    @Override
    protected final PermissionCollection getPermissions(CodeSource codeSource) {
        // The base permissions are extended by at most one permission for the code source's
        // location, starting from the one its URLConnection reports. An IOException while opening
        // leaves that permission null.
        PermissionCollection permissions = super.getPermissions(codeSource);
        URL location = codeSource.getLocation();
        String decoded;
        String name;
        Permission permission = null;
        URLConnection connection = null;
        try {
            connection = location.openConnection();
            permission = connection.getPermission();
        } catch (IOException e) {
            connection = null;
        }
        if (permission instanceof FilePermission) {
            name = permission.getName();
            // A directory permission is widened to everything beneath it, so /x/classes/ becomes
            // /x/classes/- with read access; other file permissions are added as reported.
            if (name.endsWith(File.separator)) {
                decoded = name + "-";
                permission = new FilePermission(decoded, "read");
            }
        } else if (permission == null && location.getProtocol().equals("file")) {
            // With no reported permission, a file URL's path is converted to platform separators
            // and percent-decoded, then granted read access, recursively if it names a directory.
            String file = location.getFile();
            decoded = file.replace('/', File.separatorChar);
            decoded = ParseUtil.decode(decoded);
            if (decoded.endsWith(File.separator)) {
                decoded = decoded + "-";
            }
            permission = new FilePermission(decoded, "read");
        } else {
            // Every other case, including a non-file permission already reported, is replaced by
            // connect and accept access to the host; for a jar connection, the host of the inner
            // jar file URL is used. A null or empty host keeps the earlier permission, if there
            // was one.
            URL hostUrl = location;
            if (connection instanceof JarURLConnection) {
                hostUrl = ((JarURLConnection) connection).getJarFileURL();
            }
            String host = hostUrl.getHost();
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
