package com.valledor;

public interface Predicate {
   boolean test(Candidate candidate);
}
