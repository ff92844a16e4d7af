/*
 * Adapts an RxJava Observer of NetworkResponse so subclasses implement only onSuccess and onError;
 * each emitted response is forwarded to onSuccess, and subscription and completion are ignored.
 */
package com.belretix.mobile.services.network;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public abstract class NetworkObserver implements Observer<NetworkResponse>
{
    public abstract void onSuccess(NetworkResponse response);
    public abstract void onError(Throwable e);

    public NetworkObserver()
    {
    }

    @Override
    public void onSubscribe(Disposable d) { }

    @Override
    public void onNext(NetworkResponse response)
    {
        this.onSuccess(response);
    }

    @Override
    public void onComplete() { }
}
