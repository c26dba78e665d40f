/*
 * Carries one raw instruction before it is typed. value is declared as Object so any instruction's
 * fields fit, and its concrete form depends on how the JSON was read.
 */
package com.sunmi.osx.model;

/**
 * One entry of the print array: the instruction's name (see PrinterId) and its fields, which
 * PrintWorker reads again into the Worker the name stands for.
 */
public class Printer {
    private String name;
    private Object value;

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
