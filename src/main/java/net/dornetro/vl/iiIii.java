package net.dornetro.vl;

interface iiIii {
    byte[] __();
}
