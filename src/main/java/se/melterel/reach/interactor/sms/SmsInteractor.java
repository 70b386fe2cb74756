/*
 * Sends a text to a list of numbers, and marks or deletes messages given by id.
 */
package se.melterel.reach.interactor.sms;

import java.util.List;

public interface SmsInteractor {
    void sendMessages(List<String> numbers, String message);

    void markMessagesRead(List<String> ids);

    void markMessagesUnread(List<String> ids);

    void deleteMessages(List<String> ids);

}
