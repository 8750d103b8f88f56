package jutils.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class JsonBinderTest {

    static class Payload implements JsonBean {
        private String id;
        private Long expire;
        private String target_alt;
        private String imagePath;
    }

    @Test
    void membersFillFieldsOfTheSameName() throws JsonException {
        Payload p = JsonBinder.fromJson("{\"id\":\"a\\u0041\",\"expire\":1700000000000,\"target_alt\":\"t\",\"unknown\":[1,{}]}", Payload.class);
        assertEquals("aA", p.id);
        assertEquals(1700000000000L, p.expire);
        assertEquals("t", p.target_alt);
        assertNull(p.imagePath);
    }

    @Test
    void brokenTextIsAJsonException() {
        assertThrows(JsonException.class, () -> JsonBinder.fromJson("{\"id\":", Payload.class));
        assertThrows(JsonException.class, () -> JsonBinder.fromJson("[1]", Payload.class));
    }
}
