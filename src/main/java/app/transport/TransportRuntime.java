/*
 * Takes events off the caller's thread and into storage. send queues dispatch on the executor;
 * dispatch looks up the backend by the context's backend name, lets it decorate the event and runs
 * persist through the work scheduler; persist writes the event and then asks storage to schedule
 * work for that context. The callback gets null on success, an IllegalArgumentException for an
 * unknown backend, or the exception thrown along the way.
 */
package app.transport;

import app.delivery.TransportCallback;

import app.event.EventInternal;
import app.event.TransportContext;
import app.event.TransportLog;

import app.backend.BackendRegistry;
import app.backend.TransportBackend;

import app.store.EventStore;

import app.persistence.EventWriter;

import app.sync.WorkScheduler;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class TransportRuntime implements EventScheduler {
    public static final Logger LOGGER = Logger.getLogger(TransportLog.class.getName());

    public final BackendRegistry backendRegistry;
    public final EventStore storage;
    public final EventWriter eventStore;
    public final WorkScheduler workScheduler;
    public final Executor executor;

    public TransportRuntime(Executor executor, BackendRegistry backendRegistry, EventStore storage,
                     EventWriter eventStore, WorkScheduler workScheduler){
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.storage = storage;
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
    }

    @Override
    public void send(TransportContext transportContext, EventInternal event, TransportCallback callback) {
        // Returns at once; the callback runs later on an executor thread.
        executor.execute(() -> this.dispatch(transportContext, callback, event));
    }

    /**
     * The event is written before scheduling so the scheduled work finds it already stored; the
     * method always returns null.
     */
    public final Object persist(TransportContext transportContext, EventInternal event) {
        eventStore.write(transportContext,event);
        this.storage.schedule(transportContext,1);
        return null;
    }

    public final void dispatch(TransportContext transportContext, TransportCallback callback, EventInternal event) {
        try {
            TransportBackend backend = backendRegistry.get(transportContext.getBackendName());
            if (backend == null){
                String message = String.format("Transport backend '%s' is not registered",
                        transportContext.getBackendName());
                LOGGER.warning(message);
                callback.onComplete(new IllegalArgumentException(message));
            } else {
                // The decorated event, not the original, is the one persisted.
                EventInternal modified = backend.decorate(event);
                this.workScheduler.runGuarded(
                        () -> this.persist(transportContext, modified));
                // Success is reported only after runGuarded returns; if it throws, this line is
                // skipped and the catch reports that exception instead.
                callback.onComplete(null);
            }
        } catch (Exception e){
            LOGGER.warning("Error scheduling event " + e.getMessage());
            callback.onComplete(e);
        }
    }
}
