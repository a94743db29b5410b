/*
 * Groups writing and reading of one value type behind a single shared object. It differs from the
 * other codecs here in two ways: instance is created eagerly, and getFastMatchToken returns
 * normally. write and deserialze still throw Error on every call.
 */
package com.alibaba.fastjson.serializer;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.io.IOException;
import java.lang.reflect.Type;

public class ColorCodec implements ObjectSerializer, ObjectDeserializer {
    /**
     * Created during class initialization with the implicit no-argument constructor, which does
     * nothing, so loading the class does not fail here.
     */
    public static final ColorCodec instance = new ColorCodec();

    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) throws IOException {
        throw new Error("Unresolved compilation problems: \n" +
                "\tThe method getRed() is undefined for the type Color\n" +
                "\tThe method getGreen() is undefined for the type Color\n" +
                "\tThe method getBlue() is undefined for the type Color\n" +
                "\tThe method getAlpha() is undefined for the type Color\n" +
                "\tThe method getAlpha() is undefined for the type Color\n");
    }

    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tThe constructor Color(int, int, int, int) is undefined\n");
    }

    public int getFastMatchToken() {
        // Reports a left brace, so the value is expected to begin as a JSON object.
        return JSONToken.LBRACE;
    }
}
