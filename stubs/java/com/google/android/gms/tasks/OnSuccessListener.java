/* Stand-in for Google Play services tasks (can't run under Robolectric): only the members Mobile-Pak calls. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
