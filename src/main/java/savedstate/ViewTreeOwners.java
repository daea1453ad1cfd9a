/*
 * Stores a SavedStateOwner on a view under the savedStateOwnerTag id, replacing any earlier value;
 * a null view is rejected.
 */
package savedstate;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewTreeOwners {
    public static final void setSavedStateOwner(View view, SavedStateOwner savedStateOwner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(ResourceIds.savedStateOwnerTag, savedStateOwner);
    }
}
