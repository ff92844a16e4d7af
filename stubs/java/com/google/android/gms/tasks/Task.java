/* Stand-in for Google Play services tasks (can't run under Robolectric): only the members Mobile-Pak calls. */
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * The result of an operation that may finish later. Listeners run on the main looper.
 */
public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** The result of a successful task; throws IllegalStateException if the task failed. */
    public abstract TResult getResult();

    /** The failure of a failed task, or null. */
    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    /** The listener is dropped if the activity is destroyed before the result is delivered. */
    public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<TResult> listener);
}
