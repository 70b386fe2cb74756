/*
 * Supplies ChangeRequestProcessor instances by calling AppModule.providesChangeRequestProcessor
 * with values taken from five providers. The constructor stores the module and one Provider per
 * method parameter. get() asks every provider for its value in parameter order, passes the values
 * to the module method and rejects a null result. Nothing is cached here, so each get() call runs
 * the module method again.
 */
package se.melterel.reach.module;

import com.birbit.android.jobqueue.JobManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.melterel.reach.data.controller.ChangeRequestProcessor;
import se.melterel.reach.data.controller.MessageFactory;
import se.melterel.reach.data.controller.PostControllerPhoto;
import se.melterel.reach.data.controller.PostControllerRoaming;
import se.melterel.reach.data.controller.ReachSender;

public final class AppModule_ProvidesChangeRequestProcessorFactory implements Factory<ChangeRequestProcessor> {
  private final AppModule module;
  private final Provider<MessageFactory> messageFactoryProvider;
  private final Provider<JobManager> jobManagerProvider;
  private final Provider<ReachSender> reachSenderProvider;
  private final Provider<PostControllerRoaming> postControllerRoamingProvider;
  private final Provider<PostControllerPhoto> postControllerPhotoProvider;

  public AppModule_ProvidesChangeRequestProcessorFactory(
      AppModule module,
      Provider<MessageFactory> messageFactoryProvider,
      Provider<JobManager> jobManagerProvider,
      Provider<ReachSender> reachSenderProvider,
      Provider<PostControllerRoaming> postControllerRoamingProvider,
      Provider<PostControllerPhoto> postControllerPhotoProvider) {  
    // These assert statements run only when the JVM has assertions enabled. Otherwise a null
    // argument is stored and first fails as a NullPointerException inside get().
    assert module != null;
    this.module = module;
    assert messageFactoryProvider != null;
    this.messageFactoryProvider = messageFactoryProvider;
    assert jobManagerProvider != null;
    this.jobManagerProvider = jobManagerProvider;
    assert reachSenderProvider != null;
    this.reachSenderProvider = reachSenderProvider;
    assert postControllerRoamingProvider != null;
    this.postControllerRoamingProvider = postControllerRoamingProvider;
    assert postControllerPhotoProvider != null;
    this.postControllerPhotoProvider = postControllerPhotoProvider;
  }

  @Override
  public ChangeRequestProcessor get() {  
    // A null from the module method throws NullPointerException with this message, because the
    // provider method is not marked @Nullable.
    return Preconditions.checkNotNull(
        module.providesChangeRequestProcessor(messageFactoryProvider.get(), jobManagerProvider.get(), reachSenderProvider.get(), postControllerRoamingProvider.get(), postControllerPhotoProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor, returning the new instance typed as Factory.
   */
  public static Factory<ChangeRequestProcessor> create(
      AppModule module,
      Provider<MessageFactory> messageFactoryProvider,
      Provider<JobManager> jobManagerProvider,
      Provider<ReachSender> reachSenderProvider,
      Provider<PostControllerRoaming> postControllerRoamingProvider,
      Provider<PostControllerPhoto> postControllerPhotoProvider) {  
    return new AppModule_ProvidesChangeRequestProcessorFactory(module, messageFactoryProvider, jobManagerProvider, reachSenderProvider, postControllerRoamingProvider, postControllerPhotoProvider);
  }
}
