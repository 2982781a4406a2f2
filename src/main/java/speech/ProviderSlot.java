package speech;

import java.util.List;

import kotlin.collections.EmptyList;

/**
 * Mutable state for one provider type inside the session manager. A slot built without an engine
 * starts UNAVAILABLE and not ready. A slot built with an engine starts INITIALIZING and ready.
 * Either way it begins with no voices, generation 0 and no resource.
 */
public final class ProviderSlot {
    public boolean ready;
    public boolean restarting;
    public AutoCloseable resource;
    public final ManagerId type;
    public List voices;
    public RecognitionEngine provider;
    public ImeInitState state;
    public long generation;

    public ProviderSlot(ManagerId managerId, RecognitionEngine speechProviderSession) {
        ImeInitState imeInitState = speechProviderSession == null ? ImeInitState.UNAVAILABLE : ImeInitState.INITIALIZING;
        List list = EmptyList.INSTANCE;
        this.type = managerId;
        this.provider = speechProviderSession;
        this.state = imeInitState;
        this.voices = list;
        this.ready = speechProviderSession != null;
        this.restarting = false;
        this.generation = 0L;
        this.resource = null;
    }
}
