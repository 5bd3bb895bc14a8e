package com.drarerix.numb.mythic.album.constant;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Media type.
 */
@Retention(RetentionPolicy.SOURCE)
@Documented
public @interface AlbumMediaMode {
}
