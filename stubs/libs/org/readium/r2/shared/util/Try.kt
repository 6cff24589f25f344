// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): the result of an operation that may fail.
package org.readium.r2.shared.util

/**
 * This stub keeps only the accessors, getOrThrow and onSuccess/onFailure; the toolkit's Try also
 * offers map and fold, which are missing here.
 */
sealed class Try<out S, out F> {
    class Success<out S, out F>(val value: S) : Try<S, F>()
    class Failure<out S, out F>(val value: F) : Try<S, F>()

    val isSuccess: Boolean get() = this is Success
    val isFailure: Boolean get() = this is Failure

    fun getOrNull(): S? = (this as? Success)?.value

    fun failureOrNull(): F? = (this as? Failure)?.value

    fun getOrThrow(): S = when (this) {
        is Success -> value
        is Failure -> throw IllegalStateException("Try was expected to contain a success: $value")
    }

    inline fun onSuccess(action: (S) -> Unit): Try<S, F> {
        if (this is Success) action(value)
        return this
    }

    inline fun onFailure(action: (F) -> Unit): Try<S, F> {
        if (this is Failure) action(value)
        return this
    }

    companion object {
        fun <S> success(success: S): Try<S, Nothing> = Success(success)
        fun <F> failure(failure: F): Try<Nothing, F> = Failure(failure)
    }
}
