/*
 * Base type for item providers of one NewMultiItemEntity kind.
 */
package com.drarerix.numb.mythic.wouns.list.multi

import com.chad.library.adapter.base.provider.BaseItemProvider

abstract class NMultiAdapterProvider<T:NewMultiItemEntity>
: BaseItemProvider<T>()
