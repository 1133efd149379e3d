package my.fireworks.pdfinteractive.utils

import com.cyvalor.eunited.utils.AppUtils

/**
 * The request signature of the interactive module: the same vccode and vcdate as the app's.
 */
object Utilities {

    fun getVCKey(): String = AppUtils.getVCKey()

    fun unixTimeStamp(): Long = AppUtils.unixTimeStamp()
}
