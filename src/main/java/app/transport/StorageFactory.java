/*
 * Dependency-injection factory for EventStore. get pulls a Context, EventWriter, Config and
 * ConfigInput from its four providers and hands them to StorageModule.create, rejecting a null
 * result through Preconditions.checkNotNull. create and the constructor only store the providers,
 * and nothing is resolved until get runs.
 */
package app.transport;

import android.content.Context;

import app.inject.Factory;

import app.inject.Preconditions;

import app.store.Config;
import app.store.EventStore;

import app.persistence.EventWriter;

import app.clock.ConfigInput;

import app.provider.Provider;

public final class StorageFactory implements Factory<EventStore> {
    public final Provider<Context> contextProvider;
    public final Provider<EventWriter> eventStoreProvider;
    public final Provider<Config> configProvider;
    public final Provider<ConfigInput> clockProvider;

    /**
     * Providers are taken in the same order as newInstance's arguments: context, writer, config,
     * then the ConfigInput.
     */
    public StorageFactory(Provider<Context> provider, Provider<EventWriter> provider2,
                          Provider<Config> provider3, Provider<ConfigInput> provider4) {
        contextProvider = provider;
        eventStoreProvider = provider2;
        configProvider = provider3;
        clockProvider = provider4;
    }

    public static StorageFactory create(Provider<Context> provider, Provider<EventWriter> provider2,
                                    Provider<Config> provider3, Provider<ConfigInput> provider4) {
        return new StorageFactory(provider, provider2, provider3, provider4);
    }

    /**
     * Static form for callers that already hold plain instances; each call returns whatever
     * StorageModule.create builds, with no reuse in this factory.
     */
    public static EventStore newInstance(Context context, EventWriter eventWriter,
                                         Config config, ConfigInput clock) {
        return Preconditions.checkNotNull(StorageModule.create(context, eventWriter, config, clock),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public EventStore get() {
        return newInstance(contextProvider.get(), eventStoreProvider.get(),
                configProvider.get(), clockProvider.get());
    }
}
