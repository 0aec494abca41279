/*
 * Mutable holder for one text string.
 */
package com.valledor;

public class TextItem {
	public String text;

	public TextItem(String message) {
		text = message;
	}
}
