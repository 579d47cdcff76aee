/*
 * Plain holder for three strings, hrilhfiahna, query and thu, each with a getter and setter and no
 * validation. Every field stays null until it is set.
 */
package jf.dictionary.ui;

public class Lookup {
    private String hrilhfiahna;
    private String query;
    private String thu;

    public String getHrilhfiahna() {
        return hrilhfiahna;
    }

    public String getQuery() {
        return query;
    }

    public String getThu() {
        return thu;
    }

    public void setHrilhfiahna(String hrilhfiahna) {
        this.hrilhfiahna = hrilhfiahna;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setThu(String thu) {
        this.thu = thu;
    }
}
