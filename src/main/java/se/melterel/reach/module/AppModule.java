/*
 * Dagger module that constructs the app's shared objects, from the settings stores and the
 * logged-in user through the signed HTTP stack to the change-request pipeline. Every provider is
 * @Singleton, so the component builds each object once, when first needed, and reuses it. Data
 * flows from the Application into the settings stores, and from there into UserPersister and the
 * loaded User. User and ReachTime feed RequestSigner, which works through OkHttp, SigningClient
 * and Retrofit into RestClient and PollClient. Those clients in turn feed time updating, sending
 * and finally ChangeRequestProcessor.
 */
package se.melterel.reach.module;

import android.app.Application;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.Module;
import dagger.Provides;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import se.melterel.reach.ReachCore;
import se.melterel.reach.User;
import se.melterel.reach.UserPersister;
import se.melterel.reach.configuration.ComethSettings;
import se.melterel.reach.data.controller.ChangeRequestProcessor;
import se.melterel.reach.data.controller.MessageFactory;
import se.melterel.reach.data.controller.PostControllerPhoto;
import se.melterel.reach.data.controller.PostControllerRoaming;
import se.melterel.reach.data.controller.ReachSender;
import se.melterel.reach.incomingmessage.MessageHandlerFactory;
import se.melterel.reach.interactor.file.FullSizePhotoInteractor;
import se.melterel.reach.interactor.file.FullSizePhotoInteractorImpl;
import se.melterel.reach.net.ReachURLFactory;
import se.melterel.reach.net.RestClient;
import se.melterel.reach.net.RestService;
import se.melterel.reach.net.sign.RequestSigner;
import se.melterel.reach.net.sign.RequestSignerImpl;
import se.melterel.reach.net.sign.SigningClient;
import se.melterel.reach.poll.PollClient;
import se.melterel.reach.poll.PollService;
import se.melterel.reach.provider.ReachDataProviderInteractor;
import se.melterel.reach.provider.ReachSettings;
import se.melterel.reach.provider.ReachSettingsData;
import se.melterel.reach.provider.ReachSettingsProviderInteractor;
import se.melterel.reach.service.ReachNotificationManager;
import se.melterel.reach.service.SmsSender;
import se.melterel.reach.util.NetworkManager;
import se.melterel.reach.util.ReachTime;
import se.melterel.reach.util.ReachTimeUpdater;
import se.melterel.reach.util.RoamingManager;

@Module
public class AppModule {

    /**
     * Held from construction and exposed as the Application binding. Every provider that needs a
     * Context draws on this one object.
     */
    Application mApplication;

    public AppModule(Application application) {
        mApplication = application;
    }

    @Provides
    @Singleton
    Application providesApplication() {
        return mApplication;
    }

    @Provides
    @Singleton
    ReachSettings providesReachSettings(Application application) {
        // Wraps a provider-backed interactor built from the application. ReachSettingsData below
        // follows the same pattern with its own data interactor.
        return new ReachSettings(new ReachSettingsProviderInteractor(application));
    }

    @Provides
    @Singleton
    ComethSettings providesComethSettings(Application application) {
        return new ComethSettings(application);
    }

    @Provides
    @Singleton
    UserPersister providesUserPersister(ReachSettings reachSettings, ComethSettings comethSettings) {
        return new UserPersister(reachSettings, comethSettings);
    }

    @Provides
    @Singleton
    User providesUser(UserPersister userPersister) {
        // Loads the user once, on first request. That same User object is then passed to
        // RequestSigner, RestClient, PollClient, ReachCore and MessageFactory.
        return userPersister.loadUser();
    }

    @Provides
    @Singleton
    ReachTime providesReachTime() {
        // One ReachTime is shared by RequestSigner and ReachTimeUpdater, so both work on the same
        // instance.
        return new ReachTime();
    }

    @Provides
    @Singleton
    ScalarsConverterFactory providesScalarsConverterFactory() {
        return ScalarsConverterFactory.create();
    }

    @Provides
    @Singleton
    JacksonConverterFactory providesJacksonConverterFactory() {
        return JacksonConverterFactory.create();
    }

    @Provides
    @Singleton
    HttpLoggingInterceptor providesHttpLoggingInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return httpLoggingInterceptor;
    }

    @Provides
    @Singleton
    ObjectMapper providesObjectMapper() {
        // A single ObjectMapper is shared, and ReachSender receives it.
        return new ObjectMapper();
    }

    @Provides
    @Singleton
    String providesBaseUrl() {
        // Bound as a plain, unqualified String, so any unqualified String injected from this graph
        // receives the login base URL. Both Retrofit services take it as their base.
        return ReachURLFactory.getLoginBaseUrl();
    }

    @Provides
    @Singleton
    RequestSigner providesRequestSigner(User user, ReachTime reachTime) {
        // Shared by both signing clients, so REST and poll calls are signed with the same User and
        // ReachTime.
        return new RequestSignerImpl(user, reachTime);
    }

    @Provides
    @Named("rest")
    @Singleton
    OkHttpClient providesRestOkHttpClient() {
        // Client for ordinary REST calls. The interceptor rebuilds every outgoing request with
        // fixed User-Agent and Host headers before passing it on. Reads and writes time out after
        // 60 seconds, while the connect timeout stays at OkHttp's default.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();

                        // header() replaces any existing value. The server therefore receives this
                        // Host from ComethSettings rather than the one OkHttp would derive from
                        // the request URL.
                        Request.Builder requestBuilder = original.newBuilder()
                                .header("User-Agent", "ReachAndroid/2.0.0")
                                .header("Host", ComethSettings.Constants.SERVER);

                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }
                })
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);

        return builder.build();
    }

    @Provides
    @Named("poll")
    @Singleton
    OkHttpClient providesPollOkHttpClient() {
        // Client for polling. It is the same as the REST client except that it also caps
        // connecting at 30 seconds. The @Named qualifier keeps the two clients apart, so each
        // consumer must ask for "rest" or "poll" explicitly.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();

                        Request.Builder requestBuilder = original.newBuilder()
                                .header("User-Agent", "ReachAndroid/2.0.0")
                                .header("Host", ComethSettings.Constants.SERVER);

                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }
                })
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);

        return builder.build();
    }

    @Provides
    @Singleton
    @Named("rest")
    Call.Factory providesRestSigningClient(@Named("rest") OkHttpClient okHttpClient, RequestSigner requestSigner) {
        // Wraps the REST OkHttpClient so every call it creates passes through RequestSigner.
        // Retrofit receives this Call.Factory rather than the raw client.
        return new SigningClient(okHttpClient, requestSigner);
    }

    @Provides
    @Singleton
    @Named("poll")
    Call.Factory providesPollSigningClient(@Named("poll") OkHttpClient okHttpClient, RequestSigner requestSigner) {
        // Applies the same wrapping to the poll client. Both factories sign with the same
        // RequestSigner instance.
        return new SigningClient(okHttpClient, requestSigner);
    }

    @Provides
    @Singleton
    RestService providesRestService(String baseUrl,
                                    @Named("rest") Call.Factory client,
                                    ScalarsConverterFactory scalarsConverterFactory,
                                    JacksonConverterFactory jacksonConverterFactory) {

        // Retrofit consults converter factories in the order they are added. Scalars comes first
        // and handles String and primitive bodies, so a Call<String> response comes back as raw
        // text. Jackson handles every other type as JSON. Swapping the order would send String
        // bodies through Jackson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callFactory(client)
                .addConverterFactory(scalarsConverterFactory)
                .addConverterFactory(jacksonConverterFactory)
                .build();

        return retrofit.create(RestService.class);
    }

    @Provides
    @Singleton
    PollService providesPollService(String baseUrl,
                                    @Named("poll") Call.Factory client,
                                    ScalarsConverterFactory scalarsConverterFactory,
                                    JacksonConverterFactory jacksonConverterFactory) {

        // Same setup as RestService, but built on the poll signing client, so polling requests use
        // the poll client's timeouts.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callFactory(client)
                .addConverterFactory(scalarsConverterFactory)
                .addConverterFactory(jacksonConverterFactory)
                .build();

        return retrofit.create(PollService.class);
    }

    @Provides
    @Singleton
    RestClient providesRestClient(User user, RestService restService) {
        return new RestClient(user, restService);
    }

    @Provides
    @Singleton
    PollClient providesPollClient(User user, PollService pollService) {
        return new PollClient(user, pollService);
    }

    @Provides
    @Singleton
    ReachTimeUpdater providesReachTimeUpdater(RestClient restClient, ReachTime reachTime) {
        // Built on RestClient and the shared ReachTime. ReachSender then receives this updater
        // together with the REST client and the ObjectMapper.
        return new ReachTimeUpdater(restClient, reachTime);
    }

    @Provides
    @Singleton
    ReachSender providesReachSender(RestClient restClient, ObjectMapper objectMapper, ReachTimeUpdater reachTimeUpdater) {
        return new ReachSender(restClient, objectMapper, reachTimeUpdater);
    }

    @Provides
    @Singleton
    ReachSettingsData providesReachSettingsData(Application application) {
        return new ReachSettingsData(new ReachDataProviderInteractor(application));
    }

    @Provides
    @Singleton
    MessageFactory providesMessageFactory(Application application, User user) {
        return new MessageFactory(application, user);
    }

    @Provides
    @Singleton
    Configuration providesConfiguration(Application application) {
        // JobManager runs with a configuration built from the application alone, with no further
        // builder settings.
        return new Configuration.Builder(application).build();
    }

    @Provides
    @Singleton
    JobManager providesJobManager(Configuration configuration) {
        return new JobManager(configuration);
    }

    @Provides
    @Singleton
    ReachCore providesReachCore(User user, UserPersister userPersister, RestClient restClient, Application application) {
        return new ReachCore(user, userPersister, restClient, application);
    }

    @Provides
    @Singleton
    ReachNotificationManager providesNotificationManager(ReachSettingsData reachSettingsData, Application application) {
        return new ReachNotificationManager(reachSettingsData, application);
    }

    @Provides
    @Singleton
    SmsSender providesSmsSender(Application application) {
        return new SmsSender(application);
    }

    @Provides
    @Singleton
    MessageHandlerFactory providesMessageHandlerFactory(Application application) {
        return new MessageHandlerFactory(application);
    }

    @Provides
    @Singleton
    NetworkManager providesNetworkManager(Application application) {
        return new NetworkManager(application);
    }

    @Provides
    @Singleton
    PostControllerPhoto providesPhotoFeatureController(ReachSettings reachSettings, NetworkManager networkManager) {
        // A single PostControllerPhoto is shared by FullSizePhotoInteractor and
        // ChangeRequestProcessor.
        return new PostControllerPhoto(reachSettings, networkManager);
    }

    @Provides
    @Singleton
    RoamingManager providesRoamingManager() {
        return new RoamingManager();
    }

    @Provides
    @Singleton
    FullSizePhotoInteractor providesFullSizePhotoInteractor(RestClient restClient, PostControllerPhoto postControllerPhoto) {
        return new FullSizePhotoInteractorImpl(restClient, postControllerPhoto);
    }

    @Provides
    @Singleton
    PostControllerRoaming providesPostControllerRoaming(ReachSettingsData reachSettingsData, NetworkManager networkManager, RoamingManager roamingManager) {
        // Depends on RoamingManager, which takes no arguments, and on the same ReachSettingsData
        // and NetworkManager singletons used elsewhere.
        return new PostControllerRoaming(reachSettingsData, networkManager, roamingManager);
    }

    @Provides
    @Singleton
    ChangeRequestProcessor providesChangeRequestProcessor(MessageFactory messageFactory, JobManager jobManager, ReachSender reachSender, PostControllerRoaming postControllerRoaming, PostControllerPhoto postControllerPhoto) {
        // The deepest node in the graph. Building it pulls in MessageFactory, JobManager,
        // ReachSender and both PostControllers. Through ReachSender it also pulls in the REST
        // client, the signer, the User and the settings chain.
        return new ChangeRequestProcessor(messageFactory, jobManager, reachSender, postControllerRoaming, postControllerPhoto);
    }
}
