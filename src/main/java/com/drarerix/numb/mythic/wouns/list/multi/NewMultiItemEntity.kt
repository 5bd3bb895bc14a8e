/*
 * Marks list entities; adds nothing beyond MultiItemEntity's itemType.
 */
package com.drarerix.numb.mythic.wouns.list.multi

import com.chad.library.adapter.base.entity.MultiItemEntity

interface NewMultiItemEntity: MultiItemEntity {
}
