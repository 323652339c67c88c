// Stand-in for kotlinx.coroutines' CoroutineExceptionHandler under its shrunk name i.a.m_2 (the
// coroutines runtime is not on this build's class path): is handed an exception a coroutine did not catch.
package i.a;

public interface m_2 {

    void handleException(Object context, Throwable exception);
}
