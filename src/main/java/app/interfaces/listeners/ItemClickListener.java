package app.interfaces.listeners;

/** A tap on a list entry, reported by the entry's id. */
public interface ItemClickListener {
    /**
     * The id is the entry's own, not its list position.
     */
    void onItemClick(int id);
}
