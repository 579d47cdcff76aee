package util.predicates;

import androidx.core.util.Predicate;

/*
* This class evaluates the standard logical combinators of {@code Predicate} instances
* against a given input value.
*
*/
public abstract class PredicateCombinators {

    //Input predicate is negated
    public static<T> boolean not(final Predicate<T> predicate, final T input)
    { return !predicate.test(input); }

    //Logical conjunction operation - input value must fulfill both predicates
    public static<T> boolean and(final Predicate<T> first, final Predicate<T> second, final T input)
    { return first.test(input) && second.test(input); }

    //Logical disjunction operation - input value must fulfill at least one predicate
    public static<T> boolean or(final Predicate<T> first, final Predicate<T> second, final T input)
    { return first.test(input) || second.test(input); }
}
