/*
 * Lets a grid item report how many columns it spans, which GridSpacingItemDecoration reads.
 */
package com.drarerix.numb.mythic.wouns.utils.decoration;

public interface SpanSize {
    int getSpanSize();
}
