package net.dornetro.vl;

final class SuperTypeFactory implements IIiII {

    private Class rawType;
    private Class type;
    private iIIiI adapter;

    SuperTypeFactory(Class rawType, Class type, iIIiI adapter) {
        this.rawType = rawType;
        this.type = type;
        this.adapter = adapter;
    }

    public final String toString() {
        // Prints rawType before type, the reverse of ExactTypeFactory's description.
        return new StringBuilder("Factory[type=").append(this.rawType.getName()).append("+").append(this.type.getName()).append(",adapter=").append(this.adapter).append("]").toString();
    }
    
}
