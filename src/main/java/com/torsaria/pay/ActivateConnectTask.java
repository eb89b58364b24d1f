/*
 * Activates the SDK connection on a background thread and passes the outcome to onActivateResult
 * on the UI thread. A missing or unsuccessful reply while the device reports a connection resets
 * the stored host strings and cached parameters.
 */
package com.torsaria.pay;

import android.os.AsyncTask;

class ActivateConnectTask extends AsyncTask {
    final PayConnect payConnect;

    ActivateConnectTask(PayConnect payconnect) {
        super();
        payConnect = payconnect;
    }

    /**
     * Receives the Boolean computed by requestActivate. It is empty here, so a subclass must
     * override it to react.
     */
    protected void onActivateResult(Boolean result) {
    }

    protected Object doInBackground(Object[] params) {
        return requestActivate((Void[]) params);
    }

    protected void onPostExecute(Object result) {
        onActivateResult((Boolean) result);
    }

    protected Boolean requestActivate(Void... params) {
        boolean result = false;
        String postParam = PayConnect.connectParams;
        String url = String.valueOf(HostConfig.decodeStringA()) + "connect/active?";
        String response = PayConnect.wapState.request(url, postParam);
        PayTools tools = new PayTools(payConnect.appContext);
        if (tools.isConnect()) {
            // network is up but activation failed: switch host and drop cached parameters
            if (response == null || !response.contains("Success")) {
                HostConfig.reencodeStoredStrings();
                // Emptying both strings makes the payment tasks rebuild their parameters through
                // buildEncodedParams on their next run.
                PayConnect.connectParams = "";
                payConnect.connectInitParams = "";
            }
        }
        if (response != null) {
            // The result stays false when there is no reply, because isPaySuccess is never
            // reached.
            result = payConnect.isPaySuccess(response);
        }
        return result;
    }
}
