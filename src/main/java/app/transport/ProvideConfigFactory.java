/*
 * Dependency-injection factory that turns the ConfigInput from its provider into a Config by
 * calling ConfigModule.config, rejecting a null result through Preconditions.checkNotNull.
 */
package app.transport;

import app.inject.Factory;

import app.inject.Preconditions;

import app.store.Config;

import app.clock.ConfigInput;

import app.provider.Provider;

public final class ProvideConfigFactory implements Factory<Config> {
    public final Provider<ConfigInput> inputProvider;

    public ProvideConfigFactory(Provider<ConfigInput> provider) { inputProvider = provider; }

    public static Config provideConfig(ConfigInput configInput) {
        return Preconditions.checkNotNull(
                ConfigModule.config(configInput),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvideConfigFactory create(Provider<ConfigInput> provider) {
        return new ProvideConfigFactory(provider);
    }

    /**
     * The provider is resolved and the module is called again on every get; this factory caches
     * nothing.
     */
    @Override
    public Config get() { return provideConfig(inputProvider.get()); }
}
