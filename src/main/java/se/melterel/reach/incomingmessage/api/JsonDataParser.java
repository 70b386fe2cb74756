/*
 * Turns a message's raw data into one typed object or a typed list, signalling unreadable input
 * with IOException.
 */
package se.melterel.reach.incomingmessage.api;

import java.io.IOException;
import java.util.List;

public interface JsonDataParser {


    <T> T parseData(Object data, Class<T> type) throws IOException;

    <T> List<T> parseDataList(Object data, Class<T> type) throws IOException;
}
