/*
 * Context menu info that carries only a list position, which callers set directly.
 */
package com.valledor;

import android.view.ContextMenu;

public class ListContextInfo implements ContextMenu.ContextMenuInfo {
    public int position;
}
