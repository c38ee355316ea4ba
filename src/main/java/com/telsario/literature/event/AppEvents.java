package com.telsario.literature.event;

/**
 * The EventBus events of the app.
 */
public class AppEvents {

    /** The shelf changed on the server (added or removed), with the server's message. */
    public static class BookShelfUpdateEvent {
        public boolean changed;
        public String msg;

        public BookShelfUpdateEvent(boolean changed, String msg) {
            this.changed = changed;
            this.msg = msg;
        }

        public BookShelfUpdateEvent(boolean changed) {
            this(changed, "");
        }
    }

    /** Reading progress of a book was stored; singleItem when it concerns one book. */
    public static class ShelfChangedEvent {
        public boolean singleItem;

        public ShelfChangedEvent(boolean singleItem) {
            this.singleItem = singleItem;
        }

        public ShelfChangedEvent() {
            this(false);
        }
    }
}
