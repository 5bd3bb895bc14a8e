// Stand-in for the interface the data-binding compiler generates for the app: no binding adapters here, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
