// Stand-in for androidx.fragment.app.Fragment (AndroidX Fragment, an AAR not served here):
// the SDK only tests "instanceof Fragment", so the class is empty.
package androidx.fragment.app;

public class Fragment {
}
