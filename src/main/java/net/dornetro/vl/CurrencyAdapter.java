/*
 * Gson adapter that converts between Currency and its ISO 4217 code string, such as "USD".
 */
package net.dornetro.vl;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Currency;

final class CurrencyAdapter extends TypeAdapter {

    public final Object read(JsonReader in) throws IOException {
        String code = in.nextString();
        // An unknown code makes getInstance throw IllegalArgumentException, and a JSON null makes
        // nextString throw IllegalStateException.
        return Currency.getInstance(code);
    }

    public final void write(JsonWriter out, Object value) throws IOException {
        Currency currency = (Currency) value;
        out.value(currency.getCurrencyCode());
    }
}
