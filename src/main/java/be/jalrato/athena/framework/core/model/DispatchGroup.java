package be.jalrato.athena.framework.core.model;

import be.jalrato.athena.framework.core.general.Action;

/**
 * Counts pending work. The notify action runs each time leave() brings the count back to zero, not
 * when it is registered, so it can be registered before any work entered.
 */
public class DispatchGroup {

    private int count;
    private Action action;

    public synchronized void enter() {
        count++;
    }

    public void leave() {
        Action ready;
        synchronized (this) {
            count--;
            ready = count == 0 ? action : null;
        }
        if (ready != null) {
            ready.invoke();
        }
    }

    public synchronized int getCount() {
        return count;
    }

    public synchronized void notify(Action action) {
        this.action = action;
    }
}
