package com.rensatec.ethermobilesdk.deviceuid

import android.accounts.Account

/**
 * Model data class to set internal properties

 * @param account [Account] (optional) - to use custom account on cloud if has it, by example for multiaccount
 * social networks like facebook. If not parameter we save on the default user cloud account
 * @param share [boolean] - sharing or not sharing info between apps
 */
data class UIDApiConfig(
     val account: Account? = null,
     var share: Boolean
    )
