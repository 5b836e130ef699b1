/*
 * Loads one book rule from books.json and checks that a matching book narrates while open, in hand
 * or on a lectern, that closing stops it, and that a book by another author stays silent.
 */
package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BookNarrationJobTest {
    // Job 4: opening a matching book in hand or on a lectern plays its narration, closing stops it, other books stay silent.
    @Test
    void matchingBookIsNarratedWhileOpen() throws Exception {
        // The rule matches on title and author together, plays tale.ogg in the voice category and
        // stops when the book closes.
        Game game = new Game().music("three.ogg", "tale.ogg").file("books.json", """
                {"books":[{"title":"The Fall","author":"Archivist","audio":"tale.ogg","category":"voice","stop_on_close":true}]}""");
        game.start();
        // The book command creates a book with title, author and text; the narration starts within
        // 5 ticks at full volume.
        String out = game.run("book \"The Fall\" Archivist \"Once upon\"", "open book", "tick 5", "sounds");
        assertTrue(out.contains("[sound] play bossmusic:tale voice vol=1.00"), out);
        assertTrue(out.contains("[sounds] bossmusic:tale voice"), out);
        assertTrue(game.run("close", "tick").contains("[sound] stop bossmusic:tale voice (stopped)"));
        // The lectern screen type differs from the hand-held book screen, yet the same narration
        // plays and stops.
        out = game.run("open lectern", "tick 5", "close", "tick");
        assertTrue(out.contains("[screen] open class_3935"), out);
        assertTrue(out.contains("[sound] play bossmusic:tale voice") && out.contains("[sound] stop bossmusic:tale voice"), out);
        // Same title but another author, so the rule does not match and no bossmusic sound
        // appears.
        out = game.run("book \"The Fall\" Other \"Once upon\"", "open book", "tick 20", "sounds");
        assertTrue(out.contains("[screen] open class_3872"), out);
        assertFalse(out.contains("bossmusic:"), out);
    }
}
