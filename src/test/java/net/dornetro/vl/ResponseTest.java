package net.dornetro.vl;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.io.IOException;

import net.dornetro.vl.update.Compression;
import net.dornetro.vl.update.FileEntry;
import org.junit.jupiter.api.Test;

class ResponseTest {

    private static Response response(int status, String body) {
        Response response = new Response();
        response.statusCode = status;
        response.body = body;
        return response;
    }

    @Test
    void statusAndBodyChecks() {
        assertTrue(response(200, "{}").isSuccess());
        assertTrue(response(204, "").isSuccess());
        assertFalse(response(199, "").isSuccess());
        assertFalse(response(300, "").isSuccess());
        Response failed = new Response(new IOException("reset"));
        failed.statusCode = 200;
        assertFalse(failed.isSuccess());

        assertTrue(response(429, "").isRateLimited());
        assertFalse(response(430, "").isRateLimited());

        assertTrue(response(403, "<p>Cloudflare Ray ID: <strong>8a1b</strong></p>").isCloudflareBlocked());
        assertFalse(response(403, "Cloudflare Ray ID: 8a1b").isCloudflareBlocked());
        assertFalse(response(403, null).isCloudflareBlocked());
    }

    @Test
    void parseRejectsTrailingGarbage() {
        assertEquals(1, Response.parse("{\"a\":1}").getAsJsonObject().get("a").getAsInt());
        assertThrows(JsonSyntaxException.class, () -> Response.parse("{\"a\":1} x"));
        assertThrows(JsonSyntaxException.class, () -> Response.parse("[1] [2]"));
    }

    @Test
    void fileEntryResolvesItsDeflatedVariant() {
        String plain = "{\"path\":\"a.jar\",\"size\":10,\"md5\":\"m1\",\"url\":\"http://h/a.jar\"";
        FileEntry stored = new FileEntry((JsonObject) Response.parse(plain + "}"));
        assertSame(stored, stored.resolveVersion());

        FileEntry withVariant = new FileEntry((JsonObject) Response.parse(plain + ",\"versions\":{\"deflate\":"
                + "{\"path\":\"a.jar\",\"size\":4,\"md5\":\"m2\",\"url\":\"http://h/a.jar.deflate\"}}}"));
        FileEntry deflated = withVariant.resolveVersion();
        assertEquals("http://h/a.jar.deflate", deflated.url);
        assertEquals("m2", deflated.md5);
        assertEquals(Compression.DEFLATED, deflated.compression);
        assertEquals(Compression.STORED, withVariant.compression);
    }
}
