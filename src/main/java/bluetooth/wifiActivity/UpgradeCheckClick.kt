/*
 * A shared listener whose every click calls getSecurityCode2 on WIFILiveDataActivity.
 */
package bluetooth.wifiActivity

import android.view.View

object UpgradeCheckClick : View.OnClickListener {
    override fun onClick(v: View) {
        WIFILiveDataActivity.getInstance().getSecurityCode2()
    }
}
