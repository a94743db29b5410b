/*
 * Joins serializer and deserializer roles in one type, like the other codecs here. Its
 * constructor, write, deserialze and getFastMatchToken all throw Error, so no object of it exists
 * to be used and every call fails.
 */
package com.alibaba.fastjson.serializer;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.io.IOException;
import java.lang.reflect.Type;

public class FontCodec implements ObjectSerializer, ObjectDeserializer {
    /**
     * Non-final static with no initializer, left null by the code shown.
     */
    public static FontCodec instance;

    /**
     * Always throws, so neither a direct new FontCodec() nor a subclass can complete construction.
     */
    public FontCodec() {
        throw new Error("Unresolved compilation problems: \n" +
                "\tThe import java.awt.Font cannot be resolved\n" +
                "\tFont cannot be resolved to a type\n" +
                "\tFont cannot be resolved to a type\n" +
                "\tFont cannot be resolved to a type\n" +
                "\tFont cannot be resolved to a type\n");
    }

    /**
     * Ignores all five arguments and emits nothing before throwing.
     */
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) throws IOException {
        throw new Error("Unresolved compilation problems: \n" +
                "\tFont cannot be resolved to a type\n" +
                "\tFont cannot be resolved to a type\n" +
                "\tFont cannot be resolved to a type\n");
    }

    /**
     * Does not advance parser before throwing.
     */
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tFont cannot be resolved to a type\n");
    }

    /**
     * Offers no token for a pre-check; the call fails instead.
     */
    public int getFastMatchToken() {
        throw new Error("Unresolved compilation problem: \n");
    }
}
