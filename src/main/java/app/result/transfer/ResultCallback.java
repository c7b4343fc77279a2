/*
 * Receives the result code and data returned for one launched intent.
 */
package app.result.transfer;

import android.content.Intent;

public interface ResultCallback {
    void onResult(int resultCode, Intent resultData);
}
