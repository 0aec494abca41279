/*
 * Five plain constants with no fields; ordinal() follows their listed order.
 */
package com.valledor;

/**
 * What a map trigger does when the hero steps on it.
 */
public enum EventKind {
    START, REST, REGEN, CONDITIONAL, TRIGGER
}
