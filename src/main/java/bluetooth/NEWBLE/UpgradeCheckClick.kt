/*
 * A stateless singleton listener that, on every click, calls getSecurityCode on LiveDataActivity's
 * instance.
 */
package bluetooth.NEWBLE

import android.view.View

internal object UpgradeCheckClick : View.OnClickListener {
    override fun onClick(view: View) {
        LiveDataActivity.getInstance().getSecurityCode()
    }
}
