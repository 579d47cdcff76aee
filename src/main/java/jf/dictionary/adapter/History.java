/*
 * Carries one looked-up entry in memory: getHword and setHword use the field thu, getHdesc and
 * setHdesc use hrilhfiahna, along with a lookup date and an id. Each constructor fills a different
 * subset of fields; any it skips stay null, or 0 for the id, and no getter returns the id.
 */
package jf.dictionary.adapter;

public class History {
    String thu,hrilhfiahna,lookupDate;
    int id;

    public History(){
    }

    public String getHdesc() {
        return hrilhfiahna;
    }


    public String getHlookupDate() {
        return lookupDate;
    }

    public String getHword() {
        return thu;
    }

    public void setHID(int id) {this.id = id; }

    public void setHdesc(String desc) {
        this.hrilhfiahna = desc;
    }

    public void setHlookupDate(String lookupDate) {
        this.lookupDate = lookupDate;
    }

    public void setHword(String word) {
        this.thu = word;
    }

    public History(int id,String word, String desc){
        this.id = id;
        this.thu = word;
        this.hrilhfiahna = desc;
    }

    public History(String word, String desc){
        this.thu = word;
        this.hrilhfiahna = desc;
    }

    public History(String word,String desc,String lookupDate){
        this.thu = word;
        this.hrilhfiahna = desc;
        this.lookupDate = lookupDate;
    }
}
