package com.iterable.iterableapi;

/**
 * Stand-in for Iterable's IterableConfig: push integration name and the app's push handler.
 */
public class IterableConfig {

    final String pushIntegrationName;
    final IterableActionHandler actionHandler;

    private IterableConfig(Builder builder) {
        pushIntegrationName = builder.mPushIntegrationName;
        actionHandler = builder.mActionHandler;
    }

    public static class Builder {
        private String mPushIntegrationName;
        private IterableActionHandler mActionHandler;

        public Builder setPushIntegrationName(String pushIntegrationName) {
            mPushIntegrationName = pushIntegrationName;
            return this;
        }

        public Builder setActionHandler(IterableActionHandler actionHandler) {
            mActionHandler = actionHandler;
            return this;
        }

        public IterableConfig build() {
            return new IterableConfig(this);
        }
    }
}
