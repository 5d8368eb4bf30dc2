/*
 * Wraps an AndroidX ActivityResultLauncher so the result callback can be given at launch time
 * instead of at registration. The static factories register one launcher with the caller's
 * contract, and every result goes through callOnActivityResult to whichever callback is stored at
 * that moment. Because registration happens in the constructor, an instance has to be created
 * before the owning activity or fragment is started, for example in a field initializer.
 */
package cz.belralix.turistickeznamky;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public class BetterActivityResult<Input, Result> {

    public interface OnActivityResult<O> {
        void onActivityResult(O result);
    }

    // One stored callback, replaced by each launch that passes a non-null one, so a result always
    // goes to the most recently supplied callback.
    private OnActivityResult<Result> onActivityResult;

    private final ActivityResultLauncher launcher;

    private BetterActivityResult(@NonNull ActivityResultCaller caller, @NonNull ActivityResultContract contract, OnActivityResult<Result> onActivityResult) {
        this.onActivityResult = onActivityResult;
        //noinspection unchecked
        launcher = caller.registerForActivityResult(contract, this::callOnActivityResult);
    }

    // A result that arrives with no callback set is dropped.
    private void callOnActivityResult(Result result) {
        if(onActivityResult != null) {
            onActivityResult.onActivityResult(result);
        }
    }

    public static BetterActivityResult<Intent, ActivityResult> registerActivityForResult(@NonNull ActivityResultCaller caller) {
        return registerForActivityResult(caller, new ActivityResultContracts.StartActivityForResult());
    }

    public static <Input, Result> BetterActivityResult<Input, Result> registerForActivityResult(@NonNull ActivityResultCaller caller,
                                                                                                @NonNull ActivityResultContract contract) {
        return registerForActivityResult(caller, contract, null);
    }

    public static <Input, Result> BetterActivityResult<Input, Result> registerForActivityResult(@NonNull ActivityResultCaller caller,
                                                                                                @NonNull ActivityResultContract contract,
                                                                                                OnActivityResult<Result> onActivityResult) {
        return new BetterActivityResult<>(caller, contract, onActivityResult);
    }

    public void launch(Input input) {
        launch(input, onActivityResult);
    }

    // A null callback keeps the previously stored one instead of clearing it; setOnActivityResult
    // is the way to clear it.
    public void launch(Input input, OnActivityResult<Result> onActivityResult) {
        if(onActivityResult != null) {
            this.onActivityResult = onActivityResult;
        }
        //noinspection unchecked
        launcher.launch(input);
    }

    public void setOnActivityResult(OnActivityResult<Result> onActivityResult) {
        this.onActivityResult = onActivityResult;
    }
}
