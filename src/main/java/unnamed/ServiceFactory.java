/*
 * Builds a MaFactory from a Context and two Executor2 instances, each taken from its own Provider.
 * The static create and createNa helpers build the factory, or a MaFactory directly, without
 * needing an instance.
 */
package unnamed;

import android.content.Context;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import javax.inject.Provider;

public final class ServiceFactory implements Factory<MaFactory> {
  public final Provider<Context> context;
  public final Provider<Executor2> NPC;
  public final Provider<Executor2> secondExecutor;

  public ServiceFactory(
      Provider<Context> contextProvider,
      Provider<Executor2> NPC,
      Provider<Executor2> secondExecutor) {
    this.context = contextProvider;
    this.NPC = NPC;
    this.secondExecutor = secondExecutor;
  }

  @Override
  public final MaFactory get() {
    // Calls get() on the context, NPC and secondExecutor providers in that order and constructs a
    // new MaFactory on every call.
    return createNa(this.context.get(), this.NPC.get(), this.secondExecutor.get());
  }

  public static ServiceFactory create(Provider<Context> contextProvider, Provider<Executor2> NPCProvider, Provider<Executor2> secondExecutorProvider) {
    return new ServiceFactory(contextProvider, NPCProvider, secondExecutorProvider);
  }

  public static MaFactory createNa(Context context, Executor2 nPC, Executor2 secondExecutor) {
    return new MaFactory(context, nPC, secondExecutor);
  }
}
