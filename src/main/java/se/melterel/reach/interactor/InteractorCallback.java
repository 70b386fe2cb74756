/*
 * Generic callback reporting an operation's typed result, its failure, or integer progress.
 */
package se.melterel.reach.interactor;

@SuppressWarnings("PMD.ShortMethodName")
public interface InteractorCallback<T> {
    void onSuccess(T result);
    void onFailure();
    void onProgress(int progress);
}
