package com.valledor;

import java.util.ArrayList;

public class ListSection {
    public final ArrayList<KeyValue> items = new ArrayList<KeyValue>();
    public int left;
    public String label;
    public int right;
    public int top;
    public int bottom;
}
