package net.dornetro.vl;

import java.io.IOException;
import java.util.Currency;

final class CurrencyAdapter extends iIIiI {

    /**
     * There is no null check. getInstance throws IllegalArgumentException for a code that is not
     * ISO 4217.
     */
    public final Object ___2(IiIiII in) throws IOException {
        String code = in.___14();
        return Currency.getInstance(code);
    }

    public final void ___3(IIIi out, Object value) throws IOException {
        Currency currency = (Currency) value;
        out.___9(currency.getCurrencyCode());
    }
}
