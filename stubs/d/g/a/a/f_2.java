// Stands for the second obfuscated loopj AsyncHttpResponseHandler name (d.g.a.a.f_2), which has
// the same r (success) / q (failure) shape as j_2.
package d.g.a.a;

public abstract class f_2 extends j_2 {
}
