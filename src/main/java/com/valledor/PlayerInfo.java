package com.valledor;

public final class PlayerInfo {
	public String name;
	public int level;
	public String title;
}
