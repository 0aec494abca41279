/*
 * Callback interface that receives a tab index through onPageSelected.
 */
package com.valledor;

public interface IndexListener
	{
	void onPageSelected(int tabIndex);
	}
