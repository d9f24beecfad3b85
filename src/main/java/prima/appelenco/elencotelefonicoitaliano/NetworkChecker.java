/*
 * Reports whether any network is connected and shows a long no-internet toast when none is.
 */
package prima.appelenco.elencotelefonicoitaliano;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkChecker {

    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    /**
     * Scans every network that ConnectivityManager lists and returns true if at least one is
     * CONNECTED; a missing service or list gives false.
     */
    protected boolean isOnline() {
        boolean isOnline = false;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo[] info = connMgr.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        isOnline = true;
                    }
                }
            }
        }

        return isOnline;
    }

    /**
     * Tests the checker passed in but shows the toast with this instance's context;
     * showToastIfOfflineRetry behaves exactly the same way.
     */
    public void showToastIfOffline(NetworkChecker networkChecker) {
        if (!networkChecker.isOnline())
            Toast.makeText(context, R.string.toast_no_internet, Toast.LENGTH_LONG).show();
    }

    public void showToastIfOfflineRetry(NetworkChecker networkChecker) {
        if (!networkChecker.isOnline())
            Toast.makeText(context, R.string.toast_no_internet, Toast.LENGTH_LONG).show();

    }

}
