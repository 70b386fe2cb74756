/*
 * Dagger component that builds the object graph from AppModule and shares its singleton-scoped
 * instances. The inject methods fill the @Inject members of the listed activities, services and
 * boot receiver. The provision methods hand graph objects to code that is not injected. Because
 * the component carries @Singleton, each @Singleton provider in the module yields one instance per
 * component.
 */
package se.melterel.reach.module;

import dagger.Component;

import javax.inject.Singleton;

import se.melterel.reach.ReachCore;
import se.melterel.reach.User;
import se.melterel.reach.UserPersister;
import se.melterel.reach.configuration.ComethSettings;
import se.melterel.reach.controller.DummyTransparentActivity;
import se.melterel.reach.controller.LogoutableActivity;
import se.melterel.reach.controller.ReachActivity;
import se.melterel.reach.controller.ReachLoginActivity;
import se.melterel.reach.controller.SettingsActivity;
import se.melterel.reach.controller.WizardActivity;
import se.melterel.reach.data.controller.ChangeRequestProcessor;
import se.melterel.reach.data.controller.PostControllerPhoto;
import se.melterel.reach.incomingmessage.MessageHandlerFactory;
import se.melterel.reach.interactor.file.FullSizePhotoInteractor;
import se.melterel.reach.net.RestClient;
import se.melterel.reach.poll.PollClient;
import se.melterel.reach.provider.ReachSettings;
import se.melterel.reach.provider.ReachSettingsData;
import se.melterel.reach.service.ComethService;
import se.melterel.reach.service.ReachBootupReceiver;
import se.melterel.reach.service.ReachInstanceListenerService;
import se.melterel.reach.service.ReachNotificationManager;
import se.melterel.reach.service.ReachService;
import se.melterel.reach.service.SmsSender;
import se.melterel.reach.util.NetworkManager;
import se.melterel.reach.util.ReachTime;
import se.melterel.reach.util.ReachTimeUpdater;
import se.melterel.reach.util.RoamingManager;

@Component(modules = AppModule.class)
@Singleton
public interface AppComponent {
    void inject(ReachLoginActivity activity);

    void inject(ComethService service);

    void inject(SettingsActivity activity);

    void inject(ReachActivity activity);

    void inject(ReachService service);

    void inject(WizardActivity activity);

    void inject(ReachInstanceListenerService service);

    /**
     * Dagger injects the members of the declared parameter type. Passing a subclass of
     * LogoutableActivity therefore fills only the members declared on LogoutableActivity and its
     * supertypes.
     */
    void inject(LogoutableActivity activity);

    void inject(ReachBootupReceiver reachBootupReceiver);

    void inject(DummyTransparentActivity activity);

    /**
     * Each accessor returns the component-wide instance, built on first request together with what
     * it depends on. For example, user() first builds ReachSettings, ComethSettings and
     * UserPersister, then loads the User.
     */
    ReachSettings reachSettings();

    ComethSettings comethSettings();

    ReachSettingsData reachData();

    User user();

    UserPersister userPersister();

    RestClient restClient();

    PollClient pollClient();

    ReachTimeUpdater reachTimeUpdater();

    ReachCore reachCore();

    ReachNotificationManager reachNotificationManager();

    SmsSender smsSender();

    MessageHandlerFactory messageHandlerFactory();

    NetworkManager networkManager();

    /**
     * Returns the one PostControllerPhoto singleton, the same instance handed to
     * FullSizePhotoInteractor and ChangeRequestProcessor.
     */
    PostControllerPhoto photoFeatureController();

    FullSizePhotoInteractor fullSizePhotoInteractor();

    RoamingManager roamingManager();

    ChangeRequestProcessor changeRequestProcessor();

    ReachTime reachTime();
}
