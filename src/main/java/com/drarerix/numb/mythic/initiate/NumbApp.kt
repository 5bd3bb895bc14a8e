/*
 * Installs MultiDex before anything else loads, then runs Numb.initvs on create; Numb.init must
 * still be called separately.
 */
package com.drarerix.numb.mythic.initiate

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex

open class NumbApp : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
    override fun onCreate() {
        super.onCreate()
        onSDKInit()
    }

    private fun onSDKInit() {
        Numb.initvs(this)
    }
}
