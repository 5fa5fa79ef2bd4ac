/*
 * A Robolectric AccountManager shadow whose addAccount reaches the app's authenticator through the
 * bound service's binder. addAccount returns a pending Future at once and posts the bind-and-call
 * to the main looper, so nothing happens until the test runs that looper. The authenticator
 * answers through an IAccountAuthenticatorResponse. An answer carrying an Intent starts that
 * Intent from the calling Activity. Any other answer, or an error, completes the Future, which
 * releases blocked getResult callers and posts the optional callback.
 */
package testing;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import trial.mobile.trial.account.TRIALAuthService;

/**
 * Robolectric's AccountManager, but adding an account goes through the app's authenticator service
 * as the system does: the authenticator's Intent is started from the caller, and its answer ends
 * the future.
 */
@Implements(AccountManager.class)
public class SystemAccountManager extends ShadowAccountManager {

    /**
     * The feature list and options go to the authenticator unchanged. The Bundle the Future ends
     * with is whatever arrives on the response without an Intent.
     */
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
                                                      Bundle options, final Activity activity,
                                                      AccountManagerCallback<Bundle> callback, Handler handler) {
        // A null handler falls back to the main looper, so a given callback then runs only when
        // that looper is idled.
        final Future future = new Future(callback, handler == null ? new Handler(Looper.getMainLooper()) : handler);
        final IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                final Intent intent = value.getParcelable(AccountManager.KEY_INTENT);
                // An Intent answer leaves the Future pending. It completes only when a later
                // onResult without KEY_INTENT, or an onError, arrives on this same response.
                if (intent != null) {
                    activity.startActivity(intent);
                } else {
                    future.finish(value, null);
                }
            }

            // Ignored: the Future keeps waiting for a final result or an error.
            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // The error code is dropped. getResult callers see an OperationCanceledException
                // that carries only the message.
                future.finish(null, new OperationCanceledException(errorMessage));
            }
        };
        // The system binds the service on its own thread; here that is the main one.
        new Handler(Looper.getMainLooper()).post(() -> {
            // A fresh service instance is created and bound for every addAccount call.
            IBinder binder = Robolectric.setupService(TRIALAuthService.class)
                    .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
            try {
                // For a binder that lives in the same process, Stub.asInterface returns the local
                // stub, so addAccount runs directly inside this main-looper task.
                IAccountAuthenticator.Stub.asInterface(binder)
                        .addAccount(response, accountType, authTokenType, requiredFeatures, options);
            } catch (RemoteException e) {
                // Wrapped unchecked because a Runnable can't throw RemoteException. It surfaces
                // from the looper task, and the Future is never finished, so a waiting getResult
                // ends by timing out.
                throw new IllegalStateException(e);
            }
        });
        return future;
    }

    private static final class Future implements AccountManagerFuture<Bundle> {
        /**
         * A count of one: the first finish opens it, and isDone and getResult read it.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        private Bundle result;
        private OperationCanceledException error;

        Future(AccountManagerCallback<Bundle> callback, Handler handler) {
            this.callback = callback;
            this.handler = handler;
        }

        /**
         * Both fields are written before countDown, and the latch's release makes them visible to
         * any thread that returns from await.
         */
        void finish(Bundle result, OperationCanceledException error) {
            this.result = result;
            this.error = error;
            done.countDown();
            // The callback is posted only after the latch opens, so a getResult call inside it
            // returns without blocking.
            if (callback != null) handler.post(() -> callback.run(this));
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Cancelling isn't supported: it never succeeds, and isCancelled stays false.
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return done.getCount() == 0;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException {
            // Without a timeout argument, the wait is capped at 60 seconds.
            return getResult(60, TimeUnit.SECONDS);
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException {
            try {
                // A timeout and an interrupt both surface as OperationCanceledException, the only
                // checked type this method declares.
                if (!done.await(timeout, unit)) throw new OperationCanceledException("timed out");
            } catch (InterruptedException e) {
                throw new OperationCanceledException(e);
            }
            // An error takes precedence over the result; onError passes a null result in any case.
            if (error != null) throw error;
            return result;
        }
    }
}
