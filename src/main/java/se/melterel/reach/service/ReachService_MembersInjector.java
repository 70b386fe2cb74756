/*
 * Fills the dependency fields of a ReachService from fourteen javax.inject Providers, following
 * Dagger's MembersInjector contract. The providers are passed in once, through create or the
 * constructor, and kept for the injector's lifetime. Each injectMembers call then asks every
 * provider for a value and writes it straight into the service, including two fields reached by
 * casting the instance to ComethService, which share their names with fields seen on ReachService.
 * The static inject methods each write one field from a provider the caller supplies, without
 * going through an injector instance.
 */
package se.melterel.reach.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.melterel.reach.ReachCore;
import se.melterel.reach.User;
import se.melterel.reach.configuration.ComethSettings;
import se.melterel.reach.data.controller.ChangeRequestProcessor;
import se.melterel.reach.data.controller.MessageFactory;
import se.melterel.reach.incomingmessage.MessageHandlerFactory;
import se.melterel.reach.net.RestClient;
import se.melterel.reach.poll.PollClient;
import se.melterel.reach.provider.ReachSettings;
import se.melterel.reach.provider.ReachSettingsData;
import se.melterel.reach.util.ReachTime;
import se.melterel.reach.util.ReachTimeUpdater;
import se.melterel.reach.util.RoamingManager;

@SuppressWarnings("unused")
public final class ReachService_MembersInjector implements MembersInjector<ReachService> {
  /**
   * One provider per dependency, fixed at construction and read again on every injectMembers call,
   * so whether two services share an instance depends on what each provider's get() returns.
   */
  private final Provider<PollClient> mPollClientProvider;
  private final Provider<ComethSettings> mComethSettingsProvider;
  private final Provider<ReachSettingsData> mReachSettingsDataProvider;
  private final Provider<User> mUserProvider;
  private final Provider<RoamingManager> mRoamingManagerProvider;
  private final Provider<ChangeRequestProcessor> mChangeRequestProcessorProvider;
  private final Provider<RestClient> mRestClientProvider;
  private final Provider<ReachSettings> mReachSettingsProvider;
  private final Provider<MessageFactory> mMessageFactoryProvider;
  private final Provider<ReachTime> mReachTimeProvider;
  private final Provider<ReachTimeUpdater> mReachTimeUpdaterProvider;
  private final Provider<ReachCore> mReachCoreProvider;
  private final Provider<MessageHandlerFactory> mMessageHandlerFactoryProvider;
  private final Provider<ReachNotificationManager> mReachNotificationManagerProvider;

  /**
   * Each assert runs only when the JVM has assertions enabled; otherwise a null provider is stored
   * as is and fails later with a NullPointerException on get() inside injectMembers.
   */
  public ReachService_MembersInjector(
      Provider<PollClient> mPollClientProvider,
      Provider<ComethSettings> mComethSettingsProvider,
      Provider<ReachSettingsData> mReachSettingsDataProvider,
      Provider<User> mUserProvider,
      Provider<RoamingManager> mRoamingManagerProvider,
      Provider<ChangeRequestProcessor> mChangeRequestProcessorProvider,
      Provider<RestClient> mRestClientProvider,
      Provider<ReachSettings> mReachSettingsProvider,
      Provider<MessageFactory> mMessageFactoryProvider,
      Provider<ReachTime> mReachTimeProvider,
      Provider<ReachTimeUpdater> mReachTimeUpdaterProvider,
      Provider<ReachCore> mReachCoreProvider,
      Provider<MessageHandlerFactory> mMessageHandlerFactoryProvider,
      Provider<ReachNotificationManager> mReachNotificationManagerProvider) {  
    assert mPollClientProvider != null;
    this.mPollClientProvider = mPollClientProvider;
    assert mComethSettingsProvider != null;
    this.mComethSettingsProvider = mComethSettingsProvider;
    assert mReachSettingsDataProvider != null;
    this.mReachSettingsDataProvider = mReachSettingsDataProvider;
    assert mUserProvider != null;
    this.mUserProvider = mUserProvider;
    assert mRoamingManagerProvider != null;
    this.mRoamingManagerProvider = mRoamingManagerProvider;
    assert mChangeRequestProcessorProvider != null;
    this.mChangeRequestProcessorProvider = mChangeRequestProcessorProvider;
    assert mRestClientProvider != null;
    this.mRestClientProvider = mRestClientProvider;
    assert mReachSettingsProvider != null;
    this.mReachSettingsProvider = mReachSettingsProvider;
    assert mMessageFactoryProvider != null;
    this.mMessageFactoryProvider = mMessageFactoryProvider;
    assert mReachTimeProvider != null;
    this.mReachTimeProvider = mReachTimeProvider;
    assert mReachTimeUpdaterProvider != null;
    this.mReachTimeUpdaterProvider = mReachTimeUpdaterProvider;
    assert mReachCoreProvider != null;
    this.mReachCoreProvider = mReachCoreProvider;
    assert mMessageHandlerFactoryProvider != null;
    this.mMessageHandlerFactoryProvider = mMessageHandlerFactoryProvider;
    assert mReachNotificationManagerProvider != null;
    this.mReachNotificationManagerProvider = mReachNotificationManagerProvider;
  }

  /**
   * Only forwards its arguments, in the same order, to the constructor and returns the result
   * typed as the MembersInjector interface.
   */
  public static MembersInjector<ReachService> create(
      Provider<PollClient> mPollClientProvider,
      Provider<ComethSettings> mComethSettingsProvider,
      Provider<ReachSettingsData> mReachSettingsDataProvider,
      Provider<User> mUserProvider,
      Provider<RoamingManager> mRoamingManagerProvider,
      Provider<ChangeRequestProcessor> mChangeRequestProcessorProvider,
      Provider<RestClient> mRestClientProvider,
      Provider<ReachSettings> mReachSettingsProvider,
      Provider<MessageFactory> mMessageFactoryProvider,
      Provider<ReachTime> mReachTimeProvider,
      Provider<ReachTimeUpdater> mReachTimeUpdaterProvider,
      Provider<ReachCore> mReachCoreProvider,
      Provider<MessageHandlerFactory> mMessageHandlerFactoryProvider,
      Provider<ReachNotificationManager> mReachNotificationManagerProvider) {    
    return new ReachService_MembersInjector(mPollClientProvider, mComethSettingsProvider, mReachSettingsDataProvider, mUserProvider, mRoamingManagerProvider, mChangeRequestProcessorProvider, mRestClientProvider, mReachSettingsProvider, mMessageFactoryProvider, mReachTimeProvider, mReachTimeUpdaterProvider, mReachCoreProvider, mMessageHandlerFactoryProvider, mReachNotificationManagerProvider);
  }

  @Override
  public void injectMembers(ReachService instance) {
    // Rejecting null here gives a message that names the cause, instead of a bare
    // NullPointerException at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPollClient = mPollClientProvider.get();
    instance.mComethSettings = mComethSettingsProvider.get();
    ((ComethService) instance).mReachSettingsData = mReachSettingsDataProvider.get();
    instance.mUser = mUserProvider.get();
    ((ComethService) instance).mRoamingManager = mRoamingManagerProvider.get();
    instance.mChangeRequestProcessor = mChangeRequestProcessorProvider.get();
    instance.mRestClient = mRestClientProvider.get();
    // Second ReachSettingsData write, this time to the field visible on ReachService itself.
    instance.mReachSettingsData = mReachSettingsDataProvider.get();
    instance.mReachSettings = mReachSettingsProvider.get();
    instance.mMessageFactory = mMessageFactoryProvider.get();
    instance.mReachTime = mReachTimeProvider.get();
    instance.mReachTimeUpdater = mReachTimeUpdaterProvider.get();
    instance.mReachCore = mReachCoreProvider.get();
    instance.mMessageHandlerFactory = mMessageHandlerFactoryProvider.get();
    instance.mReachNotificationManager = mReachNotificationManagerProvider.get();
    // Second RoamingManager write, to the ReachService-side field; the provider is asked again
    // rather than reusing the value from the cast write above.
    instance.mRoamingManager = mRoamingManagerProvider.get();
  }

  /**
   * Like each static helper here, it does no null check on instance, so a null instance throws at
   * the field write rather than with the message injectMembers gives.
   */
  public static void injectMChangeRequestProcessor(ReachService instance, Provider<ChangeRequestProcessor> mChangeRequestProcessorProvider) {
    instance.mChangeRequestProcessor = mChangeRequestProcessorProvider.get();
  }

  public static void injectMRestClient(ReachService instance, Provider<RestClient> mRestClientProvider) {
    instance.mRestClient = mRestClientProvider.get();
  }

  /**
   * Writes only the field visible on ReachService, not the one injectMembers reaches through the
   * ComethService cast.
   */
  public static void injectMReachSettingsData(ReachService instance, Provider<ReachSettingsData> mReachSettingsDataProvider) {
    instance.mReachSettingsData = mReachSettingsDataProvider.get();
  }

  public static void injectMReachSettings(ReachService instance, Provider<ReachSettings> mReachSettingsProvider) {
    instance.mReachSettings = mReachSettingsProvider.get();
  }

  public static void injectMMessageFactory(ReachService instance, Provider<MessageFactory> mMessageFactoryProvider) {
    instance.mMessageFactory = mMessageFactoryProvider.get();
  }

  public static void injectMReachTime(ReachService instance, Provider<ReachTime> mReachTimeProvider) {
    instance.mReachTime = mReachTimeProvider.get();
  }

  public static void injectMReachTimeUpdater(ReachService instance, Provider<ReachTimeUpdater> mReachTimeUpdaterProvider) {
    instance.mReachTimeUpdater = mReachTimeUpdaterProvider.get();
  }

  public static void injectMReachCore(ReachService instance, Provider<ReachCore> mReachCoreProvider) {
    instance.mReachCore = mReachCoreProvider.get();
  }

  public static void injectMMessageHandlerFactory(ReachService instance, Provider<MessageHandlerFactory> mMessageHandlerFactoryProvider) {
    instance.mMessageHandlerFactory = mMessageHandlerFactoryProvider.get();
  }

  public static void injectMReachNotificationManager(ReachService instance, Provider<ReachNotificationManager> mReachNotificationManagerProvider) {
    instance.mReachNotificationManager = mReachNotificationManagerProvider.get();
  }

  /**
   * As with ReachSettingsData, only the ReachService-side roaming field is set; the
   * ComethService-side one is left unchanged.
   */
  public static void injectMRoamingManager(ReachService instance, Provider<RoamingManager> mRoamingManagerProvider) {
    instance.mRoamingManager = mRoamingManagerProvider.get();
  }
}
