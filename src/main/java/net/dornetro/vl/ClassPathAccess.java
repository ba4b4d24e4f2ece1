package net.dornetro.vl;

interface ClassPathAccess {
    ClassPath classPath(JarClassLoader loader);
}
