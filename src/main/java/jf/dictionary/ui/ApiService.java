/*
 * Retrofit interface with four GET endpoints: two AI text calls sending the prompt as a query
 * parameter plus an api_key header, and argument-free news and search-statistics fetches.
 */
package jf.dictionary.ui;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface ApiService {

    @GET("generate")
    Call<ApiResponse> generateSentence(@Query("prompt") String prompt, @Query("mode") String mode, @Header("api_key") String apiKey);

    @GET("get_english_def")
    Call<ApiResponse> getEnglishDefinition(@Query("prompt") String prompt, @Header("api_key") String apiKey);

    @GET("news/news_api.php")
    Call<NewsResponse> getNews();

    @GET("search_stats")
    Call<SearchStatsResponse> getSearchStats();

}
