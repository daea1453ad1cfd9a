/*
 * Connects an owner's lifecycle to a SavedStateRegistry that it creates. Calls go in this order:
 * performAttach while the lifecycle is still INITIALIZED, then performRestore before the owner
 * reaches STARTED, then saveState whenever state is written out. performRestore attaches on its
 * own if that first step was skipped. The restored flag is set only by performAttach, and it
 * records whether attaching has already happened.
 */
package savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SavedStateController {

    public static final Companion companion = new Companion(null);
    private final SavedStateOwner owner;
    private boolean restored;
    private final SavedStateRegistry savedStateRegistry;

    private SavedStateController(SavedStateOwner owner) {
        this.owner = owner;
        this.savedStateRegistry = new SavedStateRegistry();
    }

    public SavedStateController(SavedStateOwner owner, DefaultConstructorMarker defaultConstructorMarker) {
        this(owner);
    }

    public static final SavedStateController create(SavedStateOwner owner) {
        return companion.create(owner);
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final SavedStateController create(SavedStateOwner savedStateOwner) {
            // A null owner is rejected here before a controller is built.
            Intrinsics.checkNotNullParameter(savedStateOwner, "owner");
            return new SavedStateController(savedStateOwner, null);
        }
    }

    public final SavedStateRegistry getSavedStateRegistry() {
        return this.savedStateRegistry;
    }

    public final void performAttach() {
        Lifecycle lifecycle = this.owner.getLifecycle();
        // Calling this after the owner leaves INITIALIZED throws.
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        // Recreator is added as an observer before the registry attaches to the same lifecycle.
        lifecycle.addObserver(new Recreator(this.owner));
        this.savedStateRegistry.performAttach(lifecycle);
        this.restored = true;
    }

    public final void performRestore(Bundle bundle) {
        // An attach run from here throws unless the lifecycle is still INITIALIZED.
        if (!this.restored) {
            performAttach();
        }
        Lifecycle lifecycle = this.owner.getLifecycle();
        // Any state below STARTED allows the restore; STARTED or RESUMED throws, naming the
        // current state.
        if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            this.savedStateRegistry.performRestore(bundle);
            return;
        }
        throw new IllegalStateException("performRestore cannot be called when owner is " + lifecycle.getCurrentState());
    }

    public final void saveState(Bundle bundle) {
        // A null bundle is rejected before the registry writes into it.
        Intrinsics.checkNotNullParameter(bundle, "outBundle");
        this.savedStateRegistry.performSave(bundle);
    }
}
