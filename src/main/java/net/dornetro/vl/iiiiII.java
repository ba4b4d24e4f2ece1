package net.dornetro.vl;

interface iiiiII {
    iIIIII __(JarClassLoader loader);
}
