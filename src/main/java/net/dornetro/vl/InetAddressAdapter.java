package net.dornetro.vl;

import java.io.IOException;
import java.net.InetAddress;

final class InetAddressAdapter extends iIIiI {

    /**
     * A JSON null yields null. Any other text goes to InetAddress.getByName, which may do a DNS
     * lookup for host names.
     */
    public final Object ___2(IiIiII in) throws IOException {
        if (in.___4() == TokenType.NULL) {
            in._____();
            return null;
        }
        String host = in.___14();
        return InetAddress.getByName(host);
    }

    public final void ___3(IIIi out, Object value) throws IOException {
        InetAddress inetAddress = (InetAddress) value;
        // Writes the numeric address, not the host name.
        out.___9(inetAddress == null ? null : inetAddress.getHostAddress());
    }
}
