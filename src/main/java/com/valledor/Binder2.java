package com.valledor;

public interface Binder2<Listener> 
	{
	void bind(Listener l);
	}
