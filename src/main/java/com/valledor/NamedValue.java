package com.valledor;

public final class NamedValue
	{
	public final String name;
	public final Point value;
	public NamedValue(String name, Point value)
		{
		this.name = name;
		this.value = value;
		}
	}
