/*
 * Keeps a list of change listeners for a model and builds a fingerprint of its data.
 * fireModelChanged calls each listener, in the order added, with this model. getFingerprint
 * serializes getLatestData to JSON with Jackson and returns the hash code of that string in
 * decimal, or null if serialization throws.
 */
package se.melterel.reach.data.model;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Vector;

public abstract class AbstractModel {
    private Vector<ModelListener> mListeners = new Vector<>();

    public abstract Object getLatestData();
    public abstract void onDestroy();

    public void addModelListener(ModelListener listener) {
        mListeners.add(listener);
    }

    public void removeModelListener(ModelListener listener) {
        mListeners.remove(listener);
    }

    public void fireModelChanged() {
        for (ModelListener listener : mListeners) {
            listener.onModelChanged(this);
        }
    }

    public String getFingerprint() {
        ObjectMapper mapper = new ObjectMapper();
        try {
            String json = mapper.writeValueAsString(getLatestData());
            // For example, an empty list serializes to "[]", whose hash is 91*31+93 = 2914, so the
            // fingerprint is "2914"; equal JSON always gives equal fingerprints.
            return String.valueOf(json.hashCode());
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface ModelListener {
        void onModelChanged(AbstractModel model);
    }
}
