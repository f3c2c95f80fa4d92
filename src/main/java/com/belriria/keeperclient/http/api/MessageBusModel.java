/*
 * Mutable carrier of up to three pairs of int key and string value, in slots 0 to 2. The
 * constructors fill slots in order, from key0 alone or value0 alone up to all three pairs.
 * Unfilled keys stay 0 and unfilled values stay null, so a receiver cannot tell an unset key from
 * a real 0. toString prints every slot.
 */
package com.belriria.keeperclient.http.api;

/**
 * desc   : 消息总线
 */
public final class MessageBusModel {

    public MessageBusModel() {
    }

    public MessageBusModel(int key0, String value0) {
        this.key0 = key0;
        this.value0 = value0;
    }

    public MessageBusModel(int key0, String value0, int key1, String value1) {
        this.key0 = key0;
        this.value0 = value0;
        this.key1 = key1;
        this.value1 = value1;
    }

    public MessageBusModel(int key0, String value0, int key1, String value1, int key2, String value2) {
        this.key0 = key0;
        this.value0 = value0;
        this.key1 = key1;
        this.value1 = value1;
        this.key2 = key2;
        this.value2 = value2;
    }

    /**
     * Key-only form: value0 stays null. It differs from the value-only form below only in its
     * parameter type, so an int argument picks this one and a String argument picks the other.
     */
    public MessageBusModel(int key0) {
        this.key0 = key0;
    }

    /**
     * Value-only form: key0 stays 0, the same as an explicitly passed key of 0.
     */
    public MessageBusModel(String value0) {
        this.value0 = value0;
    }

    private int key0;
    private String value0;
    private int key1;
    private String value1;
    private int key2;
    private String value2;

    public int getKey0() {
        return key0;
    }

    public void setKey0(int key0) {
        this.key0 = key0;
    }

    public String getValue0() {
        return value0;
    }

    public void setValue0(String value0) {
        this.value0 = value0;
    }

    public int getKey1() {
        return key1;
    }

    public void setKey1(int key1) {
        this.key1 = key1;
    }

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public int getKey2() {
        return key2;
    }

    public void setKey2(int key2) {
        this.key2 = key2;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    @Override
    public String toString() {
        // A null value prints as the text null inside the quotes, for example value0='null', so it
        // looks the same as the literal string "null".
        return "MessageBusModel{" +
                "key0=" + key0 +
                ", value0='" + value0 + '\'' +
                ", key1=" + key1 +
                ", value1='" + value1 + '\'' +
                ", key2=" + key2 +
                ", value2='" + value2 + '\'' +
                '}';
    }
}
