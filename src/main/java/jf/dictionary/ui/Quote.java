/*
 * Immutable pair of quote text and author, read through two getters; both values are stored as
 * passed, including null.
 */
package jf.dictionary.ui;

/** One row of the quotes table: the quote text and its author. */
public class Quote {
    private final String quote;
    private final String author;

    public Quote(String quote, String author) {
        this.quote = quote;
        this.author = author;
    }

    public String getQuote() {
        return quote;
    }

    public String getAuthor() {
        return author;
    }
}
