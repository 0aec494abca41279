/*
 * Consumer of one T with no result; lambdas and method references fit.
 */
package com.valledor;

public interface ElementAction<T> 
	{
	void apply(T element);
	}
