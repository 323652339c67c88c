// Stand-in for javax.inject.Provider under its shrunk name g.a.a (javax.inject is not on this build's
// class path): supplies an instance of T.
package g.a;

public interface a<T> {

    T get();
}
