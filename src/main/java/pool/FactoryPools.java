/*
 * Builds object pools that create objects on demand and clean them on return. Each factory method
 * wraps a SynchronizedPool of the given capacity in a ResettingPool. acquire takes a pooled
 * instance or makes one with the Factory, and release runs the Resetter before handing the
 * instance back to the pool. Instances that implement Poolable are flagged released when returned
 * and unreleased when acquired.
 */
package pool;

import android.util.Log;

import androidx.core.util.Pools.Pool;
import app.pool.SynchronizedPool;

import java.util.ArrayList;
import java.util.List;

public abstract class FactoryPools {

  /**
   * One shared instance serves every type; the unchecked cast in noOpResetter works for any T
   * because reset never touches its argument.
   */
  private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
    @Override
    public void reset(Object object) {
      // Do nothing.
    }
  };

  private static <T> Pool<T> withNoOpResetter(Pool<T> pool, Factory<T> factory) {
    return wrapPool(pool, factory, FactoryPools.<T>noOpResetter());
  }

  private static <T> Pool<T> wrapPool(
      Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
    return new ResettingPool<T>(pool, factory, resetter);
  }

  @SuppressWarnings("unchecked")
  private static <T> Resetter<T> noOpResetter() {
    return (Resetter<T>) NO_OP_RESETTER;
  }

  public static <T> Pool<T> createPool(int maxPoolSize, Factory<T> factory) {
    final Pool<T> pool = new SynchronizedPool<T>(maxPoolSize);

    return withNoOpResetter(pool, factory);
  }

  public static Pool<List<?>> createDefaultListPool() {
    // The default list pool holds up to 20 lists.
    return createListPool(20);
  }

  public static Pool<List<?>> createListPool(int maxPoolSize) {
    final Pool<List<?>> pool = new SynchronizedPool<List<?>>(maxPoolSize);
    final Factory<List<?>> factory = new Factory<List<?>>() {
      @Override
      public List<?> create() {
        return new ArrayList<>();
      }
    };
    Resetter<List<?>> resetter = new Resetter<List<?>>() {
      @Override
      public void reset(List<?> object) {
        // Clearing on release means a list acquired later starts empty, while ArrayList keeps its
        // backing capacity.
        object.clear();
      }
    };
    return wrapPool(pool, factory, resetter);
  }

  private static final class ResettingPool<T> implements Pool<T> {
    private final Pool<T> delegate;
    private final Factory<T> factory;
    private final Resetter<T> resetter;

    ResettingPool(Pool<T> delegate, Factory<T> factory, Resetter<T> resetter) {
      this.delegate = delegate;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      T result = delegate.acquire();
      // An empty delegate yields null, so a new instance is made; acquire returns null only if the
      // factory does.
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
          Log.v(TAG, "Created new " + result.getClass());
        }
      }
      // Fresh and reused instances are both marked unreleased, so the flag matches what the caller
      // holds.
      if (result instanceof FactoryPools.Poolable) {
        ((FactoryPools.Poolable) result).getPoolState().setReleased(false /*isReleased*/);
      }
      return result;
    }

    @SuppressWarnings({"unchecked", "RedundantCast", "deprecation"})
    @Override
    public boolean release(T instance) {
      // The instance is flagged and reset before the delegate decides whether to keep it, and the
      // delegate's return value is passed straight through.
      if (instance instanceof FactoryPools.Poolable) {
        ((FactoryPools.Poolable) ((Object) instance)).getPoolState().setReleased(true /*isReleased*/);
      }
      resetter.reset(instance);
      return delegate.release(instance);
    }
  }

  public static interface Poolable {
    PoolState getPoolState();
  }

  private static final String TAG = "FactoryPools";

  public static interface Factory<T> {
    T create();
  }

  public static interface Resetter<T> {
    void reset(T object);
  }

}
