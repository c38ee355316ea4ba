package com.telsario.literature.stub;

import com.google.gson.Gson;

/**
 * Test-only: more books on the stand-in server, copies of a seed book under new ids and names;
 * a book taken off sale and put back.
 */
public final class TestBooks {

    /** Adds count copies of the book novelId, named name + 1..count. */
    public static void copy(BookServer server, String novelId, String name, int count) {
        Gson gson = new Gson();
        synchronized (server.store) {
            for (int i = 1; i <= count; i++) {
                Seed.Book book = gson.fromJson(gson.toJson(server.store.book(novelId)), Seed.Book.class);
                book.id = novelId + "-" + i;
                book.name = name + i;
                server.store.books.put(book.id, book);
            }
        }
    }

    /** Puts the book novelId on sale or takes it off, as its seed status "on"/"off". */
    public static void setOnSale(BookServer server, String novelId, boolean onSale) {
        synchronized (server.store) {
            server.store.books.get(novelId).status = onSale ? "on" : "off";
        }
    }
}
