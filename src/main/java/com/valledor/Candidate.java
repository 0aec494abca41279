package com.valledor;

/**
 * What a Predicate tests.
 */
public interface Candidate {
}
