/*
 * Declares one no-argument callback through which other code can ask an implementer to refresh.
 */
package azan.prayer.time.finland.ui.interfaces;

public interface RefreshInterface {
    public void onRefresh();
}
