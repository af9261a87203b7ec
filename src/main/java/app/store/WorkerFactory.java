/*
 * Builds Worker instances for Dagger from a Context, a name and a count. get() draws a new value
 * from each of the three providers on every call and passes them to newInstance, which can also be
 * called directly with plain values.
 */
package app.store;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class WorkerFactory implements Factory<Worker> {
  private final Provider<Context> contextProvider;
  private final Provider<String> nameProvider;
  private final Provider<Integer> countProvider;

  public WorkerFactory(
      Provider<Context> contextProvider, Provider<String> nameProvider, Provider<Integer> countProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.countProvider = countProvider;
  }

  public static WorkerFactory create(
      Provider<Context> contextProvider, Provider<String> nameProvider, Provider<Integer> countProvider) {
    return new WorkerFactory(contextProvider, nameProvider, countProvider);
  }

  public static Worker newInstance(Context context, String name, int count) {
    return new Worker(context, name, count);
  }

  @Override
  public Worker get() {
    // The count is unboxed with intValue, so a null from countProvider throws
    // NullPointerException.
    return newInstance(
        contextProvider.get(), nameProvider.get(), countProvider.get().intValue());
  }
}
