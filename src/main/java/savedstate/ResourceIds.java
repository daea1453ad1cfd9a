package savedstate;

/**
 * Holds the view tag ids used by ViewTreeOwners.
 */
public abstract class ResourceIds {
    // View tag id under which the saved-state owner is stored.
    public static final int savedStateOwnerTag = 2131231485;
}
