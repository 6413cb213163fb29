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
     * Resumes els with a failed Result, then rethrows fail unchecked, so this never returns
     * normally.
     */
    public static final void resumeWithFailure(Continuation els, Throwable fail) {
        Result.Companion companion = Result.companion;
        els.resumeWith(Result.box(Failures.create(fail)));
        // sneakyThrow throws itself; the throw keyword only satisfies the compiler.
        throw sneakyThrow(fail);
    }

    public static final void startCoroutineDispatched(Continuation operation, Continuation els) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(operation);
            Result.Companion companion = Result.companion;
            // Schedules the intercepted continuation with a Unit result; any throw here fails els
            // instead.
            CoroutineDispatch.dispatch(intercepted, Result.box(UnitValue.value), null, 2, null);
        } catch (Throwable fail) {
            resumeWithFailure(els,fail);
        }
    }

    public static final void startCoroutine(Function1 operation, Continuation els) {
        try {
            // Builds the coroutine with els as its completion, then wraps it for its dispatcher.
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(operation, els));
            Result.Companion companion = Result.companion;
            CoroutineDispatch.dispatch(intercepted, Result.box(UnitValue.value), null, 2, null);
        } catch (Throwable fail) {
            resumeWithFailure(els,fail);
        }
    }

    public static final void startCoroutineWith(Function2 operation, Object input, Continuation els, Function1 host) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(operation, input, els));
            Result.Companion companion = Result.companion;
            // Host is passed to dispatch and may be null.
            CoroutineDispatch.dispatchWith(intercepted, Result.box(UnitValue.value), host);
        } catch (Throwable fail) {
            resumeWithFailure(els,fail);
        }
    }

    // Default-argument bridge: bit 4 of the mask replaces host with null.
    public static void startCoroutineWithDefault(Function2 operation, Object input, Continuation els, Function1 host, int mask, Object unused) {
        // For example, mask 4 or 5 passes null as host, while mask 1 keeps host.
        startCoroutineWith(operation, input, els, (mask & 4) != 0 ? null : host);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
