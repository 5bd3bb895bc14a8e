/*
 * Declares a single-method predicate that decides whether a given value passes.
 */
package com.drarerix.numb.mythic.album.bean;

public interface Filter<T> {
    boolean filter(T attributes);
}
