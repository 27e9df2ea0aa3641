package unnamed;

import android.content.Context;

/**
 * Builds a new MaFactory on every get(), resolving all three providers each time. The context and
 * both executors are passed in constructor order.
 */
public final class ServiceFactory implements Factory<MaFactory> {
  public final Provider2<Context> context;
  public final Provider2<Executor2> NPC;
  public final Provider2<Executor2> secondExecutor;

  public ServiceFactory(
      Provider2<Context> contextProvider,
      Provider2<Executor2> NPC,
      Provider2<Executor2> secondExecutor) {
    this.context = contextProvider;
    this.NPC = NPC;
    this.secondExecutor = secondExecutor;
  }

  @Override
  public final MaFactory get() {
    return createNa(this.context.get(), this.NPC.get(), this.secondExecutor.get());
  }

  public static ServiceFactory create(Provider2<Context> contextProvider, Provider2<Executor2> NPCProvider, Provider2<Executor2> secondExecutorProvider) {
    return new ServiceFactory(contextProvider, NPCProvider, secondExecutorProvider);
  }

  /**
   * Lets callers build an MaFactory from plain instances without going through providers.
   */
  public static MaFactory createNa(Context context, Executor2 nPC, Executor2 secondExecutor) {
    return new MaFactory(context, nPC, secondExecutor);
  }
}
