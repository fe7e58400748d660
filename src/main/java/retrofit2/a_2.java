/*
 * Runnable that hands a finished call's outcome to a Callback on whatever executor runs it: mode 0
 * carries a Response in d, any other mode carries a Throwable, and both are reported against the
 * ExecutorCallbackCall held by the owner b.
 */
package retrofit2;

import java.io.IOException;

/**
 * Delivers a response (mode 0) or a failure (any other mode) to the callback.
 */
public final class a_2 implements Runnable
{
    public final Callback c;
    public final Object d;
    public final int a;
    public final DefaultCallAdapterFactory$ExecutorCallbackCall$1 b;


    public a_2(DefaultCallAdapterFactory$ExecutorCallbackCall$1 owner, Callback callback, Object value, int mode)
    {
        this.a = mode;
        this.b = owner;
        this.c = callback;
        this.d = value;
    }

    @Override
    public final void run()
    {
        switch (this.a)
        {
            case 0:
                Response response = (Response) this.d;
                DefaultCallAdapterFactory.ExecutorCallbackCall call = this.b.b;
                // Cancellation is checked at delivery time, so a call canceled after its response
                // arrived still reaches onFailure with an IOException instead of onResponse.
                if (call.delegate.isCanceled())
                {
                    this.c.onFailure(call, new IOException("Canceled"));
                    return;
                }
                this.c.onResponse(call, response);
                return;
            default:
                Throwable throwable = (Throwable) this.d;
                DefaultCallAdapterFactory.ExecutorCallbackCall call2 = this.b.b;
                this.c.onFailure(call2, throwable);
                return;
        }
    }
}
