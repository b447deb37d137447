/*
 * Holds one goods attribute as JSON parsing fills it: itemId and name identify the attribute, and
 * values keeps every option in one string to be split on commas, so "Red,Blue" yields two options.
 */
package com.altarel.im.mall.bean;

/**
 * A goods attribute (specification) and its comma-separated values, e.g. "Red,Blue".
 */
public class AttributesItem {
    private String itemId;
    private String name;
    private String values;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }
}
