package com.valledor;

public class ComboKey
	{
	public final Item base;
	public final ItemRef first;
	public final ItemRef second;
	public final String key;
	
	public ComboKey(Item base, ItemRef first, ItemRef second)
		{
		this.base = base;
		this.first = first;
		this.second = second;
		StringBuilder sb = new StringBuilder();
		sb.append(base.category.getName());
		sb.append(first.kind.getName());
		sb.append(first.variant.getName());
		sb.append(second.variant.getName());
		key = sb.toString();
		}
	
	public String buildKey()
		{
		StringBuilder sb = new StringBuilder();
		sb.append(base.category.getName());
		sb.append(first.kind.getName());
		sb.append(first.variant.getName());
		sb.append(second.variant.getName());
		return sb.toString();
		}
	}
