package com.dalvoza.common.base;

/**
 * An event that carries a tag.
 */
public interface Taggable {

    int getTag();

    abstract class Item implements Taggable {
    }
}
