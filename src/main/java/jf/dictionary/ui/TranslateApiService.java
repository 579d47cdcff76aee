/*
 * Retrofit definition of a single POST call that sends the key, text, languages and format as URL
 * query parameters.
 */
package jf.dictionary.ui;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TranslateApiService {
    @POST("language/translate/v2")
    Call<TranslateResponse> translate(@Query("key") String apiKey, @Query("q") String text, @Query("source") String source, @Query("target") String target, @Query("format") String format);
}
