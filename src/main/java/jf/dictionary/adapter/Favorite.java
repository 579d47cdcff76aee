/*
 * Carries one favorites row in memory: getWord and setWord use the field thu, getDesc and setDesc
 * use hrilhfiahna, alongside the row id and the stored date-added text. FavoritesHandler reads
 * word and description from it, and fills all four fields from query rows.
 */
package jf.dictionary.adapter;

public class Favorite {
    String thu,hrilhfiahna,dateAdded;
    int id;
    public Favorite(){

    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getDesc() {
        return hrilhfiahna;
    }


    public int getID() {
        return id;
    }

    public String getWord() {
        return thu;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDesc(String desc) {
        this.hrilhfiahna = desc;
    }


    public void setID(int id) {
        this.id = id;
    }

    public void setWord(String word) {
        this.thu = word;
    }

    public Favorite(String word, String desc){
        this.thu = word;
        this.hrilhfiahna = desc;
    }
}
