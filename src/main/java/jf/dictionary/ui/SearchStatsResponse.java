package jf.dictionary.ui;

import java.util.List;

/**
 * Respuesta de estadísticas de búsqueda.
 * Contiene las listas de palabras más buscadas en las últimas 24 horas y 7 días.
 */
public class SearchStatsResponse {
    /**
     * Field names must match the response keys, which is why they use snake_case.
     */
    private List<SearchStatItem> top_24h;
    private List<SearchStatItem> top_7d;

    /**
     * Obtiene la lista de las palabras más buscadas en las últimas 24 horas.
     * @return Lista de {@link SearchStatItem} para el periodo de 24 horas.
     */
    public List<SearchStatItem> getTop24h() {
        // Returns null, not an empty list, when the response had no such key.
        return top_24h;
    }

    /**
     * Obtiene la lista de las palabras más buscadas en los últimos 7 días.
     * @return Lista de {@link SearchStatItem} para el periodo de 7 días.
     */
    public List<SearchStatItem> getTop7d() {
        // Returns null when the response had no 7-day list.
        return top_7d;
    }
}
