package dratefen.app.utils.audit;

/**
 * Represents an asynchronous image load request, to be completed and
 * processed by a {@link RequestQueue}.
 */
public final class LoadRequest {
	
	/** Cancel definition for this request */
	private CancelHandler listener;
	
	/** Request key */
	private String key;

    /** Whether this request has been completed. */
    private boolean completed;

    /** Whether this request is or not canceled. */
    private boolean canceled = false;


	public LoadRequest(String key, CancelHandler cancelListener) {
		this.key = key;
        this.listener = cancelListener;
	}

	/**
	 * Marks this request as completed and, unless it was already canceled,
	 * notifies the associated {@link CancelHandler}.
	 */
	public final void complete() {
		// The completed flag makes this idempotent: only the first call can reach the handler.
		if (!completed) {
			completed = true;
			// A request marked by cancel() completes without calling the handler. A null handler
			// is skipped.
			if(listener != null && !canceled){
				listener.onCancel(this);
			}
		}
	}
	
	public final CancelHandler getListener() {
		return listener;
	}

    public final String getKey() {
        return key;
    }

    public final void cancel(){
		canceled = true;
	}

    @Override
    public final boolean equals(Object o) {
        return o instanceof LoadRequest && key.equals(((LoadRequest) o).key)
                && listener == ((LoadRequest) o).listener;
    }

    @Override
    public final int hashCode() {
        return key.hashCode();
    }
}
