/*
 * Gson adapter that maps IP addresses to and from JSON strings, with a JSON null on both sides for
 * a null address.
 */
package net.dornetro.vl;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.net.InetAddress;

final class InetAddressAdapter extends TypeAdapter {

    public final Object read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String host = in.nextString();
        // A host name, unlike a literal address, may need a DNS lookup; an unknown name throws
        // UnknownHostException.
        return InetAddress.getByName(host);
    }

    public final void write(JsonWriter out, Object value) throws IOException {
        InetAddress inetAddress = (InetAddress) value;
        out.value(inetAddress == null ? null : inetAddress.getHostAddress());
    }
}
