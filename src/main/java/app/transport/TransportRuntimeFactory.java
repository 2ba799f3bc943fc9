/*
 * Dependency-injection factory for TransportRuntime. It holds five providers and, on each get,
 * resolves them and passes the results to newInstance, which calls the TransportRuntime
 * constructor directly. No provider is read before get runs.
 */
package app.transport;

import app.inject.Factory;

import app.store.EventStore;

import app.persistence.EventWriter;

import app.backend.BackendRegistry;

import app.sync.WorkScheduler;

import java.util.concurrent.Executor;

import app.provider.Provider;

public final class TransportRuntimeFactory implements Factory<TransportRuntime> {
    public final Provider<Executor> executorProvider;
    public final Provider<BackendRegistry> backendRegistryProvider;
    /**
     * storageProvider yields the EventStore, while eventStoreProvider below yields the
     * EventWriter.
     */
    public final Provider<EventStore> storageProvider;
    public final Provider<EventWriter> eventStoreProvider;
    public final Provider<WorkScheduler> workSchedulerProvider;

    /**
     * Arguments are kept in constructor order: executor, backend registry, store, writer,
     * scheduler.
     */
    public TransportRuntimeFactory(Provider<Executor> provider, Provider<BackendRegistry> provider2,
                                   Provider<EventStore> provider3, Provider<EventWriter> provider4,
                                   Provider<WorkScheduler> provider5) {
        executorProvider = provider;
        backendRegistryProvider = provider2;
        storageProvider = provider3;
        eventStoreProvider = provider4;
        workSchedulerProvider = provider5;
    }

    public static TransportRuntimeFactory create(
            Provider<Executor> provider, Provider<BackendRegistry> provider2,
            Provider<EventStore> provider3, Provider<EventWriter> provider4,
            Provider<WorkScheduler> provider5) {
        return new TransportRuntimeFactory(provider, provider2, provider3, provider4, provider5);
    }

    /**
     * Static form for callers holding plain instances; because the store and writer have different
     * types, passing them in swapped order does not compile.
     */
    public static TransportRuntime newInstance(Executor executor, BackendRegistry backendRegistry,
                                               EventStore eventStore, EventWriter eventWriter,
                                               WorkScheduler workScheduler) {
        return new TransportRuntime(executor, backendRegistry, eventStore, eventWriter, workScheduler);
    }

    @Override
    public TransportRuntime get() {
        // Builds a new TransportRuntime on every call; this factory reuses no instance.
        return newInstance(executorProvider.get(), backendRegistryProvider.get(),
                storageProvider.get(), eventStoreProvider.get(), workSchedulerProvider.get());
    }
}
