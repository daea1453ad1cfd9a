/*
 * Comparator singleton that orders Comparable values by their own compareTo. The Object overload
 * casts and delegates, and reversed returns the ReverseNaturalOrder singleton.
 */
package ordering;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

final class NaturalOrder implements Comparator {
  public static final NaturalOrder INSTANCE = new NaturalOrder();

  private NaturalOrder() { }

  public int compare(Comparable a, Comparable b) {
    Intrinsics.checkNotNullParameter(a, "a");
    Intrinsics.checkNotNullParameter(b, "b");
    return a.compareTo(b);
  }

  @Override
  public int compare(Object a, Object b) {
    // Non-Comparable arguments throw ClassCastException here, and null arguments fail the not-null
    // checks.
    return compare((Comparable) a, (Comparable) b);
  }

  @Override
  public final Comparator reversed() {
    return ReverseNaturalOrder.INSTANCE;
  }

}
