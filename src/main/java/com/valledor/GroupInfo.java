package com.valledor;

import java.util.ArrayList;

public final class GroupInfo {
    public final ArrayList<KeyValue> items = new ArrayList<>();
    public String description;
    public String title;
    public int level;
    public int count;
    public int index;
    public int total;
}
