/*
 * Response body holding a single generated_text value, exposed read-only through its getter.
 */
package jf.dictionary.ui;

public class ApiResponse {
    private String generated_text;

    public String getGeneratedText() {
        return generated_text;
    }}
