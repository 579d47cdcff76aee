package util.futures;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import retrofit2.HttpException;
import retrofit2.Response;

/*
* This class provides small helpers for completing futures and building streams
*
*/
@SuppressWarnings("unchecked")
public abstract class FutureAdapters {

    //Complete this future with the specified value
    public static<T> void complete(final CompletableFuture<T> future, final T value) { future.complete(value); }

    //Complete this future exceptionally with the specified throwable
    public static<T> void completeExceptionally(final CompletableFuture<T> future, final Throwable throwable)
    { future.completeExceptionally(throwable); }

    //Complete this future using the specified response
    public static<T> void completeWithResponse(final CompletableFuture<Response<T>> future, final Response<T> response)
    { future.complete(response); }

    //Complete this future exceptionally with the specified HTTP exception
    public static<T> void completeWithHttpException(final CompletableFuture<T> future, final HttpException exception)
    { future.completeExceptionally(exception); }

    /*
    * Converts any {@code Iterator} instance to an ordered {@link Spliterator},
    * which can be used as the data source of a stream
    *
    * @param iterator source of the elements
    * @return a {@code Spliterator} wrapping an iterator
    */
    public static<T> Spliterator<T> toSpliterator(final Iterator<T> iterator)
    { return Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED); }

    /*
    * Creates a sequential, ordered stream from the spliterator the supplier provides
    *
    * @param supplier provider of the spliterator
    * @return stream of the supplied data
    */
    public static Stream toStream(final java.util.function.Supplier<? extends Spliterator<Object>> supplier) {
        // This overload takes a Supplier of the spliterator, so the spliterator is fetched only
        // when the terminal operation starts. The characteristics passed here must match what the
        // supplied spliterator reports. false makes the stream sequential.
        return StreamSupport.stream(supplier, Spliterator.ORDERED, false);
    }
}
