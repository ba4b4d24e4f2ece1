package net.dornetro.vl;

import java.io.IOException;
import java.io.StringWriter;

public abstract class JsonValue {
    public JsonValue() {
    }
    
    /**
     * Returns this as the object subtype, or throws IllegalStateException carrying this value's
     * text.
     */
    public final iiIiii asJsonObject() {
        if (this instanceof iiIiii) {
            return (iiIiii) this;
        } else {
            throw new IllegalStateException("Not a JSON Object: " + this);
        }
    }
    
    public final iiiIii asJsonArray() {
        if (this instanceof iiiIii) {
            return (iiiIii) this;
        } else {
            throw new IllegalStateException("Not a JSON Array: " + this);
        }
    }
    
    /**
     * These accessors throw UnsupportedOperationException, naming the concrete class, unless a
     * subclass overrides them.
     */
    public boolean ___6() {
        throw new UnsupportedOperationException(this.getClass().getSimpleName());
    }
    
    public Number ___3() {
        throw new UnsupportedOperationException(this.getClass().getSimpleName());
    }
    
    public String ___4() {
        throw new UnsupportedOperationException(this.getClass().getSimpleName());
    }
    
    public int ___5() {
        throw new UnsupportedOperationException(this.getClass().getSimpleName());
    }
    
    /**
     * Writing to a StringWriter should not raise IOException, so one is turned into an
     * AssertionError.
     */
    @Override
    public String toString() {
        try {
            StringWriter stringWriter = new StringWriter();
            IIIi jsonWriter = new IIIi(stringWriter);
            jsonWriter.__(true);
            iIiI.__.___3(jsonWriter, this);
            return stringWriter.toString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
