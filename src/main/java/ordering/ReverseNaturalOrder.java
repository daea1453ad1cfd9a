/*
 * Comparator singleton that sorts Comparable values in descending order by swapping compareTo's
 * operands; compare(1, 2) calls 2.compareTo(1) and is positive. reversed returns the NaturalOrder
 * singleton, so the two classes point to each other.
 */
package ordering;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

final class ReverseNaturalOrder implements Comparator {
  public static final ReverseNaturalOrder INSTANCE = new ReverseNaturalOrder();

  private ReverseNaturalOrder() { }

  public int compare(Comparable a, Comparable b) {
    Intrinsics.checkNotNullParameter(a, "a");
    Intrinsics.checkNotNullParameter(b, "b");
    return b.compareTo(a);
  }

  @Override
  public int compare(Object a, Object b) {
    return compare((Comparable) a, (Comparable) b);
  }

  @Override
  public final Comparator reversed() {
    return NaturalOrder.INSTANCE;
  }

}
