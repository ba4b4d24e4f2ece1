package net.dornetro.vl;

/**
 * Token kinds a JSON reader can report, ending with END_DOCUMENT.
 */
public enum TokenType {
    BEGIN_ARRAY,
    END_ARRAY,
    BEGIN_OBJECT,
    END_OBJECT,
    NAME,
    STRING,
    NUMBER,
    BOOLEAN,
    NULL,
    END_DOCUMENT
}
