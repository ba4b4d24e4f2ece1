/*
 * Empty interface that AdapterFactory and EmptyFactory implement.
 */
package net.dornetro.vl;

public interface TypeAdapterFactory {
    
}
