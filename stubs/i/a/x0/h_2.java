// Stand-in for kotlinx.coroutines' MainDispatcherFactory under its shrunk name i.a.x0.h_2 (the
// coroutines runtime is not on this build's class path): makes the dispatcher that runs work on the
// main thread; the factory with the highest load priority wins.
package i.a.x0;

import java.util.List;
import java.util.concurrent.Executor;

public interface h_2 {

    Executor createDispatcher(List<? extends h_2> allFactories);

    int getLoadPriority();
}
