package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import core.Failures;
import core.Result;
import core.UnitValue;
import dispatch.CoroutineDispatch;

public abstract class CoroutineLauncher {
    /**
     * Resumes completion with a failed Result, then rethrows fail unchecked, so this never
     * returns normally.
     */
    public static final void resumeWithFailure(Continuation completion, Throwable fail) {
        completion.resumeWith(Result.box(Failures.create(fail)));
        // sneakyThrow throws itself; the throw keyword only satisfies the compiler.
        throw sneakyThrow(fail);
    }

    public static final void startCoroutineDispatched(Continuation operation, Continuation completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(operation);
            // Schedules the intercepted continuation with a Unit result; any throw here fails
            // completion instead.
            CoroutineDispatch.dispatch(intercepted, Result.box(UnitValue.value), null, 2, null);
        } catch (Throwable fail) {
            resumeWithFailure(completion,fail);
        }
    }

    public static final void startCoroutine(Function1 operation, Continuation completion) {
        try {
            // Builds the coroutine that resumes completion, then wraps it for its dispatcher.
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(operation, completion));
            CoroutineDispatch.dispatch(intercepted, Result.box(UnitValue.value), null, 2, null);
        } catch (Throwable fail) {
            resumeWithFailure(completion,fail);
        }
    }

    public static final void startCoroutineWith(Function2 operation, Object input, Continuation completion, Function1 host) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(operation, input, completion));
            // Host is passed to dispatch and may be null.
            CoroutineDispatch.dispatchWith(intercepted, Result.box(UnitValue.value), host);
        } catch (Throwable fail) {
            resumeWithFailure(completion,fail);
        }
    }

    // Default-argument bridge: bit 4 of the mask replaces host with null.
    public static void startCoroutineWithDefault(Function2 operation, Object input, Continuation completion, Function1 host, int mask, Object unused) {
        // For example, mask 4 or 5 passes null as host, while mask 1 keeps host.
        startCoroutineWith(operation, input, completion, (mask & 4) != 0 ? null : host);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
