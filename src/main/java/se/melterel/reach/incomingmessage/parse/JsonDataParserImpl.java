/*
 * Converts loosely typed message data into a requested class. It serializes the data to a JSON
 * string with Jackson, then reads that string back as the target type, either a single object or a
 * list of that type.
 */
package se.melterel.reach.incomingmessage.parse;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import se.melterel.reach.incomingmessage.api.JsonDataParser;

/**
 * Parser for message data.
 */
public class JsonDataParserImpl implements JsonDataParser{
    private static final String TAG = JsonDataParserImpl.class.getSimpleName();

    private ObjectMapper mObjectMapper = new ObjectMapper();

    @Override
    public <T>T parseData(Object data, Class<T> responseType) throws IOException {
        // Null data is rejected as an IOException so callers handle it like any other parse
        // failure; Jackson's conversion errors are IOExceptions as well.
        if(data == null){
            throw new IOException("invalid data");
        }else {
            String dataAsString = mObjectMapper.writeValueAsString(data);
            return mObjectMapper.readValue(dataAsString, responseType);
        }
    }

    @Override
    public <T>List<T> parseDataList(Object data, Class<T> responseType) throws IOException {
        if(data == null){
            throw new IOException("invalid data");
        }else {
            String dataAsString = mObjectMapper.writeValueAsString(data);
            return mObjectMapper.readValue(dataAsString, mObjectMapper.getTypeFactory().constructCollectionType(List.class, responseType));
        }
    }
}
