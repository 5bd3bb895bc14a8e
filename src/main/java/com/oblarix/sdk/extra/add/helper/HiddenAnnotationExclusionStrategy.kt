/*
 * Gson exclusion rule that drops any field marked with Hidden and never drops a whole class.
 */
package com.oblarix.sdk.extra.add.helper

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

class HiddenAnnotationExclusionStrategy : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean = f.getAnnotation(Hidden::class.java) != null

    override fun shouldSkipClass(clazz: Class<*>): Boolean = false
}
