/*
 * Pairs a JSON writer and a JSON reader in one object by implementing both ObjectSerializer and
 * ObjectDeserializer. The constructor, write, deserialze and getFastMatchToken each throw
 * java.lang.Error without using their arguments. As a result, no object of this class can be
 * built, and nothing is ever written or read through it. Error is not an Exception, so a caller's
 * catch (Exception) block lets it pass upward.
 */
package com.alibaba.fastjson.parser.deserializer;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import java.io.IOException;
import java.lang.reflect.Type;

public class Jdk8DateCodec implements ObjectSerializer, ObjectDeserializer {
    /**
     * Public, static, not final and without an initializer, so it holds null until some code
     * assigns it; nothing shown here sets it.
     */
    public static Jdk8DateCodec         instance;

    /**
     * Throws before it can return, also when reached through a subclass constructor's implicit
     * super() call, so new Jdk8DateCodec() never produces an object.
     */
    public Jdk8DateCodec() {
        throw new Error("Unresolved compilation problems: \n\tThe import java.time cannot be resolved\n\tThe import java.time cannot be resolved\n\tThe import java.time cannot be resolved\n\tThe import java.time cannot be resolved\n\tThe import java.time cannot be resolved\n\tThe import java.time cannot be resolved\n\tThe import java.time cannot be resolved\n\tThe import java.time cannot be resolved\n\tThe import java.time cannot be resolved\n\tThe import java.time cannot be resolved\n\tLocalDateTime cannot be resolved to a type\n\tLocalDateTime cannot be resolved to a type\n\tLocalDateTime cannot be resolved\n\tLocalDate cannot be resolved to a type\n\tLocalDate cannot be resolved to a type\n\tLocalDate cannot be resolved\n\tLocalTime cannot be resolved to a type\n\tLocalTime cannot be resolved to a type\n\tLocalTime cannot be resolved\n\tZonedDateTime cannot be resolved to a type\n\tZonedDateTime cannot be resolved to a type\n\tZonedDateTime cannot be resolved\n\tOffsetDateTime cannot be resolved to a type\n\tOffsetDateTime cannot be resolved to a type\n\tOffsetDateTime cannot be resolved\n\tOffsetTime cannot be resolved to a type\n\tOffsetTime cannot be resolved to a type\n\tOffsetTime cannot be resolved\n\tZoneId cannot be resolved to a type\n\tZoneId cannot be resolved to a type\n\tZoneId cannot be resolved\n\tPeriod cannot be resolved to a type\n\tPeriod cannot be resolved to a type\n\tPeriod cannot be resolved\n\tDuration cannot be resolved to a type\n\tDuration cannot be resolved to a type\n\tDuration cannot be resolved\n\tInstant cannot be resolved to a type\n\tInstant cannot be resolved to a type\n\tInstant cannot be resolved\n");
    }

    /**
     * Appends nothing to serializer; the same Error is thrown whatever object, fieldName,
     * fieldType and features hold, null included.
     */
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) throws IOException {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Never calls parser, so the token stream sits where it was before the call when the Error
     * propagates.
     */
    @Override
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        throw new Error("Unresolved compilation problems: \n\tLocalDateTime cannot be resolved to a type\n\tLocalDateTime cannot be resolved to a type\n\tLocalDateTime cannot be resolved\n\tLocalDate cannot be resolved to a type\n\tLocalDate cannot be resolved to a type\n\tLocalDate cannot be resolved\n\tLocalTime cannot be resolved to a type\n\tLocalTime cannot be resolved to a type\n\tLocalTime cannot be resolved\n\tZonedDateTime cannot be resolved to a type\n\tZonedDateTime cannot be resolved to a type\n\tZonedDateTime cannot be resolved\n\tOffsetDateTime cannot be resolved to a type\n\tOffsetDateTime cannot be resolved to a type\n\tOffsetDateTime cannot be resolved\n\tOffsetTime cannot be resolved to a type\n\tOffsetTime cannot be resolved to a type\n\tOffsetTime cannot be resolved\n\tZoneId cannot be resolved to a type\n\tZoneId cannot be resolved to a type\n\tZoneId cannot be resolved\n\tPeriod cannot be resolved to a type\n\tPeriod cannot be resolved to a type\n\tPeriod cannot be resolved\n\tDuration cannot be resolved to a type\n\tDuration cannot be resolved to a type\n\tDuration cannot be resolved\n\tInstant cannot be resolved to a type\n\tInstant cannot be resolved to a type\n\tInstant cannot be resolved\n");
    }

    /**
     * Gives the parser no expected token to check ahead of deserialze; the call ends in an Error
     * like the others.
     */
    public int getFastMatchToken() {
        throw new Error("Unresolved compilation problem: \n");

    }
}
