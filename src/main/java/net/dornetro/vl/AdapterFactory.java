package net.dornetro.vl;

final class AdapterFactory implements TypeAdapterFactory {
    private Class type;
    private iIIiI adapter;
    
    AdapterFactory(Class type, iIIiI adapter) {
        this.type = type;
        this.adapter = adapter;
    }
    
    /**
     * For example, Factory[typeHierarchy=java.lang.String,adapter=...].
     */
    public final String toString() {
        return "Factory[typeHierarchy=" +
            type.getName() +
            ",adapter=" +
            adapter +
            "]";
    }
}
