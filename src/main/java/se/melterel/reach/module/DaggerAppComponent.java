/*
 * Assembles the application's object graph from a single AppModule and hands out its parts, either
 * through accessor methods or by filling the fields of activities, services and a receiver.
 * Builder collects the module, build() checks it and calls the constructor, and initialize() then
 * links one provider per type to the module's factory methods. Each provider is wrapped in
 * ScopedProvider, which creates its object on the first get() and returns that same object on
 * every later get() from this component. Nothing is built during initialize(): objects appear only
 * when an accessor or an inject method first asks for them, and their dependencies are pulled in
 * along the way.
 */
package se.melterel.reach.module;

import android.app.Application;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.MembersInjector;
import dagger.internal.Preconditions;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import se.melterel.reach.ReachCore;
import se.melterel.reach.User;
import se.melterel.reach.UserPersister;
import se.melterel.reach.configuration.ComethSettings;
import se.melterel.reach.controller.DummyTransparentActivity;
import se.melterel.reach.controller.DummyTransparentActivity_MembersInjector;
import se.melterel.reach.controller.LogoutableActivity;
import se.melterel.reach.controller.LogoutableActivity_MembersInjector;
import se.melterel.reach.controller.ReachActivity;
import se.melterel.reach.controller.ReachActivity_MembersInjector;
import se.melterel.reach.controller.ReachLoginActivity;
import se.melterel.reach.controller.ReachLoginActivity_MembersInjector;
import se.melterel.reach.controller.SettingsActivity;
import se.melterel.reach.controller.SettingsActivity_MembersInjector;
import se.melterel.reach.controller.WizardActivity;
import se.melterel.reach.controller.WizardActivity_MembersInjector;
import se.melterel.reach.data.controller.ChangeRequestProcessor;
import se.melterel.reach.data.controller.MessageFactory;
import se.melterel.reach.data.controller.PostControllerPhoto;
import se.melterel.reach.data.controller.PostControllerRoaming;
import se.melterel.reach.data.controller.ReachSender;
import se.melterel.reach.incomingmessage.MessageHandlerFactory;
import se.melterel.reach.interactor.file.FullSizePhotoInteractor;
import se.melterel.reach.net.RestClient;
import se.melterel.reach.net.RestService;
import se.melterel.reach.net.sign.RequestSigner;
import se.melterel.reach.poll.PollClient;
import se.melterel.reach.poll.PollService;
import se.melterel.reach.provider.ReachSettings;
import se.melterel.reach.provider.ReachSettingsData;
import se.melterel.reach.service.ComethService;
import se.melterel.reach.service.ComethService_MembersInjector;
import se.melterel.reach.service.ReachBootupReceiver;
import se.melterel.reach.service.ReachBootupReceiver_MembersInjector;
import se.melterel.reach.service.ReachInstanceListenerService;
import se.melterel.reach.service.ReachInstanceListenerService_MembersInjector;
import se.melterel.reach.service.ReachNotificationManager;
import se.melterel.reach.service.ReachService;
import se.melterel.reach.service.ReachService_MembersInjector;
import se.melterel.reach.service.SmsSender;
import se.melterel.reach.util.NetworkManager;
import se.melterel.reach.util.ReachTime;
import se.melterel.reach.util.ReachTimeUpdater;
import se.melterel.reach.util.RoamingManager;

/**
 * Every accessor and inject method reads the provider fields filled in by initialize(), so all of
 * them share one set of cached instances per component object.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Each provider is assigned exactly once, in initialize(), and is never reassigned; a second
   * DaggerAppComponent built from the same Builder gets its own providers and therefore its own
   * separate instances.
   */
  private Provider<Application> providesApplicationProvider;
  private Provider<ReachSettings> providesReachSettingsProvider;
  private Provider<ComethSettings> providesComethSettingsProvider;
  private Provider<UserPersister> providesUserPersisterProvider;
  private Provider<User> providesUserProvider;
  /**
   * Only one base URL is provided, and both RestService and PollService are built against it.
   */
  private Provider<String> providesBaseUrlProvider;
  /**
   * This HTTP client feeds the REST signing client only, while providesPollOkHttpClientProvider
   * below feeds the poll signing client, so the two services can use different client settings.
   */
  private Provider<OkHttpClient> providesRestOkHttpClientProvider;
  private Provider<ReachTime> providesReachTimeProvider;
  /**
   * One RequestSigner is shared by the REST and poll signing clients, because both factories
   * receive this same scoped provider.
   */
  private Provider<RequestSigner> providesRequestSignerProvider;
  private Provider<Call.Factory> providesRestSigningClientProvider;
  private Provider<ScalarsConverterFactory> providesScalarsConverterFactoryProvider;
  private Provider<JacksonConverterFactory> providesJacksonConverterFactoryProvider;
  private Provider<RestService> providesRestServiceProvider;
  private Provider<RestClient> providesRestClientProvider;
  private Provider<OkHttpClient> providesPollOkHttpClientProvider;
  private Provider<Call.Factory> providesPollSigningClientProvider;
  private Provider<PollService> providesPollServiceProvider;
  private Provider<PollClient> providesPollClientProvider;
  private Provider<MessageFactory> providesMessageFactoryProvider;
  private Provider<Configuration> providesConfigurationProvider;
  private Provider<JobManager> providesJobManagerProvider;
  private Provider<ObjectMapper> providesObjectMapperProvider;
  private Provider<ReachTimeUpdater> providesReachTimeUpdaterProvider;
  private Provider<ReachSender> providesReachSenderProvider;
  private Provider<ReachSettingsData> providesReachSettingsDataProvider;
  private Provider<NetworkManager> providesNetworkManagerProvider;
  private Provider<RoamingManager> providesRoamingManagerProvider;
  private Provider<PostControllerRoaming> providesPostControllerRoamingProvider;
  private Provider<PostControllerPhoto> providesPhotoFeatureControllerProvider;
  private Provider<ChangeRequestProcessor> providesChangeRequestProcessorProvider;
  private Provider<ReachCore> providesReachCoreProvider;
  private Provider<ReachNotificationManager> providesNotificationManagerProvider;
  private Provider<MessageHandlerFactory> providesMessageHandlerFactoryProvider;
  private Provider<FullSizePhotoInteractor> providesFullSizePhotoInteractorProvider;
  private Provider<SmsSender> providesSmsSenderProvider;
  /**
   * Members injectors are not wrapped in ScopedProvider; they only hold references to the scoped
   * providers, so repeated injections hand out the already cached objects.
   */
  private MembersInjector<ReachLoginActivity> reachLoginActivityMembersInjector;
  private MembersInjector<ReachActivity> reachActivityMembersInjector;
  private MembersInjector<ReachService> reachServiceMembersInjector;
  private MembersInjector<SettingsActivity> settingsActivityMembersInjector;
  private MembersInjector<ReachBootupReceiver> reachBootupReceiverMembersInjector;
  private MembersInjector<ComethService> comethServiceMembersInjector;
  private MembersInjector<LogoutableActivity> logoutableActivityMembersInjector;
  private MembersInjector<DummyTransparentActivity>
      dummyTransparentActivityMembersInjector;
  private MembersInjector<WizardActivity> wizardActivityMembersInjector;
  private MembersInjector<ReachInstanceListenerService>
      reachInstanceListenerServiceMembersInjector;

  private DaggerAppComponent(Builder builder) {
    // A Java assert runs only when assertions are enabled; build() always passes a non-null
    // Builder anyway.
    assert builder != null;
    initialize(builder);
  }

  /**
   * Entry point for creating the component: set the module with appModule(...), then call build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order matters, because each factory receives the provider fields that have already
   * been set. If a provider were used here before its own line had run, a null would be captured
   * and the failure would appear only at the later get(). For example,
   * providesRequestSignerProvider must come after providesUserProvider and
   * providesReachTimeProvider, and providesRestSigningClientProvider must come after it.
   */
  private void initialize(final Builder builder) {
    // The Application is cached once and reused by most providers below that need a context.
    this.providesApplicationProvider = ScopedProvider.create(
        AppModule_ProvidesApplicationFactory.create(builder.appModule));

    this.providesReachSettingsProvider =
        ScopedProvider.create(
            AppModule_ProvidesReachSettingsFactory.create(
                builder.appModule, providesApplicationProvider));

    this.providesComethSettingsProvider =
        ScopedProvider.create(
            AppModule_ProvidesComethSettingsFactory.create(
                builder.appModule, providesApplicationProvider));

    // UserPersister depends on both ReachSettings and ComethSettings, so asking for it creates
    // both settings objects, and through them the Application, if they don't exist yet.
    this.providesUserPersisterProvider =
        ScopedProvider.create(
            AppModule_ProvidesUserPersisterFactory.create(
                builder.appModule, providesReachSettingsProvider, providesComethSettingsProvider));

    // The User comes from the persister once and is then cached. Later calls to user() return that
    // same object; it is not read from UserPersister again.
    this.providesUserProvider =
        ScopedProvider.create(
            AppModule_ProvidesUserFactory.create(builder.appModule, providesUserPersisterProvider));

    this.providesBaseUrlProvider =
        ScopedProvider.create(AppModule_ProvidesBaseUrlFactory.create(builder.appModule));

    this.providesRestOkHttpClientProvider =
        ScopedProvider.create(
            AppModule_ProvidesRestOkHttpClientFactory.create(builder.appModule));

    this.providesReachTimeProvider =
        ScopedProvider.create(AppModule_ProvidesReachTimeFactory.create(builder.appModule));

    // The signer is built from the cached User and ReachTime, so every signed request made through
    // this component uses that one User object.
    this.providesRequestSignerProvider =
        ScopedProvider.create(
            AppModule_ProvidesRequestSignerFactory.create(
                builder.appModule, providesUserProvider, providesReachTimeProvider));

    // Wraps the REST OkHttp client together with the signer into the Call.Factory that RestService
    // is created with.
    this.providesRestSigningClientProvider =
        ScopedProvider.create(
            AppModule_ProvidesRestSigningClientFactory.create(
                builder.appModule, providesRestOkHttpClientProvider, providesRequestSignerProvider));

    this.providesScalarsConverterFactoryProvider =
        ScopedProvider.create(
            AppModule_ProvidesScalarsConverterFactoryFactory.create(builder.appModule));

    this.providesJacksonConverterFactoryProvider =
        ScopedProvider.create(
            AppModule_ProvidesJacksonConverterFactoryFactory.create(builder.appModule));

    // RestService combines the base URL, the signing Call.Factory and both converter factories.
    // The order of the two converter arguments here must match the factory's parameters, because
    // the Retrofit converters are tried in the order they are registered.
    this.providesRestServiceProvider =
        ScopedProvider.create(
            AppModule_ProvidesRestServiceFactory.create(
                builder.appModule,
                providesBaseUrlProvider,
                providesRestSigningClientProvider,
                providesScalarsConverterFactoryProvider,
                providesJacksonConverterFactoryProvider));

    this.providesRestClientProvider =
        ScopedProvider.create(
            AppModule_ProvidesRestClientFactory.create(
                builder.appModule, providesUserProvider, providesRestServiceProvider));

    // Built the same way as the REST chain above, with its own OkHttp client but the shared
    // signer, base URL and converter factories.
    this.providesPollOkHttpClientProvider =
        ScopedProvider.create(
            AppModule_ProvidesPollOkHttpClientFactory.create(builder.appModule));

    this.providesPollSigningClientProvider =
        ScopedProvider.create(
            AppModule_ProvidesPollSigningClientFactory.create(
                builder.appModule, providesPollOkHttpClientProvider, providesRequestSignerProvider));

    this.providesPollServiceProvider =
        ScopedProvider.create(
            AppModule_ProvidesPollServiceFactory.create(
                builder.appModule,
                providesBaseUrlProvider,
                providesPollSigningClientProvider,
                providesScalarsConverterFactoryProvider,
                providesJacksonConverterFactoryProvider));

    // PollClient pairs the shared User with PollService, in the same way RestClient pairs it with
    // RestService.
    this.providesPollClientProvider =
        ScopedProvider.create(
            AppModule_ProvidesPollClientFactory.create(
                builder.appModule, providesUserProvider, providesPollServiceProvider));

    this.providesMessageFactoryProvider =
        ScopedProvider.create(
            AppModule_ProvidesMessageFactoryFactory.create(
                builder.appModule, providesApplicationProvider, providesUserProvider));

    this.providesConfigurationProvider =
        ScopedProvider.create(
            AppModule_ProvidesConfigurationFactory.create(
                builder.appModule, providesApplicationProvider));

    // The JobManager is built from a Configuration that needs the Application, so the first
    // request for ChangeRequestProcessor also creates the Configuration and JobManager.
    this.providesJobManagerProvider =
        ScopedProvider.create(
            AppModule_ProvidesJobManagerFactory.create(
                builder.appModule, providesConfigurationProvider));

    this.providesObjectMapperProvider =
        ScopedProvider.create(AppModule_ProvidesObjectMapperFactory.create(builder.appModule));

    // ReachTimeUpdater receives the same ReachTime instance that the request signer uses, so any
    // time it updates is seen by the signer as well.
    this.providesReachTimeUpdaterProvider =
        ScopedProvider.create(
            AppModule_ProvidesReachTimeUpdaterFactory.create(
                builder.appModule, providesRestClientProvider, providesReachTimeProvider));

    // ReachSender depends on RestClient, ObjectMapper and ReachTimeUpdater. A first get() here can
    // therefore build the whole REST chain, from OkHttp client to RestService.
    this.providesReachSenderProvider =
        ScopedProvider.create(
            AppModule_ProvidesReachSenderFactory.create(
                builder.appModule,
                providesRestClientProvider,
                providesObjectMapperProvider,
                providesReachTimeUpdaterProvider));

    this.providesReachSettingsDataProvider =
        ScopedProvider.create(
            AppModule_ProvidesReachSettingsDataFactory.create(
                builder.appModule, providesApplicationProvider));

    this.providesNetworkManagerProvider =
        ScopedProvider.create(
            AppModule_ProvidesNetworkManagerFactory.create(
                builder.appModule, providesApplicationProvider));

    this.providesRoamingManagerProvider =
        ScopedProvider.create(AppModule_ProvidesRoamingManagerFactory.create(builder.appModule));

    // The roaming controller combines the settings data, network state and roaming manager;
    // NetworkManager is one instance shared with the photo controller and with the activities
    // below.
    this.providesPostControllerRoamingProvider =
        ScopedProvider.create(
            AppModule_ProvidesPostControllerRoamingFactory.create(
                builder.appModule,
                providesReachSettingsDataProvider,
                providesNetworkManagerProvider,
                providesRoamingManagerProvider));

    this.providesPhotoFeatureControllerProvider =
        ScopedProvider.create(
            AppModule_ProvidesPhotoFeatureControllerFactory.create(
                builder.appModule, providesReachSettingsProvider, providesNetworkManagerProvider));

    // ChangeRequestProcessor sits at the end of the longest chain; its five dependencies must
    // already be assigned above this line, since it captures those provider fields here.
    this.providesChangeRequestProcessorProvider =
        ScopedProvider.create(
            AppModule_ProvidesChangeRequestProcessorFactory.create(
                builder.appModule,
                providesMessageFactoryProvider,
                providesJobManagerProvider,
                providesReachSenderProvider,
                providesPostControllerRoamingProvider,
                providesPhotoFeatureControllerProvider));

    // ReachCore gets the same User, UserPersister and RestClient instances that are handed to the
    // activities and services.
    this.providesReachCoreProvider =
        ScopedProvider.create(
            AppModule_ProvidesReachCoreFactory.create(
                builder.appModule,
                providesUserProvider,
                providesUserPersisterProvider,
                providesRestClientProvider,
                providesApplicationProvider));

    this.providesNotificationManagerProvider =
        ScopedProvider.create(
            AppModule_ProvidesNotificationManagerFactory.create(
                builder.appModule, providesReachSettingsDataProvider, providesApplicationProvider));

    this.providesMessageHandlerFactoryProvider =
        ScopedProvider.create(
            AppModule_ProvidesMessageHandlerFactoryFactory.create(
                builder.appModule, providesApplicationProvider));

    // Receives the same PostControllerPhoto instance that photoFeatureController() returns.
    this.providesFullSizePhotoInteractorProvider =
        ScopedProvider.create(
            AppModule_ProvidesFullSizePhotoInteractorFactory.create(
                builder.appModule, providesRestClientProvider, providesPhotoFeatureControllerProvider));

    this.providesSmsSenderProvider =
        ScopedProvider.create(
            AppModule_ProvidesSmsSenderFactory.create(
                builder.appModule, providesApplicationProvider));

    // The argument order must match the field order expected by
    // ReachLoginActivity_MembersInjector.create; swapping two providers of the same type would
    // inject the wrong object without any error.
    this.reachLoginActivityMembersInjector =
        ReachLoginActivity_MembersInjector.create(
            providesRestClientProvider,
            providesUserProvider,
            providesUserPersisterProvider,
            providesReachSettingsDataProvider,
            providesNetworkManagerProvider);

    this.reachActivityMembersInjector =
        ReachActivity_MembersInjector.create(
            providesReachCoreProvider, providesReachSettingsDataProvider, providesUserProvider);

    // ReachService needs fourteen providers. Injecting one builds, on first use, almost the whole
    // graph, including both the poll and the REST chains.
    this.reachServiceMembersInjector =
        ReachService_MembersInjector.create(
            providesPollClientProvider,
            providesComethSettingsProvider,
            providesReachSettingsDataProvider,
            providesUserProvider,
            providesRoamingManagerProvider,
            providesChangeRequestProcessorProvider,
            providesRestClientProvider,
            providesReachSettingsProvider,
            providesMessageFactoryProvider,
            providesReachTimeProvider,
            providesReachTimeUpdaterProvider,
            providesReachCoreProvider,
            providesMessageHandlerFactoryProvider,
            providesNotificationManagerProvider);

    this.settingsActivityMembersInjector =
        SettingsActivity_MembersInjector.create(
            providesReachSettingsProvider, providesNetworkManagerProvider);

    // The boot receiver only needs the User, so injecting it builds just the settings,
    // UserPersister and User.
    this.reachBootupReceiverMembersInjector =
        ReachBootupReceiver_MembersInjector.create(providesUserProvider);

    // ComethService receives the first five dependencies that ReachService also receives, in the
    // same order, and so shares those instances with it.
    this.comethServiceMembersInjector =
        ComethService_MembersInjector.create(
            providesPollClientProvider,
            providesComethSettingsProvider,
            providesReachSettingsDataProvider,
            providesUserProvider,
            providesRoamingManagerProvider);

    this.logoutableActivityMembersInjector =
        LogoutableActivity_MembersInjector.create(providesReachCoreProvider);

    this.dummyTransparentActivityMembersInjector =
        DummyTransparentActivity_MembersInjector.create(providesNotificationManagerProvider);

    this.wizardActivityMembersInjector =
        WizardActivity_MembersInjector.create(providesUserProvider);

    this.reachInstanceListenerServiceMembersInjector =
        ReachInstanceListenerService_MembersInjector.create(
            providesUserProvider, providesUserPersisterProvider, providesRestClientProvider);
  }

  /**
   * Returns the cached User; the first call loads it through UserPersister, and later calls return
   * that same object.
   */
  @Override
  public User user() {
    return providesUserProvider.get();
  }

  /**
   * The first call builds the REST chain (base URL, HTTP client, signer, converters, service);
   * later calls return the same RestClient.
   */
  @Override
  public RestClient restClient() {
    return providesRestClientProvider.get();
  }

  @Override
  public PollClient pollClient() {
    return providesPollClientProvider.get();
  }

  /**
   * May trigger creation of the JobManager, ReachSender and both feature controllers on the first
   * call.
   */
  @Override
  public ChangeRequestProcessor changeRequestProcessor() {
    return providesChangeRequestProcessorProvider.get();
  }

  /**
   * Exposed as reachData() but backed by the ReachSettingsData provider, not by
   * providesReachSettingsProvider.
   */
  @Override
  public ReachSettingsData reachData() {
    return providesReachSettingsDataProvider.get();
  }

  @Override
  public ReachSettings reachSettings() {
    return providesReachSettingsProvider.get();
  }

  @Override
  public ComethSettings comethSettings() {
    return providesComethSettingsProvider.get();
  }

  @Override
  public UserPersister userPersister() {
    return providesUserPersisterProvider.get();
  }

  @Override
  public ReachTime reachTime() {
    return providesReachTimeProvider.get();
  }

  @Override
  public ReachTimeUpdater reachTimeUpdater() {
    return providesReachTimeUpdaterProvider.get();
  }

  @Override
  public ReachCore reachCore() {
    return providesReachCoreProvider.get();
  }

  @Override
  public ReachNotificationManager reachNotificationManager() {
    return providesNotificationManagerProvider.get();
  }

  @Override
  public MessageHandlerFactory messageHandlerFactory() {
    return providesMessageHandlerFactoryProvider.get();
  }

  @Override
  public NetworkManager networkManager() {
    return providesNetworkManagerProvider.get();
  }

  /**
   * Exposed as photoFeatureController() and returns PostControllerPhoto, the same instance that
   * FullSizePhotoInteractor and ChangeRequestProcessor receive.
   */
  @Override
  public PostControllerPhoto photoFeatureController() {
    return providesPhotoFeatureControllerProvider.get();
  }

  @Override
  public RoamingManager roamingManager() {
    return providesRoamingManagerProvider.get();
  }

  @Override
  public FullSizePhotoInteractor fullSizePhotoInteractor() {
    return providesFullSizePhotoInteractorProvider.get();
  }

  @Override
  public SmsSender smsSender() {
    return providesSmsSenderProvider.get();
  }

  /**
   * Fills the annotated fields of the given activity from this component's providers; it has to
   * run before the activity reads those fields.
   */
  @Override
  public void inject(ReachLoginActivity reachLoginActivity) {
    reachLoginActivityMembersInjector.injectMembers(reachLoginActivity);
  }

  @Override
  public void inject(ReachActivity reachActivity) {
    reachActivityMembersInjector.injectMembers(reachActivity);
  }

  @Override
  public void inject(ReachService reachService) {
    // Injecting a second ReachService instance gives it the same cached objects as the first.
    reachServiceMembersInjector.injectMembers(reachService);
  }

  @Override
  public void inject(SettingsActivity settingsActivity) {
    settingsActivityMembersInjector.injectMembers(settingsActivity);
  }

  @Override
  public void inject(ReachBootupReceiver reachBootupReceiver) {
    reachBootupReceiverMembersInjector.injectMembers(reachBootupReceiver);
  }

  @Override
  public void inject(ComethService comethService) {
    comethServiceMembersInjector.injectMembers(comethService);
  }

  @Override
  public void inject(LogoutableActivity logoutableActivity) {
    logoutableActivityMembersInjector.injectMembers(logoutableActivity);
  }

  @Override
  public void inject(DummyTransparentActivity dummyTransparentActivity) {
    dummyTransparentActivityMembersInjector.injectMembers(dummyTransparentActivity);
  }

  @Override
  public void inject(WizardActivity wizardActivity) {
    wizardActivityMembersInjector.injectMembers(wizardActivity);
  }

  @Override
  public void inject(ReachInstanceListenerService reachInstanceListenerService) {
    reachInstanceListenerServiceMembersInjector.injectMembers(reachInstanceListenerService);
  }

  /**
   * Holds the one required module until build() is called. The Builder can be reused, and each
   * build() call returns a new component with separate caches.
   */
  public static final class Builder {
    /**
     * Stays null until appModule(...) is called; build() refuses to continue while it is unset.
     */
    private AppModule appModule;

    private Builder() {}

    public AppComponent build() {
      // Checked here rather than in the constructor, so a missing module fails at build time with
      // the module's class name in the message, not later during initialize().
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // A null module is rejected here with Dagger's Preconditions, so build() can only see null
      // when appModule(...) was never called. Calling this twice keeps the last module.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
