/*
 * The three kinds of pack; DictionaryPackInfo requires one.
 */
package com.jalvivel.basicinput;

public enum DictionaryPackType {
    BASE,
    FULL,
    CELL
}
