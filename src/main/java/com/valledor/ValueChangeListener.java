package com.valledor;

public interface ValueChangeListener {
	public void onValueChanged(int grid_cell, ItemRef iref);
	public void onValueRemoved(int raw_value, ItemRef iref);
}
