/*
 * Starts an activity for a result and routes the reply to a callback. start hands the activity's
 * FragmentManager to startFragment, which finds the fragment tagged TRANSFER_FRAGMENT_TAG, or adds
 * or reattaches it, and then has it launch the intent under a new request code.
 */
package app.result.transfer;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.concurrent.atomic.AtomicInteger;

public class ActivityResultHelper {

    private static final AtomicInteger requestCodes = new AtomicInteger(1);
    /**
     * Shared with ResultFragment, which adds an entry at launch and removes it once answered.
     */
    static final SparseArray<ResultCallback> callbacks = new SparseArray<>();

    public static void start(Activity activity, Intent intent, ResultCallback callback) {
        startFragment(activity.getFragmentManager(), intent, null, callback);
    }

    // Makes sure the headless result fragment is attached, then launches the intent through it.
    private static void startFragment(FragmentManager fragmentManager, Intent intent, Bundle options, ResultCallback callback) {
        ResultFragment f = (ResultFragment) fragmentManager.findFragmentByTag("TRANSFER_FRAGMENT_TAG");
        FragmentTransaction ft;
        if (f == null) {
            f = new ResultFragment();
            ft = fragmentManager.beginTransaction().add(f, "TRANSFER_FRAGMENT_TAG");
            ft.commitAllowingStateLoss();
            // Runs the commit at once, so the fragment is attached before launch calls
            // startActivityForResult on it.
            fragmentManager.executePendingTransactions();
        } else if (f.isDetached()) {
            ft = fragmentManager.beginTransaction().attach(f);
            ft.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        f.launch(requestCodes.getAndIncrement(), intent, options, callback);
    }
}
