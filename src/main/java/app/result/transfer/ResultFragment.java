/*
 * Stores each callback under its request code before starting the intent. When a result arrives
 * with that code, it calls the callback once and removes it; codes with no callback are ignored.
 */
package app.result.transfer;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

public class ResultFragment extends Fragment {
    protected void launch(int requestCode, Intent intent, Bundle options, ResultCallback callback) {
        ActivityResultHelper.callbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ResultCallback callback = ActivityResultHelper.callbacks.get(requestCode);
        if (callback != null) {
            callback.onResult(resultCode, data);
            // Removing the entry after the call means a repeated code finds nothing.
            ActivityResultHelper.callbacks.remove(requestCode);
        }
    }
}
