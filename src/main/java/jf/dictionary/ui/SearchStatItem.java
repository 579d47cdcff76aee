package jf.dictionary.ui;

/**
 * Representa un ítem de estadística de búsqueda.
 * Contiene la palabra buscada y el número de veces que fue buscada.
 */
public class SearchStatItem {
    /**
     * Filled by deserialization; there are no setters or constructor.
     */
    private String word;
    /**
     * Defaults to 0 when the field is missing from the source data.
     */
    private int count;

    /**
     * Obtiene la palabra del ítem.
     * @return La palabra buscada.
     */
    public String getWord() { return word; }

    /**
     * Obtiene el conteo de búsquedas del ítem.
     * @return El número de veces que la palabra fue buscada.
     */
    public int getCount() { return count; }
}
