package se.melterel.reach.data.controller;

import se.melterel.reach.data.model.AbstractModel;

/**
 * A post to the server waiting in ChangeRequestProcessor: the command to send and the model whose
 * data goes with it. Immutable; newBuilder gives a builder holding a copy of its values.
 */
public class ChangeRequest {

    public enum ChangeRequestType {
        /** The phone's own change, posted when it differs from what was last posted. */
        INTERNAL_CHANGE,
        /** A reply to a command from the server. */
        SERVER_REQUEST
    }

    private final ChangeRequestType mType;
    private final String mCommand;
    private final AbstractModel mModel;
    private final boolean mShouldAlwaysSend;
    private final String mFingerprint;

    private ChangeRequest(Builder builder) {
        mType = builder.mType;
        mCommand = builder.mCommand;
        mModel = builder.mModel;
        mShouldAlwaysSend = builder.mShouldAlwaysSend;
        mFingerprint = builder.mFingerprint;
    }

    public ChangeRequestType getType() {
        return mType;
    }

    public String getCommand() {
        return mCommand;
    }

    public AbstractModel getModel() {
        return mModel;
    }

    public boolean shouldAlwaysSend() {
        return mShouldAlwaysSend;
    }

    /**
     * The hash of the copy the server already holds (SERVER_REQUEST), or null.
     */
    public String getFingerprint() {
        return mFingerprint;
    }

    public Builder newBuilder() {
        return new Builder(mType)
                .setCommand(mCommand)
                .setModel(mModel)
                .setShouldAlwaysSend(mShouldAlwaysSend)
                .setFingerprint(mFingerprint);
    }

    public static class Builder {
        private final ChangeRequestType mType;
        private String mCommand;
        private AbstractModel mModel;
        private boolean mShouldAlwaysSend;
        private String mFingerprint;

        public Builder(ChangeRequestType type) {
            mType = type;
        }

        public Builder setCommand(String command) {
            mCommand = command;
            return this;
        }

        public Builder setModel(AbstractModel model) {
            mModel = model;
            return this;
        }

        public Builder setShouldAlwaysSend(boolean shouldAlwaysSend) {
            mShouldAlwaysSend = shouldAlwaysSend;
            return this;
        }

        public Builder setFingerprint(String fingerprint) {
            mFingerprint = fingerprint;
            return this;
        }

        public ChangeRequest build() {
            return new ChangeRequest(this);
        }
    }
}
